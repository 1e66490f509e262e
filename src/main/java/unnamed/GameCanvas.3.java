package unnamed;

import com.dobetter.client.GameMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    boolean paused = false;
    boolean busy = false;
    static byte musicSetting;
    public static byte screenState = -1;
    static byte gameMode = 0;
    public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final Font mediumFont = Font.getFont(0, 0, Font.SIZE_MEDIUM);
    static final int fontHeight = smallFont.getHeight();
    TextLabel currentScene;
    public static MainMenu player;
    Vector effects = new Vector(20);
    static byte currentTab;
    byte subState;
    int stateTimer;
    public static int money;
    public static int comboCount;
    final int baseY;
    static int panelX;
    static int frameCounter2;
    static int tickIndex;
    static int globalTick;
    static int checkValue = -1996496005;
    static int checksumB = -2013265920;
    static int checksumD;
    static int baseValue = 50;
    int scrollOffset;
    int cursorPos;
    int cursorY;
    int blinkTimer;
    int exp;
    int bonusCounter;
    byte currentPage2;
    byte dirY;
    boolean isFighting;
    boolean boss;
    static boolean gameOver;
    boolean exitRequested;
    boolean isPaused;
    int charIndex;
    boolean isConfirming;
    boolean animating;
    static boolean flagO;
    static boolean flagP;
    static boolean flagQ;
    static boolean flagR;
    static boolean allStoriesUnlocked;
    String lastSceneName;
    String[] menuItems;
    private boolean returnToMenu;
    static final byte[] percentSteps = {0, 25, 50, 75, 100};
    int hp;
    byte difficulty;
    int coinBonus;
    public static int channelId = 1;
    String[] chapterTitles;
    int helpOffset;
    static String bgmPath;
    Image bgImage;
    Image bgImageB;
    Image buttonImage;
    static Image arrowDownImage;
    static Image backImage2;
    static Image tileImage;
    static Image battleImage;
    static Image bannerImage;
    int barWidth;
    int barHeight;
    int barX;
    int barY;
    int armCount;
    static int frameCounter;
    Image dialogImage;
    Image arrowImage;
    TileMap map;
    static Hero heroActor;
    static Vector entities = new Vector(40);
    static Vector activeEffects = new Vector(20);
    static int cameraX;
    static int cameraY;
    static boolean hasTarget;
    String blockerName;
    boolean isAnimating;
    boolean flashing;
    int bossHp;
    int bossAtk;
    static int[][] heroStats = new int[3][9];
    static long[][] expNeeded = new long[3][2];
    boolean[][] skillLearned;
    int coins;
    static byte[][] equipTable = new byte[3][6];
    static int[] itemCounts2;
    static int[] armLevel;
    static byte[] armType;
    static int[] availableKeys;
    int loadProgress;
    int loadTotal;
    int loadIndex;
    static int loadCounter = 0;
    MessageBox messageBox;
    FightScene audioPlayer;
    boolean enemyToggleOwned;
    boolean enemyToggleOn;
    static boolean isDebugMode = false;
    int lastKey;
    Image backgroundImage2;
    static boolean isDrawingMap = false;
    public static int[] expTable;
    public static int[] altTaskStates;
    public static boolean dirty = false;
    public boolean actionPending;
    public int selectedIndex;
    int charsPerLine;
    int cursorTick;
    int cursorLimit;
    static boolean debugMode;
    int actionTimer;

    /**
     * Loads only the menu images that are still null, so repeated calls reuse them. The two
     * background images are dropped. Music starts only when musicSetting is nonzero, and
     * screenState switches to 1 last.
     */
    void loadImages2() {
        bgImage = bgImageB = null;
        bgmPath = "/mofashijie.mid";
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("bg", 4, null);
        }
        if (buttonImage == null) {
            buttonImage = loadImage("cover", 0, null);
        }
        if (dialogImage == null) {
            dialogImage = loadImage("option", 0, null);
        }
        if (arrowImage == null) {
            arrowImage = loadImage("arrow_l", 1, null);
        }
        if (battleImage == null) {
            battleImage = loadImage("talkframe", 1, null);
        }
        if (bannerImage == null) {
            bannerImage = loadImage("bgframe", 1, null);
        }
        if (arrowDownImage == null) {
            arrowDownImage = loadImage("arrow_d", 1, null);
        }
        if (tileImage == null) {
            tileImage = loadImage("tile", 1, null);
        }
        if (backImage2 == null) {
            backImage2 = loadImage("back", 0, null);
        }
        if (musicSetting != 0) {
            playSceneMusic(1);
        }
        frameCounter = 0;
        isConfirming = false;
        cursorY = 0;
        screenState = 1;
    }

    /**
     * With paramBoolean set, this goes straight to startGame with the slot. Otherwise it clears
     * the script lines and help-scroll state and starts a new game. buttonImage and dialogImage
     * are dropped, so loadImages2 reloads them next time.
     */
    void restart(boolean paramBoolean, int paramInt) {
        isConfirming = false;
        screenState = -1;
        buttonImage = dialogImage = null;
        DrawUtil.reset();
        if (paramBoolean) {
            startGame(paramBoolean, paramInt);
        } else {
            MessageBox.scriptLines = new Vector(90);
            this.messageBox.reset(3);
            scrollOffset = 0;
            isPaused = false;
            charIndex = 0;
            startGame(false, 0);
            frameCounter = 0;
        }
    }

    /**
     * Bonuses are paid only at the exact counts 5, 10, 20 and 50. A combo that reaches 50 earns 1
     * + 2 + 10 + 100 = 113 in total, and later counts earn nothing.
     */
    public static void addScore() {
        comboCount++;
        if (comboCount == 50) {
            money += 100;
        } else if (comboCount == 20) {
            money += 10;
        } else if (comboCount == 10) {
            money += 2;
        } else if (comboCount == 5) {
            money++;
        }
    }

    /**
     * Game loop that runs until exitRequested and then quits the app. Each frame does input,
     * DrawUtil.tick, world update and repaint, then sleeps for what is left of checksumD ms.
     */
    public void run() {
        while (!exitRequested) {
            long l = System.currentTimeMillis();
            update();
            // Drops all held keys and the flag set once, so nothing pressed before this frame
            // carries over.
            if (isDebugMode) {
                isDebugMode = false;
                Input.release(lastKey);
                Input.clear();
                isFighting = flagQ = flagR = flagP = flagO = false;
                lastKey = 0;
            }
            DrawUtil.tick();
            updateWorld();
            refreshScreen();
            l = System.currentTimeMillis() - l;
            // keep a fixed frame time
            if (l < checksumD) {
                try {
                    // With checksumD at 50 and a 30 ms frame, this sleeps 20 ms. A slower frame,
                    // or checksumD of 0, skips the sleep.
                    Thread.sleep(checksumD - l);
                } catch (Exception localException) {
                }
            }
        }
        GameMidlet.quitApp();
    }

    void updateWorld() {
        if (currentScene != null) {
            currentScene.update();
        }
        switch (screenState) {
            case 0:
            case 2:
            case 15:
            case 18:
                this.messageBox.update();
                break;
            default:
                break;
        }
        // Characters are simulated only on screen states above 9, outside the excluded states, and
        // while the game is not over.
        if (screenState > 9 && !gameOver && screenState != 114 && screenState != 115 && screenState != 110 && screenState != 24 && screenState != 11 && screenState != 20) {
            Hero localHero;
            // bring defeated characters back after 60 seconds
            for (int i = 0; i < activeEffects.size(); i++) {
                localHero = (Hero) activeEffects.elementAt(i);
                // timeOffset is cleared on revival, so the next death is timed from deathTime
                // alone.
                if (elapsedSeconds(localHero.deathTime + localHero.timeOffset) > 60L) {
                    localHero.state = 1;
                    localHero.timeOffset = 0L;
                    activeEffects.removeElementAt(i);
                    localHero = null;
                }
            }
            if (screenState != 33) {
                // Cycles frameCounter through 0..3, except on screen 33.
                frameCounter = frameCounter < 3 ? frameCounter + 1 : 0;
            }
            // Cycles 0..dirY-1. It stays 0 when dirY is 1 or less.
            currentPage2 = currentPage2 < dirY - 1 ? (byte) (currentPage2 + 1) : 0;
            // moved is cleared before any movement, so the walk animation at the end of the loop
            // reflects only this frame.
            for (int i = 0; i < entities.size(); i++) {
                ((Hero) entities.elementAt(i)).moved = false;
            }
            if (screenState == 18 && (MessageBox.mode == 5 && heroActor.state != 4 && !hasTarget || busy)) {
                handleKeys();
            }
            // Re-checked after handleKeys. When it is set, the rest of this frame's world and
            // screen update is skipped.
            if (gameOver) {
                return;
            }
            for (int i = 0; i < entities.size(); i++) {
                localHero = (Hero) entities.elementAt(i);
                if (localHero.cooling) {
                    // The step is checksumD, or baseValue when checksumD is 1. With a step of 50,
                    // a cooldown of 120 goes 70, 20, then 0, and cooling is cleared.
                    if (localHero.cooldown >= (checksumD == 1 ? baseValue : checksumD)) {
                        localHero.cooldown -= checksumD == 1 ? baseValue : checksumD;
                    } else {
                        localHero.cooldown = 0;
                        localHero.cooling = false;
                    }
                }
                if (localHero.scripted) {
                    // stepCount is post-incremented, so a scripted walk takes stepLimit + 1 steps.
                    // Looping characters that are blocked give the step back and retry.
                    if (localHero.stepCount++ <= localHero.stepLimit) {
                        // Names are compared by reference here, so this branch needs the same
                        // String instance as the hero's name.
                        if (localHero.name == heroActor.name) {
                            walk(localHero.moveDir);
                        } else if (MessageBox.mode != 5 && localHero.name == blockerName) {
                            if (localHero.looping) {
                                localHero.stepCount--;
                            }
                        } else {
                            localHero.face(localHero.moveDir);
                            if (isPassable(localHero)) {
                                localHero.step(localHero.facing);
                            } else if (localHero.looping) {
                                localHero.stepCount--;
                            }
                        }
                    } else if (!localHero.looping) {
                        if (localHero.name == heroActor.name && isDrawingMap) {
                            isDrawingMap = false;
                        }
                        localHero.scripted = localHero.scriptBusy = false;
                        // Unlike the checks above, this one compares by content. Finishing the
                        // walk of the character named lastSceneName resumes the message box.
                        if (localHero.name.equals(lastSceneName)) {
                            this.messageBox.reset(3);
                        }
                    } else {
                        // Looping walks pick their next direction and restart the step count.
                        localHero.moveDir = localHero.nextDirection(localHero.moveDir);
                        localHero.stepCount = 0;
                    }
                } else {
                    if (localHero.state == 1 && !localHero.frozen) {
                        if (localHero.hasHome()) {
                            localHero.setTarget(localHero.homeX, localHero.homeY);
                            applyTurn(localHero);
                        } else if (localHero.isNear(heroActor) && localHero.canSee(heroActor) && MessageBox.mode == 5 && !boss && !enemyToggleOn) {
                            // chase the hero, re-aiming at its centre every few frames
                            if (localHero.chaseTick >= localHero.chaseDelay) {
                                localHero.chaseTick = 0;
                                // This aims at the hero's centre. A 24 px wide frame adds 12 to
                                // posX.
                                localHero.setTarget(heroActor.posX + (heroActor.sprite.frameWidth >> 1), heroActor.posY + (heroActor.sprite.frameHeight >> 1));
                            } else {
                                localHero.chaseTick++;
                            }
                            applyTurn(localHero);
                        } else if (DrawUtil.random(0, 20) == 0) {
                            localHero.face(DrawUtil.random(0, 4));
                        } else {
                            applyTurn(localHero);
                        }
                    }
                    // Characters in state 6 keep moving and turn randomly every waitTime frames.
                    if (localHero.state == 6 && localHero.waitTime > 0) {
                        applyTurn(localHero);
                        localHero.waitCounter++;
                        if (localHero.waitCounter >= localHero.waitTime) {
                            localHero.waitCounter = 0;
                            turnRandomly(localHero, 4);
                        }
                    }
                }
                if (localHero.moved && localHero.state != 4) {
                    localHero.animateWalk(localHero.facing);
                } else {
                    localHero.standStill(localHero.facing);
                }
                localHero = null;
            }
        }
        switch (screenState) {
            case 0:
                // Shows screen 0 for 40 frames, then loads settings and opens the sound menu.
                if (frameCounter < 40) {
                    frameCounter++;
                    break;
                }
                loadSettings();
                openSoundMenu();
                break;
            case 1:
            case 8:
                // Cycles 0..8.
                if (frameCounter < 8) {
                    frameCounter++;
                    break;
                }
                frameCounter = 0;
                break;
            case 2:
                // This steps by 3 and resets after passing 60, so it runs 0, 3, ..., 60, then 0.
                frameCounter += 3;
                if (frameCounter > 60) {
                    frameCounter = 0;
                }
                break;
            case 7:
                if (animating) {
                    // Cycles 0..5 while animating. The bars then shrink by 20 per frame down to 0,
                    // for example 50, 30, 10, 0. barWidth shrinks on tabs 1 and 3, barHeight on
                    // tabs 2 and 3.
                    frameCounter = frameCounter == 5 ? 0 : frameCounter + 1;
                }
                if (currentTab == 1 || currentTab == 3) {
                    if (barWidth >= 20) {
                        barWidth -= 20;
                    } else {
                        barWidth = 0;
                    }
                }
                if (currentTab != 2 && currentTab != 3) {
                    break;
                }
                if (barHeight >= 20) {
                    barHeight -= 20;
                    break;
                }
                barHeight = 0;
                break;
            case 10:
                // blinkTimer is post-incremented, so it cycles 0..4.
                if (screenState == 10 && blinkTimer++ > 3) {
                    blinkTimer = 0;
                }
                break;
            case 11:
                // Adds the same per-frame step as the cooldown. An exp of 0 never triggers
                // resetState.
                bonusCounter += checksumD == 1 ? baseValue : checksumD;
                if (exp > 0 && bonusCounter >= exp) {
                    resetState();
                }
                break;
            case 15:
                audioPlayer.updateBattle();
                break;
            case 18:
                // This waits 10 frames after an action, then frees input and sets the message mode
                // back to 3.
                if (busy && actionPending) {
                    if (actionTimer < 10) {
                        actionTimer++;
                        break;
                    }
                    actionTimer = 0;
                    actionPending = false;
                    selectedIndex = -1;
                    busy = false;
                    MessageBox.mode = 3;
                }
                break;
            case 23:
                // pan the camera by up to loadIndex pixels per frame until the remaining offset is used up
                if (loadProgress == 0 && loadTotal == 0) {
                    this.messageBox.reset(3);
                    screenState = 18;
                    break;
                }
                if (loadProgress > 0) {
                    // Positive offsets move left or up, negative ones right or down. barX/barY
                    // follow the camera. An offset of 25 with a loadIndex of 10 moves 10, 10, then
                    // 5.
                    if (loadProgress >= loadIndex) {
                        loadProgress -= loadIndex;
                        barX -= loadIndex;
                        cameraX -= loadIndex;
                    } else {
                        barX -= loadProgress;
                        cameraX -= loadProgress;
                        loadProgress = 0;
                    }
                }
                if (loadProgress < 0) {
                    if (loadProgress <= -loadIndex) {
                        loadProgress += loadIndex;
                        barX += loadIndex;
                        cameraX += loadIndex;
                    } else {
                        barX += loadProgress;
                        cameraX += loadProgress;
                        loadProgress = 0;
                    }
                }
                if (loadTotal > 0) {
                    if (loadTotal >= loadIndex) {
                        loadTotal -= loadIndex;
                        barY -= loadIndex;
                        cameraY -= loadIndex;
                    } else {
                        barY -= loadTotal;
                        cameraY -= loadTotal;
                        loadTotal = 0;
                    }
                }
                if (loadTotal < 0) {
                    if (loadTotal <= -loadIndex) {
                        loadTotal += loadIndex;
                        barY += loadIndex;
                        cameraY += loadIndex;
                        break;
                    }
                    barY += loadTotal;
                    cameraY += loadTotal;
                    loadTotal = 0;
                }
                break;
            case 24:
                bonusCounter += checksumD == 1 ? baseValue : checksumD;
                if (exp > 0 && bonusCounter >= exp) {
                    resetState();
                }
                break;
            default:
                break;
        }
        // Finished effects are removed and the others are advanced.
        for (int i = 0; i < effects.size(); i++) {
            if (((Effect) effects.elementAt(i)).finished) {
                effects.removeElementAt(i);
            } else {
                ((Effect) effects.elementAt(i)).update();
            }
        }
        // isAnimating lasts until map.effectTimer counts down to 0. flashing works the same way
        // with bossHp.
        if (isAnimating) {
            if (map.effectTimer > 0) {
                map.effectTimer--;
            } else {
                isAnimating = false;
            }
        }
        if (flashing) {
            if (bossHp > 0) {
                bossHp--;
            } else {
                flashing = false;
            }
        }
    }

    /**
     * Draws the text four times, shifted one pixel in each direction in outlineColor, then once in
     * color on top. Anchor 20 is TOP|LEFT. The clip is left set to the text box plus a margin.
     */
    static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int color, Font font) {
        graphics.setClip(x - 1, y - 1, font.stringWidth(text) + 5, font.getHeight() + 5);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(color);
        graphics.drawString(text, x, y, DrawUtil.textAnchor);
    }

    /**
     * dialogImage holds 7 stacked option rows, and cursorY selects the row. A 140 px image gives
     * 20 px rows placed 15 px above the bottom. The flipped left arrow sits 18 px left of the row
     * and the right arrow at its right edge.
     */
    void drawOptionMenu(Graphics paramGraphics) {
        paramGraphics.setClip(0, 0, 240, 320);
        paramGraphics.drawImage(this.buttonImage, 0, 0, 20);
        int i = this.dialogImage.getWidth();
        int j = this.dialogImage.getHeight() / 7;
        int k = 240 - i >> 1;
        int m = 320 - j - 15;
        int n = k - 18;
        int i1 = k + i;
        DrawUtil.drawRegion(paramGraphics, this.dialogImage, i - i >> 1, this.cursorY * j, i, j, 0, 240 - i >> 1, m - 2);
        // make the side arrows pulse
        if (frameCounter % 10 < 5) {
            n -= 3;
            i1 += 3;
        } else {
            n += 3;
            i1 -= 3;
        }
        DrawUtil.drawRegion(paramGraphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 2, n, m + (j - this.arrowImage.getHeight() >> 1));
        DrawUtil.drawRegion(paramGraphics, this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), 0, i1, m + (j - this.arrowImage.getHeight() >> 1));
    }

    /**
     * Two centred lines: "sending message N" using SmsSender.sendCount, and "of channelId in
     * total".
     */
    void drawSendingProgress(Graphics paramGraphics) {
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 240, 320);
        paramGraphics.setColor(-1);
        paramGraphics.setClip(0, 0, 240, 320);
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("第");
        localStringBuffer.append(SmsSender.sendCount);
        localStringBuffer.append("条发送中...");
        String str1 = localStringBuffer.toString();
        paramGraphics.drawString(str1, 240 - smallFont.stringWidth(str1) >> 1, 320 - fontHeight >> 1, 20);
        localStringBuffer.delete(0, localStringBuffer.length());
        localStringBuffer.append("共");
        localStringBuffer.append(channelId);
        localStringBuffer.append("条");
        String str2 = localStringBuffer.toString();
        paramGraphics.drawString(str2, 240 - smallFont.stringWidth(str2) >> 1, (320 - fontHeight >> 1) + fontHeight, 20);
        localStringBuffer = null;
    }

    /**
     * Titles scroll by whole pages of charsPerLine lines per cursorTick. Only lines between y 20
     * and the bottom arrow area are drawn. The arrows show that more pages exist before or after.
     */
    void drawOptionList(Graphics paramGraphics) {
        paramGraphics.setClip(0, 0, 240, 320);
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 240, 320);
        paramGraphics.setColor(-1);
        int m;
        for (int i = 0; i < this.chapterTitles.length; i++) {
            m = 20 + i * fontHeight - this.charsPerLine * fontHeight * this.cursorTick;
            if ((m >= 20) && (m <= 320 - (fontHeight << 1) - 4)) {
                paramGraphics.drawString(this.chapterTitles[i], 20, m, 20);
            }
        }
        if (this.cursorTick < this.cursorLimit) {
            DrawUtil.drawRegion(paramGraphics, arrowDownImage, 0, 0, 13, 13, 0, 121, 320 - fontHeight);
        }
        if (this.cursorTick > 0) {
            DrawUtil.drawRegion(paramGraphics, arrowDownImage, 0, 0, 13, 13, 1, 106, 320 - fontHeight);
        }
    }

    /**
     * Scrolls 3 px per frame while the text bottom, at lines × (fontHeight + 4) + scrollOffset, is
     * still at or below 257, then pauses. charIndex 1 scrolls up and 2 scrolls down.
     */
    private void drawHelpText(Graphics paramGraphics) {
        paramGraphics.setColor(0);
        paramGraphics.fillRect(0, 0, 240, 320);
        int i = 28;
        int j = 30;
        int k = 63;
        drawTiledPanel(paramGraphics, bannerImage, 0, 0, 240, 320, 3, false);
        int m = 3;
        // scroll automatically until the end of the text, then follow the up/down keys
        if (!isPaused && !isConfirming) {
            if (menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                scrollOffset -= m;
            } else {
                isPaused = true;
            }
        }
        if (isPaused) {
            if (charIndex == 1 && scrollOffset < 0) {
                scrollOffset += m;
            }
            if (charIndex == 2 && menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                scrollOffset -= m;
            }
        }
        paramGraphics.setColor(-1);
        // The clip height 320 − 63 = 257 matches the scroll limit above.
        paramGraphics.setClip(0, j, 240, 320 - k);
        for (int n = 0; n < menuItems.length; n++) {
            int i1 = n * (fontHeight + 4) + 30;
            paramGraphics.drawString(menuItems[n], i, i1 + scrollOffset, 20);
        }
        if (isPaused) {
            if (scrollOffset < 0) {
                DrawUtil.drawRegion(paramGraphics, arrowDownImage, 0, 0, arrowDownImage.getWidth(), arrowDownImage.getHeight(), 1, (240 - arrowDownImage.getWidth()) / 2, 10);
            }
            if (menuItems.length * (fontHeight + 4) + scrollOffset >= 257) {
                DrawUtil.drawImage(paramGraphics, arrowDownImage, (240 - arrowDownImage.getWidth()) / 2, 300, 0);
            }
        }
    }

    /**
     * The back image sits 17 px above the bottom, or 50 px when the game is over, 10 px from the
     * right edge.
     */
    static void drawBottomBar(Graphics graphics) {
        int height = 17;
        if (gameOver) {
            height += 33;
        }
        graphics.setClip(0, 320 - height, 240, backImage2.getHeight());
        graphics.drawImage(backImage2, 240 - backImage2.getWidth() - 10, 320 - height, 20);
    }

    /**
     * Key 10 leaves the help screen, to the menu when returnToMenu is set or to the info panel.
     * charIndex is never reset here, so scrolling continues in the last direction pressed.
     */
    private void handleKeyInput() {
        if (Input.isPressed(10, true)) {
            DrawUtil.reset();
            if (this.returnToMenu) {
                screenState = 1;
            } else {
                screenState = 7;
                buildInfoPanel();
            }
        }
        if (isPaused) {
            if (isUpHeld()) {
                charIndex = 1;
            } else if (isDownHeld()) {
                charIndex = 2;
            }
        }
    }

    private void onIdle() {
    }

    /**
     * Splits text into lines no wider than maxWidth, with text inside braces taking no width. The
     * first counted character adds no width. The character at a break starts the next line, and a
     * leading '\n' is stripped from every line but the last. Empty text gives an empty array.
     */
    public static String[] wrapText(String text, int maxWidth) {
        int lineEnd = 0;
        int started = 0;
        int lineWidth = 0;
        int lineStart = 0;
        int blankFlag = 0;
        String[] lines = null;
        Vector vec = new Vector(90);
        for (int i = 0; i < text.length(); i++) {
            // text inside {...} takes no width
            if (text.charAt(i) == '{') {
                blankFlag = 1;
            }
            if (!(blankFlag != 0)) {
                if (started == 0) {
                    started = 1;
                } else {
                    lineWidth += smallFont.charWidth(text.charAt(i));
                }
            }
            if (text.charAt(i) == '}') {
                blankFlag = 0;
            }
            if ((lineWidth >= maxWidth) || (text.charAt(i) == '\n')) {
                lineEnd = i;
                vec.addElement(new String(text.substring(lineStart, lineEnd)));
                lineStart = i;
                lineWidth = 0;
            }
        }
        if (lineEnd < text.length()) {
            if (text.charAt(lineEnd) == '\n') {
                lineEnd++;
            }
            vec.addElement(new String(text.substring(lineEnd, text.length())));
        }
        lines = new String[vec.size()];
        for (lineEnd = 0; lineEnd < vec.size(); lineEnd++) {
            lines[lineEnd] = ((String) vec.elementAt(lineEnd));
            if ((lineEnd != vec.size() - 1) && (lines[lineEnd].charAt(0) == '\n')) {
                lines[lineEnd] = lines[lineEnd].substring(1, lines[lineEnd].length());
            }
        }
        return lines;
    }

    /**
     * Collects arm ids 33..47 whose param 4 is 0 into armType, so armType needs room for 15. When
     * none qualify, availableKeys keeps its old value.
     */
    void startGame(boolean fromSave, int slot) {
        dirty = false;
        isDrawingMap = false;
        screenState = 2;
        frameCounter = 0;
        this.messageBox.loadedFromSave = fromSave;
        heroActor = new Hero(0);
        heroActor.state = 0;
        cameraY = 0;
        cameraX = 0;
        int i = 0;
        for (int j = 33; j <= 47; j++) {
            if (getArmParam(j, 4) == 0) {
                armType[i] = ((byte) j);
                i++;
            }
        }
        if (i > 0) {
            availableKeys = new int[i];
            for (int j = 0; j < i; j++) {
                availableKeys[j] = armType[j];
            }
        }
        this.messageBox.prepare();
        // A new game takes base stats from getArmParams. Slots 6 and 7 copy slots 0 and 1, and
        // slot 8 starts at 1. Skills and equipment are set to -1 as empty, and the game starts
        // with 5500 coins and /start.s.
        if (!fromSave) {
            FightScene.ambushActive = false;
            difficulty = 0;
            enemyToggleOn = false;
            enemyToggleOwned = false;
            debugMode = false;
            coinBonus = 0;
            loadCounter = 0;
            for (int j = 0; j < 3; j++) {
                heroStats[j][6] = heroStats[j][0] = getArmParams(j, 2);
                heroStats[j][7] = heroStats[j][1] = getArmParams(j, 3);
                heroStats[j][2] = getArmParams(j, 4);
                heroStats[j][3] = getArmParams(j, 5);
                heroStats[j][4] = getArmParams(j, 6);
                heroStats[j][8] = 1;
            }
            for (int j = 0; j < expNeeded.length; j++) {
                expNeeded[j][0] = 0L;
                expNeeded[j][1] = 1L;
            }
            for (int j = 0; j < 3; j++) {
                for (i = 0; i < FightScene.tickCounter; i++) {
                    audioPlayer.roleSkills[j][i] = -1;
                }
                audioPlayer.roleSkillCounts[j] = -1;
            }
            for (int j = 0; j < 3; j++) {
                for (i = 0; i < 6; i++) {
                    equipTable[j][i] = -1;
                }
            }
            for (int j = 0; j < 3; j++) {
                for (i = 0; i < FightScene.tickCounter; i++) {
                    skillLearned[j][i] = false;
                }
            }
            for (int j = 0; j < expTable.length; j++) {
                expTable[j] = 0;
            }
            for (int j = 0; j < altTaskStates.length; j++) {
                altTaskStates[j] = 0;
            }
            coins = 5500;
            itemCounts2 = null;
            armLevel = null;
            itemCounts2 = new int[this.armCount];
            armLevel = new int[this.armCount];
            this.messageBox.runScript("/start.s");
        } else {
            loadGame(slot);
        }
        if (!allStoriesUnlocked) {
            selectSmsItem(6);
        }
        // This runs last, after prepare, loading and the optional SMS prompt.
        this.messageBox.begin();
    }
}
