package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws every screen of the game. screenState picks what paint draws, and the drawing
 * code assumes a fixed 240x320 screen.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    boolean paused = false;
    boolean busy = false;
    static byte nextState;
    public static byte screenState = -1;
    static byte gameMode = (byte) 0;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font mediumFont = Font.getFont(0, 0, 0);
    /**
     * Static fields are set up in source order, so smallFont must stay declared above this line or
     * its height cannot be read here.
     */
    static final int fontHeight = smallFont.getHeight();
    Army currentScene;
    Vector effects = new Vector(20);
    static byte currentTab;
    byte animFrame;
    static int panelX;
    static int downKeyCode;
    static int screenWidth;
    static int frameCounter2;
    static int timer;
    static int checkValue = -1996496005;
    static int checksumB = -2013265920;
    static int baseValue = 50;
    int cursor;
    int charIndex2;
    int cursorPos;
    int bonusCounter;
    static boolean gameOver;
    boolean animating;
    boolean showDetail;
    boolean clearBackground;
    String bannerText;
    static String[] itemNames2;
    Image bgImage;
    Image bgImageB;
    static Image arrowDownImage;
    Image itemSlot;
    Image buttonImage2;
    static Image tileImage;
    static Image battleImage;
    static Image bannerImage;
    static Image cornerImage;
    static int mapIndex;
    Image arrowImage;
    TileMap map;
    static Vector entities = new Vector(40);
    static int cameraX;
    static int cameraY;
    boolean flashing;
    int bossHp;
    static Random random = new Random();
    static final String[][] fontResourceGroups = new String[][]{new String[]{"ft_2"}, new String[]{"ft_1"}};
    static String[] itemNames;
    static String[] itemDescriptions;
    static int whiteColor = 16777215;
    static int blackColor = 0;
    static int colorYellow = 16776960;
    int coins;
    byte animFrame2;
    static byte[] usableItems;
    static int[] itemCounts2;
    static byte[] armType;
    int bootStep;
    int loadStep;
    Image[] particleFrames;
    SelectionList buttonMenu;
    SelectionList battleMenu;
    SelectionList shopMenu;
    SelectionList helpPanel;
    SelectionList confirmMenu;
    SelectionList composeMenu;
    SelectionList itemMenu;
    SelectionList dialogPanel;
    SelectionList confirmMenu2;
    SelectionList bonusMenu;
    SelectionList endPanel;
    SelectionList dialogMenu;
    FightScene audioPlayer;
    ImageSet inputHandler;
    Image backgroundImage2;
    Image bossImage;
    Image petImage;
    Image sparkImage;
    Image backgroundTile;
    static int[] colorPalette = new int[]{11456494, 12879693, 16763955, 16685312, 15792546, 16777215};
    static int menuX = 15;
    static int menuY = 15;
    static int boxWidth = 215;
    static int boxHeight = 35;
    static int fadeLevel = 0;
    static int panelTop = 65;
    static int bottomEdge = 240;
    boolean busyFlag;
    public static Army mapLoader;
    public static Image cursorImage;
    public static boolean hideWorld = false;
    public static int bannerX = -60;
    public static int bannerTimer = 0;

    void drawSprites(Graphics graphics) {
        int i;
        int[] iArr = new int[entities.size()];
        int[] iArr2 = new int[entities.size()];
        for (i = 0; i < iArr.length; i++) {
            // Depth key is the foot position plus the sprite's own offset. Kind 7 is forced to -50
            // so it sorts first and is painted behind everything.
            iArr[i] = ((Hero) entities.elementAt(i)).posY + ((Hero) entities.elementAt(i)).sprite.depthOffset;
            if (((Hero) entities.elementAt(i)).kind == (byte) 7) {
                iArr[i] = -50;
            }
            iArr2[i] = i;
        }
        // selection sort by depth so that lower sprites are drawn over higher ones
        for (i = 0; i < entities.size() - 1; i++) {
            int i2 = iArr[i];
            int i3 = iArr2[i];
            int i4 = i;
            for (int i5 = i + 1; i5 < entities.size(); i5++) {
                if (iArr[i5] < i2) {
                    i2 = iArr[i5];
                    i3 = iArr2[i5];
                    i4 = i5;
                }
            }
            // Both arrays are swapped together so iArr2 keeps the entity index that belongs to
            // each depth.
            iArr[i4] = iArr[i];
            iArr[i] = i2;
            iArr2[i4] = iArr2[i];
            iArr2[i] = i3;
        }
        for (i = 0; i < iArr2.length; i++) {
            Hero hero = (Hero) entities.elementAt(iArr2[i]);
            // Kind 4 draws only its effect, only on screen 7, and without the on-screen test. Its
            // own sprite is never drawn.
            if (hero.kind == 4) {
                if (screenState == 7) {
                    hero.effect.paint(graphics, hero.posX + cameraX, hero.posY + cameraY);
                }
            } else if (isOnScreen(hero)) {
                hero.draw(graphics, hero.posX + cameraX, hero.posY + cameraY);
                if (hero.effect.state != 0) {
                    // The effect takes the owner's facing just before it is painted, so it mirrors
                    // the way the sprite faces in this frame.
                    hero.effect.facing = hero.facing;
                    hero.effect.paint(graphics, hero.posX + cameraX, hero.posY + cameraY);
                }
            }
        }
    }

    public void paint(Graphics graphics) {
        renderFrame(graphics);
    }

    public void renderFrame(Graphics graphics) {
        graphics.setFont(smallFont);
        if (map != null) {
            // The camera is pushed to the map before anything is drawn, so the back and front
            // layers use the same offset as the sprites.
            map.scrollTo(-cameraX, -cameraY);
        }
        switch (screenState) {
            case (byte) 1:
                drawOptionMenu(graphics);
                break;
            case (byte) 7:
            case (byte) 8:
            case (byte) 10:
            case (byte) 11:
            case (byte) 12:
            case (byte) 18:
            case (byte) 23:
            case (byte) 33:
            case (byte) 101:
            case (byte) 102:
            case (byte) 103:
            case (byte) 109:
            case (byte) 111:
            case (byte) 112:
            case (byte) 114:
            case (byte) 115:
            case (byte) 116:
            case (byte) 125:
                // The world is not drawn after game over, or on screen 33 while the next state is
                // 1.
                if (!gameOver && (screenState != (byte) 33 || nextState != (byte) 1)) {
                    int nextInt;
                    int i;
                    // A particle burst is queued on every 8th tick of mapIndex while bootStep is
                    // above zero.
                    if (bootStep > 0 && mapIndex % 8 == 0) {
                        ParticleEffect particleEffect = new ParticleEffect(particleFrames, loadStep, 0);
                        nextInt = 0;
                        i = 0;
                        if (bootStep == 1) {
                            for (int i2 = 0; i2 < loadStep; i2++) {
                                // The remainder is taken before Math.abs, so abs never sees
                                // Integer.MIN_VALUE and the result stays below the divisor.
                                i = Math.abs(random.nextInt() % 240);
                                nextInt = Math.abs(random.nextInt() % 4);
                                // One draw in four starts the particle up to 63 px left of the
                                // screen and one in four up to 63 px right of it. The rest start
                                // inside 0..239.
                                if (nextInt == 0) {
                                    i = Math.abs(random.nextInt() % 64) * -1;
                                } else if (nextInt == 3) {
                                    i = Math.abs(random.nextInt() % 64) + 240;
                                }
                                // The second value is nextInt()%30 - 30, which falls in -59..-1.
                                particleEffect.setParticle(i2, i, (random.nextInt() % 30) - 30, -(Math.abs(random.nextInt() % 3) + 1), 8, 160);
                            }
                        } else if (bootStep == 2) {
                            for (nextInt = 0; nextInt < loadStep; nextInt++) {
                                // Start x spans -320..319 and the vertical step is -6 or -7. The
                                // size alternates 4 and 3 by index.
                                particleEffect.setParticle(nextInt, 240, -320 + Math.abs(random.nextInt() % 640), -(Math.abs(random.nextInt() % 2) + 6), 4 - (nextInt % 2), 160);
                            }
                        }
                        effects.addElement(particleEffect);
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    // The order is back layer, then sprites, then front layer, so front tiles
                    // cover sprites. hideWorld skips all three.
                    if (!hideWorld) {
                        if (map != null) {
                            map.drawBackLayer(graphics, 0, 0);
                        }
                        drawSprites(graphics);
                        if (map != null) {
                            map.drawFrontLayer(graphics, 0, 0);
                        }
                    }
                    if (bannerText != null) {
                        // The banner is right-aligned and slides in from off-screen. With a text
                        // width of 60 and bannerX at -60, x is 240; from bannerX 3 on, x stays at
                        // 177.
                        nextInt = 240 - smallFont.stringWidth(bannerText);
                        i = bannerX < 3 ? bannerX : 3;
                        nextInt -= i;
                        i = 2;
                        // From bannerX 100 on, the text rises one pixel per step and leaves the
                        // top edge.
                        if (bannerX >= 100) {
                            i = 2 - (bannerX - 100);
                        }
                        drawOutlinedText(graphics, bannerText, nextInt, i, 0, 16776960, smallFont);
                        if (bannerX < 500) {
                            bannerX += 2;
                            // Once bannerTimer is above 50, bannerX is held at 80, below 100, so
                            // the banner stays parked on screen.
                            if (bannerTimer > 50 && bannerX > 80) {
                                bannerX = 80;
                            }
                        }
                    }
                }
                break;
        }
        // Effects are painted on every screen, above the world but under the overlays drawn below.
        for (int i3 = 0; i3 < effects.size(); i3++) {
            ((ParticleEffect) effects.elementAt(i3)).paint(graphics);
        }
        // Game over covers everything drawn so far with black.
        if (gameOver) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            audioPlayer.paint(graphics);
        }
        switch (screenState) {
            case (byte) 0:
                graphics.setColor(whiteColor);
                graphics.fillRect(0, 0, 240, 320);
                // Splash image: bgImage while mapIndex is under 20, bgImageB from 20 to 39, and
                // plain white from 40 on.
                if (mapIndex < 20) {
                    if (bgImage != null) {
                        graphics.drawImage(bgImage, (240 - bgImage.getWidth()) / 2, (320 - bgImage.getHeight()) / 2, 20);
                        break;
                    }
                } else if (mapIndex < 40 && bgImageB != null) {
                    graphics.drawImage(bgImageB, (240 - bgImageB.getWidth()) / 2, (320 - bgImageB.getHeight()) / 2, 20);
                    break;
                }
                break;
            case (byte) 2:
                drawLoading(graphics);
                break;
            case (byte) 3:
                drawHelpText(graphics);
                break;
            case (byte) 5:
                confirmMenu.paint(graphics);
                break;
            case (byte) 6:
                helpPanel.paint(graphics);
                break;
            case (byte) 7:
            case (byte) 8:
            case (byte) 9:
                drawMenuScreen(graphics);
                if (dialogMenu != null) {
                    dialogMenu.paint(graphics);
                    break;
                }
                break;
            case (byte) 10:
                drawDialog(graphics, 270, 50);
                break;
            case (byte) 11:
            case (byte) 12:
                if (audioPlayer.background != null && !gameOver) {
                    drawBackdrop(graphics);
                }
                if (nextState == (byte) 7) {
                    drawMenuScreen(graphics);
                }
                if (nextState == (byte) 9) {
                    drawMenuScreen(graphics);
                    dialogMenu.paint(graphics);
                }
                if (shopMenu != null) {
                    if (clearBackground) {
                        graphics.setColor(0);
                        graphics.setClip(0, 0, 240, 320);
                        graphics.fillRect(0, 0, 240, 320);
                    }
                    if (itemNames2.length > 0) {
                        shopMenu.paint(graphics);
                        break;
                    }
                }
                break;
            case (byte) 20:
                drawPanel(graphics);
                break;
            case (byte) 24:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(cursorImage, (240 - cursorImage.getWidth()) / 2, 40, 0);
                mapLoader.drawStyled(graphics, 30, (40 + cursorImage.getHeight()) + 20, 16753679, 0, true);
                // The loader text is advanced on each paint, so its speed follows the paint rate.
                mapLoader.advance();
                mapLoader.update();
                mapLoader.mode = 1;
                break;
            case (byte) 33: {
                battleMenu.paint(graphics);
                // mapIndex counts paints here and drives the arrow swing: 5 ticks out and 5 ticks
                // in, 3 px each way.
                mapIndex++;
                int i4 = 0;
                int i = 110;
                int i5 = battleMenu.posX - 30;
                int nextInt = (battleMenu.posX + battleMenu.cellWidth) + 10;
                // the two arrows beside the menu swing in and out
                if (mapIndex % 10 < 5) {
                    i5 -= 3;
                    nextInt += 3;
                } else {
                    i5 += 3;
                    nextInt -= 3;
                }
                // The arrows are centred in a 100 px band starting at y 110. The left one uses
                // transform 2 and the right one uses 0.
                DrawUtil.drawRegion(graphics, arrowImage, i4, i4, arrowImage.getWidth(), arrowImage.getHeight(), 2, i5, i + (((100 - arrowImage.getHeight()) >> 1)));
                DrawUtil.drawRegion(graphics, arrowImage, i4, i4, arrowImage.getWidth(), arrowImage.getHeight(), i4, nextInt, i + (((100 - arrowImage.getHeight()) >> 1)));
                break;
            }
            case (byte) 101:
                if (buttonMenu != null) {
                    buttonMenu.paint(graphics);
                    break;
                }
                break;
            case (byte) 102:
                composeMenu.paint(graphics);
                break;
            case (byte) 103:
                itemMenu.paint(graphics);
                break;
            case (byte) 109:
                inputHandler.mainList.paint(graphics);
                break;
            case (byte) 110:
                // The send counter is reset to zero on every paint of this screen.
                SmsSender.sendCount = 0;
                drawOptionList(graphics);
                break;
            case (byte) 111:
            case (byte) 112:
                inputHandler.shopList.paint(graphics);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(colorYellow);
                String stringBuffer = new StringBuffer().append("当前持有").append(coins).append("金币").toString();
                DrawUtil.drawString(graphics, stringBuffer, ((240 - smallFont.stringWidth(stringBuffer)) - 80), ((320 - fontHeight) - 3), blackColor, whiteColor);
                drawFrame(graphics, backgroundImage2, 8, 35, 200, 170, 95, 2, colorPalette);
                // Rebuilt on every paint so the description follows the current shop selection.
                currentScene = new Army(itemDescriptions[armType[inputHandler.shopList.selectedIndex]], 150, 95, smallFont.getHeight(), 1, smallFont);
                currentScene.draw(graphics, 45, 210, 0);
                break;
            case (byte) 114:
                if (dialogPanel != null) {
                    dialogPanel.paint(graphics);
                    break;
                }
                break;
            case (byte) 115:
                if (!confirmMenu2.items[0].equals("关闭遇敌开关")) {
                    confirmMenu2.items[0].equals("开启遇敌开关");
                }
                if (confirmMenu2 != null) {
                    confirmMenu2.paint(graphics);
                    break;
                }
                break;
            case (byte) 116:
                if (bonusMenu != null) {
                    bonusMenu.paint(graphics);
                    break;
                }
                break;
            case (byte) 124:
                System.out.println("1111111112222222222222111111111");
                drawSendingProgress(graphics);
                break;
            case (byte) 125:
                if (endPanel != null) {
                    endPanel.paint(graphics);
                    break;
                }
                break;
        }
        drawSoftKeys(graphics);
        // Drawn last so it covers the soft keys as well. It shows only while bossHp is even.
        // setColor uses just the low 24 bits, so -1 paints white.
        if (flashing && bossHp % 2 == 0) {
            graphics.setColor(-1);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
    }

    void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // The screen is still cleared to black while suspended.
        if (MessageBox.suspended) {
            return;
        }
        for (int i = 0; i < 7; i++) {
            graphics.setColor(0, 26, 42);
            // Seven pairs of 30 px bands, shifted down by mapIndex, give the scrolling stripe
            // background.
            graphics.fillRect(0, ((i * 60) - 60) + mapIndex, 240, 30);
            graphics.setColor(14, 49, 68);
            graphics.fillRect(0, ((i * 60) - 30) + mapIndex, 240, 30);
        }
        graphics.setColor(255, 0, 0);
        // MessageBox.totalCount must be non-zero here. With 3 of 8 loaded, this shows 37% and the
        // bar below is 90 px wide.
        graphics.drawString(new StringBuffer().append("读取中 ").append((MessageBox.loadedCount * 100) / MessageBox.totalCount).append("%").toString(), 120, 220, 33);
        graphics.setColor(8760584);
        graphics.fillRect(0, 220, 240, 5);
        graphics.setColor(38143);
        graphics.fillRect(0, 220, (MessageBox.loadedCount * 240) / MessageBox.totalCount, 5);
        if (mapLoader != null) {
            mapLoader.drawStyled(graphics, 10, 230, 16753679, 0, false);
        }
    }

    void drawMenuScreen(Graphics graphics) {
        drawTiles(graphics);
        switch (currentTab) {
            case (byte) 0:
                drawHeroList(graphics);
                return;
            case (byte) 1:
                // Tab 1 shows the equipment panel instead of hero cards while busyFlag is set.
                if (!busyFlag) {
                    drawHeroCards(graphics);
                    return;
                } else {
                    drawEquipPanel(graphics);
                    return;
                }
            case (byte) 2:
                drawItemPanel(graphics);
                return;
            case (byte) 3:
                drawMagicPanel(graphics);
                return;
            case (byte) 4:
                drawTabPanel(graphics);
                return;
            case (byte) 5:
                drawTitle(graphics);
                return;
            default:
                return;
        }
    }

    void drawTiles(Graphics graphics) {
        int i;
        graphics.setClip(0, 0, 240, 320);
        // One extra tile in each direction covers the remainder. With 50 px tiles, 5 columns cover
        // 250 px.
        int width = (240 / backgroundTile.getWidth()) + 1;
        int height = (320 / backgroundTile.getHeight()) + 1;
        for (i = 0; i < width; i++) {
            for (int i2 = 0; i2 < height; i2++) {
                DrawUtil.drawImage(graphics, backgroundTile, i * backgroundTile.getWidth(), i2 * backgroundTile.getHeight(), 0);
            }
        }
        drawFrame(graphics, backgroundImage2, 8, menuX, menuY, boxWidth, boxHeight, 0, colorPalette);
        for (i = 0; i < 6; i++) {
            // The active tab is skipped here and redrawn below from petImage, 3 px lower, plus 4
            // px more while animating.
            if (currentTab != i) {
                DrawUtil.drawRegion(graphics, bossImage, i * bossImage.getWidth() / 6, 0, bossImage.getWidth() / 6, bossImage.getHeight(), 0, menuX + 5 + (bossImage.getWidth() / 6 + 5) * i, menuY + 5);
            }
        }
        i = 0;
        if (animating) {
            i = 4;
        }
        DrawUtil.drawRegion(graphics, petImage, currentTab * petImage.getWidth() / 6, 0, petImage.getWidth() / 6, petImage.getHeight(), 0, menuX + 5 + (bossImage.getWidth() / 6 + 5) * currentTab, (menuY + 8) + i);
        DrawUtil.drawRegion(graphics, sparkImage, fadeLevel * sparkImage.getWidth() / 5, 0, sparkImage.getWidth() / 5, sparkImage.getHeight(), 0, (menuX + 3) + (bossImage.getWidth() / 6 + 5) * currentTab, menuY + 2 + i);
        // The five spark frames cycle 0..4, one step per call.
        fadeLevel++;
        if (fadeLevel > 4) {
            fadeLevel = 0;
        }
        drawFrame(graphics, backgroundImage2, 8, 1, panelTop, 238, bottomEdge, 0, colorPalette);
    }

    void drawItemList(Graphics graphics, int i, int i2) {
        int width = itemSlot.getWidth() >> 1;
        int height = itemSlot.getHeight();
        int stringWidth = (panelX + 3) + ((width - smallFont.stringWidth("物品")) >> 1);
        int stringWidth2 = panelX + ((((screenWidth + width) - smallFont.stringWidth("数量")) >> 1));
        // Header cells use the right half of itemSlot. Body cells use the left half.
        drawClippedImage(graphics, itemSlot, panelX + 3, i, width, 0, width, height);
        drawClippedImage(graphics, itemSlot, (panelX + 3) + width, i, width, 0, width, height);
        drawOutlinedText(graphics, "物品", stringWidth, i + 4, -1, 16711680, smallFont);
        drawOutlinedText(graphics, "数量", stringWidth2, i + 4, -1, 16711680, smallFont);
        for (int i4 = 0; i4 < (i2 << 1); i4++) {
            drawClippedImage(graphics, itemSlot, (panelX + 3) + ((i4 % 2) * width), i + ((1 + (i4 / 2)) * height), 0, 0, width, height);
        }
        // The highlight follows the selection until the last visible row, then stays on that row
        // while the list scrolls.
        if (animFrame2 < i2 - 1) {
            drawClippedImage(graphics, itemSlot, panelX + 3, i + (height * (animFrame2 + 1)), width, 0, width, height);
        } else {
            drawClippedImage(graphics, itemSlot, panelX + 3, i + (height * i2), width, 0, width, height);
        }
        if (screenState == (byte) 7) {
            int fillHeight = ((frameCounter2 + downKeyCode) - (i + (height * 3)));
            drawClippedImage(graphics, itemSlot, panelX + 3, i + (height * 3), 0, 0, width, fillHeight);
            drawClippedImage(graphics, itemSlot, (panelX + 3) + width, i + (height * 3), 0, 0, width, fillHeight);
        }
        if (usableItems != null) {
            String str = "";
            String str2 = str;
            // once the selection passes the last visible row, the list scrolls with it
            for (int i5 = 0; i5 < i2; i5++) {
                if (animFrame2 < i2 - 1) {
                    str = itemNames[usableItems[i5]];
                    str2 = new StringBuffer().append(itemCounts2[usableItems[i5]]).append("").toString();
                } else {
                    // Offset of the first visible item. With 4 rows and animFrame2 at 6, items
                    // 3..6 are shown.
                    str = itemNames[usableItems[(animFrame2 - (i2 - 1)) + i5]];
                    str2 = new StringBuffer().append(itemCounts2[usableItems[(animFrame2 - (i2 - 1)) + i5]]).append("").toString();
                }
                int stringWidth3 = ((width - smallFont.stringWidth(str)) >> 1) + 3;
                int stringWidth4 = (screenWidth + width) - smallFont.stringWidth(str2);
                if (str != null) {
                    drawOutlinedText(graphics, str, panelX + stringWidth3, i + 4 + (height * (1 + i5)), -1, 0, smallFont);
                }
                if (str2 != null) {
                    drawOutlinedText(graphics, str2, panelX + (stringWidth4 >> 1), i + 4 + (height * (1 + i5)), -1, 0, smallFont);
                }
                // Stops early when there are fewer items than rows.
                if (i5 == usableItems.length - 1) {
                    break;
                }
            }
            // The up arrow appears once the selection is past the first page. The down arrow below
            // appears while items remain after the selection. Both bob 3 px every two ticks.
            if (animFrame2 >= i2) {
                DrawUtil.drawRegion(graphics, arrowDownImage, 0, 0, 13, 13, 1, 114, mapIndex % 4 < 2 ? i + 4 + height + 3 : (i + 4) + height);
            }
            if (usableItems.length > i2 && animFrame2 < usableItems.length - 1) {
                DrawUtil.drawRegion(graphics, arrowDownImage, 0, 0, 13, 13, 0, 114, mapIndex % 4 < 2 ? (i + 4) + (height * i2) : ((i + 4) + (height * i2)) + 3);
            }
            if (showDetail) {
                drawDetailPanel(graphics, downKeyCode + 50);
            }
        }
    }

    void drawDetailPanel(Graphics graphics, int i) {
        int i3 = panelX + 20;
        int i4 = screenWidth - 40;
        drawTiledPanel(graphics, bannerImage, i3, i, i4, 85, 1, false);
        if (currentScene != null) {
            currentScene.draw(graphics, i3 + 5, i + 5, -1);
        }
        int width = buttonImage2.getWidth() >> 3;
        int height = buttonImage2.getHeight();
        // buttonImage2 is a strip of 8 frames. The left button uses frame 6 instead of 2 when
        // animFrame is 0. The right button uses frame 7 instead of 3 when animFrame is 1.
        drawClippedImage(graphics, buttonImage2, i3 + 10, i + 68, animFrame == (byte) 0 ? width * 6 : width << 1, 0, width, height);
        drawClippedImage(graphics, buttonImage2, i3 + i4 - 10 - width, i + 68, animFrame == (byte) 1 ? width * 7 : width * 3, 0, width, height);
    }

    static void drawTiledPanel(Graphics graphics, Image image, int i, int i2, int i3, int i4, int i5, boolean z) {
        // The tiled interior is inset 3 px inside the border, or 4 px for battleImage. With no
        // image, the tiles fill the whole rectangle and no border is drawn.
        int i6 = i + 3;
        int i7 = i2 + 3;
        int i8 = i3 - 6;
        int i9 = i4 - 6;
        if (image != null) {
            if (battleImage != null && image.equals(battleImage)) {
                i6 = i + 4;
                i7 = i2 + 4;
                i8 = i3 - 8;
                i9 = i4 - 8;
            }
            drawFramedImage(graphics, image, i, i2, i3, i4, z);
        } else {
            i6 = i;
            i7 = i2;
            i8 = i3;
            i9 = i4;
        }
        // fill the inner area with 16x16 tiles, cutting the last column and row to fit
        int columns = i8 / 16;
        // With an inner width of 50, this gives 4 columns and the last one is 2 px wide.
        int rows = i9 / 16;
        if (columns * 16 < i8) {
            columns++;
        }
        if (rows * 16 < i9) {
            rows++;
        }
        for (int i12 = 0; i12 < columns * rows; i12++) {
            int i13 = i12 % columns;
            int i14 = i12 / columns;
            int tileWidth = i13 == columns - 1 ? i8 - ((columns - 1) * 16) : 16;
            int tileHeight = i14 == rows - 1 ? i9 - ((rows - 1) * 16) : 16;
            // The tile column in tileImage is chosen by i5, 16 px per column.
            DrawUtil.drawRegion(graphics, tileImage, 16 * i5, 0, tileWidth, tileHeight, 0, i6 + (16 * i13), i7 + (16 * i14));
        }
    }

    /**
     * Draws a border from an image split into two halves: the left half is the corner and the
     * right half is the edge piece. Nothing is drawn unless the rectangle is larger than one piece
     * in both directions.
     */
    static void drawFramedImage(Graphics graphics, Image image, int i, int i2, int i3, int i4, boolean z) {
        int width = image.getWidth() / 2;
        int height = image.getHeight();
        if (i3 > width && i4 > height) {
            // Edge pieces run from index 1 to count-1, leaving the end slots for the corners.
            for (int i5 = 1; i5 < i3 / width; i5++) {
                DrawUtil.drawRegion(graphics, image, width, 0, width, height, 0, i + (width * i5), i2);
                DrawUtil.drawRegion(graphics, image, width, 0, width, height, 3, i + (width * i5), (i2 + i4) - height);
            }
            for (int i6 = 1; i6 < i4 / height; i6++) {
                DrawUtil.drawRegion(graphics, image, width, 0, width, height, 6, i, i2 + (height * i6));
                DrawUtil.drawRegion(graphics, image, width, 0, width, height, 5, (i + i3) - width, i2 + (height * i6));
            }
            // Corners are drawn after the edges so they cover any overlap where the edges meet.
            DrawUtil.drawRegion(graphics, image, 0, 0, width, height, 0, i, i2);
            DrawUtil.drawRegion(graphics, image, 0, 0, width, height, 2, (i + i3) - width, i2);
            DrawUtil.drawRegion(graphics, image, 0, 0, width, height, 1, i, (i2 + i4) - height);
            DrawUtil.drawRegion(graphics, image, 0, 0, width, height, 3, (i + i3) - width, (i2 + i4) - height);
            if (z) {
                // When z is set, corner ornaments are added at both bottom corners.
                DrawUtil.drawRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 0, i, (i2 + i4) - cornerImage.getHeight());
                DrawUtil.drawRegion(graphics, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, (i + i3) - cornerImage.getWidth(), (i2 + i4) - cornerImage.getHeight());
            }
        }
    }
}
