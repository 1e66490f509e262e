package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    boolean paused = false;
    boolean loaded = false;
    static byte gameState = 0;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font mediumFont = Font.getFont(0, 0, 0);
    static final int fontHeight = smallFont.getHeight();
    Army currentScene;
    public static MainMenu player;
    Vector effects = new Vector(20);
    byte[] equipSlots = {-1, -1, -1, -1, -1};
    byte pageMode;
    static byte currentTab;
    byte slotRow;
    static byte musicVolume;
    static int panelX;
    static int downKeyCode;
    static int screenWidth;
    static int frameCounter;
    static int frameCounter2;
    static int overlayColor = -1996496005;
    int cursor;
    int charIndex2;
    int blinkTimer;
    int lineIndex;
    int colIndex;
    int bagSize;
    boolean isFighting;
    boolean blocked;
    boolean blockedByUnit;
    boolean boss;
    boolean isDialogOpen;
    boolean showDetail;
    static boolean holdUpRight;
    static boolean holdDownLeft;
    static boolean holdUpLeft;
    static boolean holdDownRight;
    String bannerText;
    String helpText;
    static String[] dialogLines2;
    static String questText = "暂无任务";
    static final String[] soundLabels = {"音效："};
    static final byte[] percentSteps = {0, 25, 50, 75, 100};
    int bonusAmount;
    int coinBonus;
    public static int channelId = 1;
    int loadTimer;
    Image bgImage2;
    static Image logoImage;
    static Image arrowDownImage;
    Image backgroundImage;
    static Image battleImage;
    static Image bannerImage;
    final int maxItems;
    int barWidth;
    int barHeight;
    static int[][] armParams;
    static short[][] armData;
    TileMap map;
    static int giftCounter = 0;
    static Hero heroActor;
    static Vector entities = new Vector(40);
    static Vector heroes = new Vector(3);
    static int cameraX;
    static int cameraY;
    String blockerName;
    String inputLabel;
    boolean hitWall;
    int bossAtk;
    static Random random = new Random();
    static String[] itemNames;
    static String[] itemDescriptions;
    static int whiteColor = 16777215;
    /**
     * Per role, entries 6 and 7 act as the upper limits for entries 0 and 1, as applyItemBonus
     * enforces.
     */
    static int[][] heroStats = new int[3][9];
    String[] dialogLines;
    int[][] skillLevels;
    byte dirFacing;
    byte animFrame2;
    /**
     * A negative entry marks an empty equipment slot.
     */
    static byte[][] equipTable = new byte[3][6];
    byte[] armorList;
    byte[] itemTypes;
    byte itemIndex;
    static byte[] usableItems;
    static int[] itemCounts2;
    static int[] armLevel;
    static int[] elementMatrix = new int[18];
    SelectionList buttonMenu;
    SelectionList confirmDialog;
    SelectionList buttonMenu2;
    MessageBox messageBox;
    ImageSet inputHandler;
    public static Hashtable imageCache = new Hashtable();
    boolean enemyToggleOn;
    int cursorColumn;
    int cursorRow;
    int hpLimit;
    int itemPage;
    static boolean flipLayout = false;

    // Typewriter-style dialog: reveals the current two lines one character per call.
    void drawDialog(Graphics g, int h, int bottom) {
        if (this.backgroundImage != null) {
            if (flipLayout) {
                DrawUtil.drawImage(g, this.backgroundImage, 0, h - this.backgroundImage.getHeight(), 2);
                drawOutlinedText(g, this.helpText, 10 + this.backgroundImage.getWidth(), (h - 2) - fontHeight, whiteColor, 0, smallFont);
            } else {
                DrawUtil.drawImage(g, this.backgroundImage, 240 - this.backgroundImage.getWidth(), h - this.backgroundImage.getHeight(), 0);
                drawOutlinedText(g, this.helpText, (240 - this.backgroundImage.getWidth()) - smallFont.stringWidth(this.helpText), (h - 2) - fontHeight, whiteColor, 0, smallFont);
            }
        } else {
            drawOutlinedText(g, this.helpText, 10, (h - 2) - fontHeight, whiteColor, 0, smallFont);
        }
        DrawUtil.fillAlphaRect(g, -2013265920, 0, h, 240, bottom);
        drawFramedImage(g, battleImage, 0, h, 240, bottom, false);
        if (this.isDialogOpen) {
            g.setClip(225, 300 + this.blinkTimer, arrowDownImage.getWidth(), arrowDownImage.getHeight());
            g.drawImage(arrowDownImage, 225, 300 + this.blinkTimer, 20);
        }
        int x = 10;
        // Centres two rows of fontHeight + 2 in the box. With bottom 60 and fontHeight 14: (60 -
        // 32) >> 1 = 14, plus 3 gives y = h + 17.
        int y = h + (((bottom - ((fontHeight + 2) << 1)) >> 1) + 3);
        g.setClip(x, y, 240, 50);
        g.setColor(-1);
        if (this.pageMode == 0) {
            if (this.charIndex2 <= dialogLines2[this.lineIndex].length() - 1) {
                // One character is revealed per call, so reveal speed follows the paint rate.
                this.charIndex2++;
                g.drawString(dialogLines2[this.lineIndex].substring(0, this.charIndex2), x, y + ((this.lineIndex - this.lineIndex) * fontHeight), 20);
            } else {
                this.pageMode = (byte) (this.pageMode + 1);
                this.charIndex2 = 0;
            }
        }
        // This runs in the same call that finished line one, so the second line starts without a
        // blank frame.
        if (this.pageMode == 1) {
            g.drawString(dialogLines2[this.lineIndex], x, y + ((this.lineIndex - this.lineIndex) * fontHeight), 20);
            // With fewer than two lines left from lineIndex, the page ends after one line and
            // never reaches mode 2.
            if (dialogLines2.length - this.lineIndex < 2) {
                this.isDialogOpen = true;
                return;
            } else if (this.charIndex2 <= dialogLines2[this.lineIndex + 1].length() - 1) {
                this.charIndex2++;
                g.drawString(dialogLines2[this.lineIndex + 1].substring(0, this.charIndex2), x, y + (((this.lineIndex + 1) - this.lineIndex) * fontHeight), 20);
            } else {
                this.pageMode = (byte) (this.pageMode + 1);
                this.charIndex2 = 0;
            }
        }
        if (this.pageMode == 2) {
            this.isDialogOpen = true;
            int i = 0;
            while (i < 2) {
                g.drawString(dialogLines2[this.lineIndex + i], x, y + (((this.lineIndex + i) - this.lineIndex) * fontHeight), 20);
                i++;
            }
        }
    }

    void paintExtra(Graphics g) {
    }

    void drawPanel(Graphics g) {
        if (confirmDialog != null) {
            confirmDialog.paint(g);
        }
        int descY = panelX + 5;
        int titleY = downKeyCode + 130;
        drawTiledPanel(g, bannerImage, panelX, downKeyCode + 125, screenWidth, 80, 5, false);
        if (this.currentScene != null) {
            this.currentScene.paint(g, descY, titleY, 854531);
        }
    }

    // Slides the hero along the blocked axis when a diagonal step is not possible.
    void movePlayer() {
        boolean h = false;
        boolean v = false;
        if (heroActor.direction == 0) {
            h = this.map.isWalkableAt((heroActor.posX + (heroActor.sprite.width / 2)) + heroActor.speed, heroActor.posY + (heroActor.sprite.height / 2));
            v = this.map.isWalkableAt(heroActor.posX + (heroActor.sprite.width / 2), (heroActor.posY + (heroActor.sprite.height / 2)) - (heroActor.speed / 2));
            // Upward steps are refused on the vertical axis when the current frame's top would
            // pass above y = 0.
            if ((heroActor.posY - heroActor.sprite.frames[heroActor.frameIndex].bounds.height) - (heroActor.speed / 2) < 0) {
                v = false;
            }
            // Each axis is tried on its own and undone if another entity is in the way. A diagonal
            // that is blocked on one axis still moves along the other.
            if (h) {
                heroActor.posX += heroActor.speed;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posX -= heroActor.speed;
                }
            }
            if (v) {
                heroActor.posY -= heroActor.speed / 2;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posY += heroActor.speed / 2;
                }
            }
        } else if (heroActor.direction == 1) {
            h = this.map.isWalkableAt((heroActor.posX + (heroActor.sprite.width / 2)) - heroActor.speed, heroActor.posY + (heroActor.sprite.height / 2));
            v = this.map.isWalkableAt(heroActor.posX + (heroActor.sprite.width / 2), heroActor.posY + (heroActor.sprite.height / 2) + (heroActor.speed / 2));
            if (h) {
                heroActor.posX -= heroActor.speed;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posX += heroActor.speed;
                }
            }
            if (v) {
                heroActor.posY += heroActor.speed / 2;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posY -= heroActor.speed / 2;
                }
            }
        } else if (heroActor.direction == 2) {
            h = this.map.isWalkableAt((heroActor.posX + (heroActor.sprite.width / 2)) - heroActor.speed, heroActor.posY + (heroActor.sprite.height / 2));
            v = this.map.isWalkableAt(heroActor.posX + (heroActor.sprite.width / 2), (heroActor.posY + (heroActor.sprite.height / 2)) - (heroActor.speed / 2));
            if ((heroActor.posY - heroActor.sprite.frames[heroActor.frameIndex].bounds.height) - (heroActor.speed / 2) < 0) {
                v = false;
            }
            if (h) {
                heroActor.posX -= heroActor.speed;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posX += heroActor.speed;
                }
            }
            if (v) {
                heroActor.posY -= heroActor.speed / 2;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posY += heroActor.speed / 2;
                }
            }
        } else if (heroActor.direction == 3) {
            h = this.map.isWalkableAt((heroActor.posX + (heroActor.sprite.width / 2)) + heroActor.speed, heroActor.posY + (heroActor.sprite.height / 2));
            v = this.map.isWalkableAt(heroActor.posX + (heroActor.sprite.width / 2), heroActor.posY + (heroActor.sprite.height / 2) + (heroActor.speed / 2));
            if (h) {
                heroActor.posX += heroActor.speed;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posX -= heroActor.speed;
                }
            }
            if (v) {
                heroActor.posY += heroActor.speed / 2;
                if (!canPlaceEntity(heroActor)) {
                    heroActor.posY -= heroActor.speed / 2;
                }
            }
        }
        if (h || v) {
            centerCamera();
            onHeroMoved();
            heroActor.moved = true;
        }
    }

    void walk(int d) {
        heroActor.setDirection(d);
        int cx = heroActor.posX + (heroActor.sprite.width / 2);
        int cy = heroActor.posY + (heroActor.sprite.height / 2);
        String texht = this.messageBox.scriptAt(cx / this.map.tileWidth, cy / this.map.tileHeight);
        int index = cellIndex(cx, cy);
        // bossAtk holds the last cell index. A cell script therefore fires once on entering a new
        // cell, not on every frame spent inside it.
        if (this.bossAtk != index && MessageBox.mode == 5 && texht != null) {
            this.messageBox.runScript(new StringBuffer().append("/").append(texht).toString());
        }
        this.bossAtk = index;
        heroActor.requestedDirection = d;
        this.colIndex = 0;
        byte movedDir = -1;
        if (isPassable(heroActor)) {
            this.isFighting = false;
            movedDir = heroActor.direction;
            this.colIndex++;
            heroActor.setDirection(heroActor.requestedDirection);
        } else {
            // Sliding along an axis is skipped while an entity blocks the hero or an encounter is
            // running, so the hero does not slide around units.
            if (!this.blocked && !this.boss) {
                movePlayer();
                this.bagSize = -1;
                this.isFighting = true;
            } else {
                this.bagSize = -1;
            }
            if (this.bagSize == -1) {
                heroActor.setDirection(heroActor.requestedDirection);
            } else {
                heroActor.setDirection(this.bagSize);
                if (isPassable(heroActor)) {
                    movedDir = heroActor.direction;
                }
            }
        }
        if (!this.enemyToggleOn && MessageBox.mode == 5) {
            this.cursorColumn++;
            this.cursorRow = random.nextInt() % this.itemPage;
            if (this.cursorColumn > this.hpLimit + this.cursorRow) {
                this.cursorColumn = 0;
            }
        }
        if (movedDir != -1) {
            applyDirection(movedDir);
            onHeroMoved();
        }
    }

    void handleKeys() {
        // Only one direction is walked per call. Priority is up-right, down-right, up-left,
        // down-left.
        if (holdUpRight) {
            walk(0);
        } else if (holdDownRight) {
            walk(3);
        } else if (holdUpLeft) {
            walk(2);
        } else if (holdDownLeft) {
            walk(1);
        }
    }

    // Checks the next step against map bounds, map tiles and other entities.
    boolean isPassable(Hero h) {
        if (h == heroActor && this.boss) {
            return false;
        }
        this.hitWall = false;
        int direction = 0;
        int nx = h.posX;
        int ny = h.posY;
        switch (h.direction) {
            case 0:
                ny -= h.speed / 2;
                nx += h.speed;
                break;
            case 1:
                ny += h.speed / 2;
                nx -= h.speed;
                break;
            case 2:
                nx -= h.speed;
                ny -= h.speed / 2;
                break;
            case 3:
                nx += h.speed;
                ny += h.speed / 2;
                break;
        }
        int w = h.sprite.width;
        int hw = h.sprite.height;
        // Touching an edge counts as outside, so a step ending exactly on a map border is
        // rejected.
        if (nx <= 0 || ny - hw <= 0 || nx + w >= this.map.pixelWidth || ny + hw >= this.map.pixelHeight) {
            return false;
        }
        int sx = nx / this.map.tileWidth;
        int sy = ny / this.map.tileHeight;
        int ex = (nx + h.sprite.width) / this.map.tileWidth;
        int ey = (ny + h.sprite.height) / this.map.tileHeight;
        // The tile range is inclusive at both ends, so every tile the sprite box overlaps is
        // tested, including a partly covered last column and row.
        for (int x = sx; x <= ex; x++) {
            for (int y = sy; y <= ey; y++) {
                // Any non-walkable tile under the box rejects the step and also clears both
                // blocked flags for the hero. A blocked flag therefore holds only while an entity,
                // not a wall, is in the way.
                if (!this.map.isTileWalkable(x, y)) {
                    if (h == heroActor) {
                        this.blocked = false;
                        this.blockedByUnit = false;
                    }
                    return false;
                }
            }
        }
        int i = 0;
        while (i < entities.size()) {
            Hero ot = (Hero) entities.elementAt(i);
            if (!ot.equals(h)) {
                if (ot.type != 0 || ot.equals(heroActor)) {
                    if (ot.type != 4 && ot.type != 5 && ot.type != 7) {
                        // Type 1 entities stop counting as obstacles, both as blocker and as
                        // mover, while enemyToggleOn is set. Types 4, 5 and 7 never block, and
                        // type 0 blocks only when it is the hero itself.
                        if ((ot.type != 1 || !this.enemyToggleOn) && (h.type != 1 || !this.enemyToggleOn)) {
                            if (ot.intersects(nx, ny, h.sprite.width, h.sprite.height)) {
                                if (h.equals(heroActor)) {
                                    // The first hero contact with a type 1 entity in mode 5 sets
                                    // boss and runs its script. Because boss makes this method
                                    // return false for the hero, movement stays frozen until boss
                                    // is cleared elsewhere.
                                    if (ot.type == 1 && !this.boss && MessageBox.mode == 5 && !this.enemyToggleOn) {
                                        this.boss = true;
                                        ot.triggered = true;
                                        this.inputLabel = ot.name;
                                        this.messageBox.runScript(ot.script);
                                    }
                                    if (ot.type == 2 || ot.type == 3) {
                                        this.blocked = true;
                                        this.blockerName = ot.name;
                                    }
                                    return false;
                                } else if (h.type == 1 || h.type == 3 || h.type == 6 || h.type == 2) {
                                    if (ot.equals(heroActor)) {
                                        if (h.type != 1 || this.boss || MessageBox.mode != 5 || this.enemyToggleOn) {
                                            this.blockedByUnit = true;
                                            this.blockerName = h.name;
                                        } else {
                                            this.boss = true;
                                            h.triggered = true;
                                            this.inputLabel = h.name;
                                            this.messageBox.runScript(h.script);
                                        }
                                    }
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            i++;
        }
        if (h == heroActor) {
            this.blocked = false;
        } else if (this.blockedByUnit && this.blockerName == h.name) {
            this.blockedByUnit = false;
        }
        return true;
    }

    void updateVolumeLabel() {
        // musicVolume indexes percentSteps, so it must stay in the range 0 to 4.
        String txt = new StringBuffer().append("").append(percentSteps[musicVolume]).toString();
        // The array reference is final, but its element is overwritten on every call.
        soundLabels[0] = "音量：";
        this.buttonMenu2.items[0] = new StringBuffer().append(soundLabels[0]).append(txt).toString();
    }

    void turnRandomly(Hero hero, int chance) {
        int oldDir = hero.direction;
        int nextDir = hero.direction;
        // chance must be nonzero. About one call in chance turns the hero, and the loop then
        // guarantees a direction different from the current one.
        if (random.nextInt() % chance == 0) {
            while (nextDir == oldDir) {
                nextDir = Math.abs(random.nextInt()) % 4;
            }
        }
        hero.setDirection(nextDir);
    }

    int cellIndex(int x, int y) {
        // Row-major index. With 16x16 tiles and 30 columns, point (40, 70) is row 4, column 2,
        // giving index 122.
        return ((y / this.map.tileHeight) * this.map.columns) + (x / this.map.tileWidth);
    }

    void computeBox(Hero hero) {
        int i = 0;
        // Frame 0 bounds are always used, so the on-screen test ignores the current animation
        // frame.
        hero.boxWidth = hero.sprite.frames[i].bounds.width;
        hero.boxHeight = hero.sprite.frames[i].bounds.height;
        hero.x = hero.posX + hero.sprite.frames[i].bounds.x;
        hero.y = hero.posY + hero.sprite.frames[i].bounds.y;
    }

    boolean isOnScreen(Hero hero) {
        computeBox(hero);
        if (hero.x + hero.boxWidth <= Math.abs(cameraX) || hero.y + hero.boxHeight <= Math.abs(cameraY) || hero.x >= Math.abs(cameraX) + 240 || hero.y >= Math.abs(cameraY) + 320) {
            return false;
        }
        return true;
    }

    void centerCamera() {
        int hx = (heroActor.posX + (heroActor.sprite.width / 2)) - 120;
        int hy = (heroActor.posY + (heroActor.sprite.height / 2)) - 160;
        // The upper limit is applied before the lower one, so on a map smaller than the 240x320
        // screen the camera ends at 0. For a 480-wide map with the hero centred at x 400, hx is
        // 280 and is clamped to 240.
        if (hx > this.map.pixelWidth - 240) {
            hx = this.map.pixelWidth - 240;
        }
        if (hx < 0) {
            hx = 0;
        }
        if (hy > this.map.pixelHeight - 320) {
            hy = this.map.pixelHeight - 320;
        }
        if (hy < 0) {
            hy = 0;
        }
        // Camera values are stored negated as a drawing offset, which is why isOnScreen takes
        // their absolute value.
        cameraX = -hx;
        cameraY = -hy;
    }

    void applyDirection(int d) {
        heroActor.step(d);
        centerCamera();
    }

    void showMessage(int params2) {
        // The role is taken from the hero at position dirFacing in heroes, not from heroActor.
        int i = ((Hero) heroes.elementAt(this.dirFacing)).roleIndex;
        switch (params2) {
            case 1:
                if (this.showDetail) {
                    this.currentScene = new Army(new StringBuffer().append(itemNames[this.armorList[this.itemIndex]]).append("X").append(armLevel[this.armorList[this.itemIndex]]).append("; ").append(itemDescriptions[this.armorList[this.itemIndex]]).toString(), 78, 40, smallFont.getHeight(), 1, smallFont);
                    return;
                } else if (equipTable[i][this.animFrame2] >= 0) {
                    this.currentScene = new Army(new StringBuffer().append(itemNames[equipTable[i][this.animFrame2]]).append("; ").append(itemDescriptions[equipTable[i][this.animFrame2]]).toString(), 78, 40, smallFont.getHeight(), 1, smallFont);
                    return;
                } else {
                    return;
                }
            case 2:
                if (this.showDetail) {
                    this.currentScene = new Army(new StringBuffer().append(elementNames[this.itemTypes[this.itemIndex]]).append("X").append(elementMatrix[this.itemTypes[this.itemIndex]]).append("; ").append(elementDescriptions[this.itemTypes[this.itemIndex]]).toString(), 78, 40, smallFont.getHeight(), 1, smallFont);
                    return;
                }
                return;
            case 3:
                if (usableItems != null) {
                    this.currentScene = new Army(itemDescriptions[usableItems[this.animFrame2]], screenWidth - 50, 65, smallFont.getHeight(), 1, smallFont);
                    return;
                }
                return;
            case 4:
                if (questText != null) {
                    this.currentScene = new Army(questText, screenWidth - 10, 70, smallFont.getHeight(), 1, smallFont);
                    return;
                }
                return;
            default:
                return;
        }
    }

    void clearGame(int index) {
        // Only indices 0 and 1 release anything. Index 0 also stops the player and calls
        // loadImages2 before the images are released.
        if (index == 0 || index == 1) {
            this.buttonMenu = null;
            this.confirmDialog = null;
            this.inputHandler.first = null;
            this.inputHandler.second = null;
            this.inputHandler.third = null;
            this.bgImage2 = null;
            this.bannerText = null;
            logoImage = null;
            this.map = null;
            DrawUtil.release();
            if (index == 0) {
                if (player != null) {
                    player.stop();
                }
                loadImages2();
            }
            releaseImages();
            this.dialogLines = null;
            releaseResources();
            MessageBox.queue.removeAllElements();
            this.messageBox.step = 0;
            giftCounter = 0;
            // The text is reset to a single space, not to null.
            this.messageBox.text = " ";
            imageCache.clear();
        }
    }

    void onExit(int index) {
    }

    void applyItemBonus(int role, int item, int multiplier) {
        // An item index outside itemCounts2 leaves the stats unchanged.
        if (item >= 0 && item < itemCounts2.length) {
            // Only positive parameters are applied. multiplier scales each bonus, and a negative
            // multiplier subtracts it. Columns 7 to 11 feed stats 6, 7, 2, 3 and 4.
            if (getArmParam(item, 7) > 0) {
                heroStats[role][6] += getArmParam(item, 7) * multiplier;
            }
            if (getArmParam(item, 8) > 0) {
                heroStats[role][7] += getArmParam(item, 8) * multiplier;
            }
            if (getArmParam(item, 9) > 0) {
                heroStats[role][2] += getArmParam(item, 9) * multiplier;
            }
            if (getArmParam(item, 10) > 0) {
                heroStats[role][3] += getArmParam(item, 10) * multiplier;
            }
            if (getArmParam(item, 11) > 0) {
                heroStats[role][4] += getArmParam(item, 11) * multiplier;
            }
            // Stats 6 and 7 are the caps for stats 0 and 1, so lowering a cap pulls the current
            // value down to it.
            if (heroStats[role][0] > heroStats[role][6]) {
                heroStats[role][0] = heroStats[role][6];
            }
            if (heroStats[role][1] > heroStats[role][7]) {
                heroStats[role][1] = heroStats[role][7];
            }
        }
    }

    static int getArmParam(int row, int col) {
        System.out.println(new StringBuffer().append("dev_getArmParam===").append(armData[row][col]).toString());
        return armData[row][col];
    }

    static int getArmParams(int row, int col) {
        return armParams[row][col];
    }

    byte[] findAvailableUnits() {
        byte[] res;
        byte[] res2 = new byte[itemCounts2.length];
        int num = 0;
        for (int i = 0; i < itemCounts2.length; i++) {
            // Collects items whose parameter 2 exceeds 3 and that have a nonzero count. Indices
            // are stored as bytes, so they must stay below 128.
            if (getArmParam(i, 2) > 3 && itemCounts2[i] > 0) {
                res2[num] = (byte) i;
                num++;
            }
        }
        if (num > 0) {
            res = new byte[num];
            for (int i2 = 0; i2 < num; i2++) {
                res[i2] = res2[i2];
            }
        } else {
            // When no item matches, null is returned instead of an empty array.
            res = null;
        }
        return res;
    }

    void updateTrail() {
        for (int i = 0; i < 9; i++) {
            // Row 0 is the hero's position. Each later row is offset from the one before by speed
            // horizontally and speed / 2 vertically, and all nine rows share the hero's current
            // direction. skillLevels needs at least nine rows of three.
            if (i == 0) {
                this.skillLevels[i][0] = heroActor.posX;
                this.skillLevels[i][1] = heroActor.posY;
                this.skillLevels[i][2] = heroActor.direction;
            } else {
                switch (heroActor.direction) {
                    case 0:
                        this.skillLevels[i][1] = this.skillLevels[i - 1][1] + (heroActor.speed / 2);
                        this.skillLevels[i][0] = this.skillLevels[i - 1][0] - heroActor.speed;
                        break;
                    case 1:
                        this.skillLevels[i][1] = this.skillLevels[i - 1][1] - (heroActor.speed / 2);
                        this.skillLevels[i][0] = this.skillLevels[i - 1][0] + heroActor.speed;
                        break;
                    case 2:
                        this.skillLevels[i][0] = this.skillLevels[i - 1][0] + heroActor.speed;
                        this.skillLevels[i][1] = this.skillLevels[i - 1][1] + (heroActor.speed / 2);
                        break;
                    case 3:
                        this.skillLevels[i][0] = this.skillLevels[i - 1][0] + heroActor.speed;
                        this.skillLevels[i][1] = this.skillLevels[i - 1][1] - (heroActor.speed / 2);
                        break;
                }
                this.skillLevels[i][2] = heroActor.direction;
            }
        }
    }

    public static void drawProgressBar(Graphics g, int cur, int total, int x, int y, int w, int h, int fg, int bg) {
        // The clip is one pixel larger because drawRect covers w + 1 by h + 1 pixels.
        g.setClip(x, y, w + 1, h + 1);
        g.setColor(bg);
        g.fillRect(x, y, w, h);
        g.setColor(fg);
        // total must be nonzero. With cur 30, total 120 and w 80, the fill is 20 px wide.
        g.fillRect(x, y, (cur * w) / total, h);
        g.setColor(534408);
        g.drawRect(x, y, w, h);
    }

    // Draws num from a strip of ten digit glyphs; returns the width it takes.
    public static int drawNumber(Graphics g, Image img, long num, int rx, int ry, int maxDigits) {
        if (num < 0) {
            num = 0;
        }
        // The image must hold ten equal cells with digit d starting at x = d * cellWidth.
        int cellWidth = img.getWidth() / 10;
        int cellHeight = img.getHeight();
        int digits = 1;
        long lead = num;
        long divisor = 1;
        // For num 305: digits 3, lead 3, divisor 100. The later digits are (305 / 10) % 10 = 0 and
        // 305 % 10 = 5.
        while (lead > 9) {
            digits++;
            lead /= 10;
            divisor *= 10;
        }
        // A number wider than maxDigits is not drawn at all, but its full width is still returned.
        if (digits <= maxDigits) {
            for (int index = 0; index < digits; index++) {
                if (index == 0) {
                    drawClippedImage(g, img, rx, ry, ((int) lead) * cellWidth, 0, cellWidth, cellHeight);
                } else {
                    divisor /= 10;
                    drawClippedImage(g, img, rx + (cellWidth * index), ry, (int) (((num / divisor) % 10) * cellWidth), 0, cellWidth, cellHeight);
                }
            }
        }
        return digits * cellWidth;
    }
}
