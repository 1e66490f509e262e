package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This file is one part of the GameCanvas class. This part holds the
// info panel and menu builders, the item and skill helpers, the image
// and animation loaders, and the soft-key drawing. It uses these members,
// which are declared in other parts:
//   static final String[] helpTexts
//   static void drawBottomBar(Graphics graphics)
//   public static String[] wrapText(String text, int width)
//   private void loadSaveSlot(int slot)
//   Hero getHero(int dir)
//   void computeAvailableCounts()
//   boolean isPassable(Hero hero)
//   void turnRandomly(Hero hero, int step)
//   void updateVolumeLabel()
//   static int getArmParam(int a, int b)
//   byte[] findAvailableUnits()
public class GameCanvas extends FullCanvas implements Runnable {

    boolean paused = false;
    boolean busy = false;
    static byte nextState;
    public static byte screenState = -1;
    public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    static final int fontHeight = smallFont.getHeight();
    Army currentScene;
    Thread gameThread;
    public static MainMenu player1;
    byte[] equipSlots = {-1, -1, -1, -1, -1};
    static byte currentTab;
    byte animFrame;
    static byte musicVolume;
    static int timer;
    static int checkValue = -1996496005;
    int cursorPos;
    int bonusCounter;
    int lineIndex;
    int panelWidth;
    int colIndex;
    int bagSize;
    int charIndex;
    int rowIndex;
    boolean animating;
    String[] listItems;
    static final String[] soundLabels = {"音效："};
    static final byte[] percentSteps = {0, 25, 50, 75, 100};
    static String[] propNames = new String[3];
    static final String[] pageMenuItems = {"获取", "说明", "返回"};
    int bonusAmount;
    int hp;
    byte actionCode;
    byte difficulty;
    int coinBonus;
    boolean hasGiftPack;
    String currentMapName;
    String[] npcNames;
    String[] npcDialogs;
    String[] messageLines;
    static String bgmPath;
    final int maxBonus;
    static Hero heroActor;
    static Vector entities = new Vector(40);
    static Vector heroes = new Vector(3);
    static Vector activeEffects = new Vector(20);
    static String[] itemNames;
    static String[] itemDescriptions;
    static int whiteColor = 0xFFFFFF;
    static int blackColor = 0x000000;
    int[][] skillLevels;
    byte dirFacing;
    static byte[][] equipTable = new byte[3][6];
    byte[] armorList;
    static int[] itemCounts2;
    static int[] armLevel;
    SelectionList buttonMenu;
    SelectionList battleMenu;
    SelectionList saveSlotMenu;
    SelectionList loadSlotMenu;
    SelectionList composeMenu;
    SelectionList itemMenu;
    SelectionList dialogPanel;
    SelectionList confirmMenu2;
    SelectionList bonusMenu;
    FightScene audioPlayer;
    public static Hashtable imageCache = new Hashtable();
    static int panelTop = 65;
    boolean equipArmorMode;
    boolean isSkillMode;
    static boolean isDrawingMap = false;
    SelectionList equipPanel;
    SelectionList equipMenu;
    Army descPanel;
    String[] areaNames;
    public static String[] missionNames;
    public static String[] armorNames;
    public static String[] accessoryNames;
    public static String[] altTaskNames;
    public static String[] altTaskDetails;
    public static String[] activeAltDetails;
    public static int[] expTable;
    public static int[] altTaskStates;
    int lastSelection;
    public static boolean extraFlagA = false;
    public static boolean extraFlagB = false;
    int charsPerLine;
    int cursorLimit;
    String leftSoftKey;
    String rightSoftKey;
    public String descText;

    void buildInfoPanel() {
        equipPanel.setup(null, null, 0, 0, 4, 1, 78, 2);
        equipMenu.setup(null, null, 0, 0, 5, 1, 78, 2);
        // A new description panel is created on every rebuild. The selection is reset to 0, so
        // each tab opens on its first entry.
        descPanel = new Army("33333333333333333333333", 95, 165, smallFont.getHeight(), 1, smallFont);
        lastSelection = 0;
        switch (currentTab) {
            case 1: {
                if (!equipArmorMode) {
                    // A stored value of -1 marks an empty slot for this hero. Showing the fixed
                    // text avoids indexing itemDescriptions with -1.
                    if (equipTable[dirFacing][equipMenu.cursor] == -1) {
                        String text = "无装备描述";
                        currentScene = new Army(text, 90, 65, smallFont.getHeight(), 1, smallFont);
                    } else {
                        String text = itemDescriptions[equipTable[dirFacing][equipMenu.cursor]];
                        currentScene = new Army(text, 90, 65, smallFont.getHeight(), 1, smallFont);
                    }
                } else {
                    // Null means no owned item fits this slot for the current hero's role. That
                    // case shows the fixed text instead of a description.
                    armorList = findArmorIndexes(equipMenu.cursor);
                    if (armorList == null) {
                        String text = "无装备描述";
                        currentScene = new Army(text, 90, 65, smallFont.getHeight(), 1, smallFont);
                    } else {
                        String text = itemDescriptions[armorList[equipMenu.cursor]];
                        currentScene = new Army(text, 90, 65, smallFont.getHeight(), 1, smallFont);
                    }
                }
                break;
            }

            case 2: {
                // Null means nothing is available. A placeholder row is shown so the panel never
                // receives an empty list.
                byte[] itemIndexes = findAvailableUnits();
                if (itemIndexes != null) {
                    String[] options = new String[itemIndexes.length];
                    for (int i = 0; i < options.length; i++)
                        options[i] = new StringBuffer().append(itemNames[itemIndexes[i]]).append("*").append(itemCounts2[itemIndexes[i]]).toString();
                    equipPanel.setup(null, options, 15, panelTop + 102, 4, 1, 78, 2);
                    currentScene = new Army(itemDescriptions[itemIndexes[equipPanel.cursor]], 95, 90, smallFont.getHeight(), 1, smallFont);
                } else {
                    String[] options = {"没有道具"};
                    equipPanel.setup(null, options, 15, panelTop + 102, 4, 1, 78, 2);
                    currentScene = new Army("没有道具", 95, 90, smallFont.getHeight(), 1, smallFont);
                }
                break;
            }
            case 3: {
                String[] options = audioPlayer.getSkillNames(dirFacing);
                // Null means the hero has no skills. A single placeholder row keeps the list
                // non-empty.
                if (options == null) {
                    options = new String[1];
                    options[0] = "没有魔法";
                }
                equipPanel.setup(null, options, 15, panelTop + 102, 4, 1, 78, 2);
                byte skillIndex = audioPlayer.roleSkills[dirFacing][equipPanel.cursor];
                // A value of -1 in roleSkills marks an empty skill slot, so no name lookup is made
                // for it.
                if (skillIndex == -1) {
                    currentScene = new Army("没有魔法 当然没有描述了", 95, 90, smallFont.getHeight(), 1, smallFont);
                } else {
                    currentScene = new Army(MagicData.magicNames[skillIndex], 95, 90, smallFont.getHeight(), 1, smallFont);
                }
                break;
            }

            case 4:
                if (isSkillMode) {
                    // Every nonzero state counts as a listed task. This count sizes both the
                    // option array and the parallel detail array.
                    int count = 0;
                    for (int j = 0; j < altTaskStates.length; j++)
                        if (altTaskStates[j] != 0)
                            count++;
                    if (count == 0) {
                        String[] options = new String[1];
                        options[0] = "没有任务";
                        equipPanel.setup(null, options, 22, panelTop + 45, 7, 1, 80, 0);
                    } else {
                        String[] options = new String[count];
                        int k = 0;
                        for (int m = 0; m < altTaskStates.length; m++) {
                            // State 1 and state 2 get different brace-wrapped prefixes, so the two
                            // states render differently in the list.
                            if (altTaskStates[m] == 1) {
                                options[k] = new StringBuffer().append("{623102}").append(altTaskNames[m]).toString();
                                k++;
                            }
                            if (altTaskStates[m] == 2) {
                                options[k] = new StringBuffer().append("{C4874D}").append(altTaskNames[m]).toString();
                                k++;
                            }
                        }
                        // The details are filled in the same order as the options. Entry n of this
                        // array therefore describes option n, and the cursor can index both.
                        activeAltDetails = null;
                        activeAltDetails = new String[count];
                        int n = 0;
                        for (int p = 0; p < altTaskStates.length; p++) {
                            if (altTaskStates[p] != 0) {
                                activeAltDetails[n] = altTaskDetails[p];
                                n++;
                            }
                        }
                        equipPanel.setup(null, options, 22, panelTop + 45, 7, 1, 80, 0);
                        // This preselects the last listed task. clampCursor then keeps it inside
                        // the list.
                        equipPanel.cursor = count - 1;
                        equipPanel.clampCursor();
                    }
                } else {
                    int count = 0;
                    for (int j = 0; j < expTable.length; j++)
                        if (expTable[j] != 0)
                            count++;
                    if (count == 0) {
                        String[] options = new String[1];
                        options[0] = "没有任务";
                        equipPanel.setup(null, options, 22, panelTop + 45, 7, 1, 80, 0);
                    } else {
                        String[] options = new String[count];
                        int k = 0;
                        for (int m = 0; m < expTable.length; m++) {
                            if (expTable[m] == 1) {
                                options[k] = new StringBuffer().append("{623102}").append(missionNames[m]).toString();
                                k++;
                            }
                            if (expTable[m] == 2) {
                                options[k] = new StringBuffer().append("{C4874D}").append(missionNames[m]).toString();
                                k++;
                            }
                        }
                        // This array is parallel to the mission options in the same way: entry n
                        // is the text for option n.
                        accessoryNames = null;
                        accessoryNames = new String[count];
                        int n = 0;
                        for (int p = 0; p < expTable.length; p++) {
                            if (expTable[p] != 0) {
                                accessoryNames[n] = armorNames[p];
                                n++;
                            }
                        }
                        equipPanel.setup(null, options, 22, panelTop + 45, 7, 1, 80, 0);
                        equipPanel.cursor = count - 1;
                        equipPanel.clampCursor();
                    }
                }
                // The description shown below the list comes from whichever parallel array matches
                // the current mode.
                if (! isSkillMode)
                    descPanel.setText(accessoryNames[equipPanel.cursor], 95, 165, smallFont.getHeight(), 1, smallFont);
                else
                    descPanel.setText(activeAltDetails[equipPanel.cursor], 95, 165, smallFont.getHeight(), 1, smallFont);
                break;
            case 5:
                animating = true;
                // The column width is the width of a four-character string, so area names up to
                // four characters fit on one line.
                equipPanel.setup(null, areaNames, 95, panelTop + 40, 6, 1, smallFont.stringWidth("四个字的"), 2);
                break;
        }

    }

    void openItemMenu() {
        // Three slots are loaded to match the three entries of propNames listed in the menu.
        for (int i = 0; i < 3; i++)
            loadSaveSlot(i);
        saveSlotMenu = new SelectionList(null, propNames, 0, 0, 3, 1, 215);
        saveSlotMenu.textOverflow = true;
        saveSlotMenu.centerY();
        saveSlotMenu.centerX();
        saveSlotMenu.activate();
        saveSlotMenu.fullScreenBg = true;
        // The current state is saved before screenState is overwritten, so closing the menu can
        // return to where it was opened.
        nextState = screenState;
        screenState = 6;
    }

    void openSoundMenu() {
        battleMenu = new SelectionList(null, soundLabels, 0, 0, 1, 1, 110);
        updateVolumeLabel();
        battleMenu.fullScreenBg = true;
        battleMenu.centerY();
        battleMenu.centerX();
        battleMenu.activate();
        nextState = screenState;
        screenState = 33;
    }

    void openComposeMenu() {
        String[] options = {"合成", "说明", "取消"};
        composeMenu = new SelectionList(null, options, 0, 0, 3, 1, 50);
        Object placeholder = null;
          composeMenu.centerY();
        composeMenu.centerX();
        composeMenu.activate();
        composeMenu.hasBackground = true;
        // The return state here is fixed rather than taken from screenState.
        nextState = 103;
        screenState = 102;
    }

    void openOptionMenu() {
        itemMenu = new SelectionList(null, helpTexts, 0, 0, 3, 1, 70);
        itemMenu.centerY();
        itemMenu.centerX();
        itemMenu.activate();
        itemMenu.hasBackground = true;
        nextState = 18;
        screenState = 103;
    }

    void openReviveMenu() {
        String[] options = new String[2];
        options[0] = "即时复活";
        options[1] = "退出游戏";

        bonusMenu = new SelectionList(null, options, 0, 40, 2, 1, 100);
        bonusMenu.hasBackground = true;
        bonusMenu.centerX();
        screenState = 116;
        // The price line is built from hp. With hp = 2 the text is "每条短信资费2元".
        currentMapName = new StringBuffer().append("每条短信资费").append(hp).append("元").toString();
    }

    void openRewardMenu() {
        Object placeholder = null;
        String[] options;
        // The fourth row exists only when extraFlagA is set. Its row count must match the
        // SelectionList built below.
        if (extraFlagA) {
            options = new String[4];
        } else {
            options = new String[3];
        }

        // A coinBonus of 0 offers the purchase and 2 shows it as bought. For difficulty, 0 and 1
        // are the two offers and 2 shows it as bought.
        if (coinBonus == 0)
            options[0] = "5倍金钱奖励";
        else if (coinBonus == 2)
            options[0] = "5倍金钱(已购买)";
        if (difficulty == 0)
            options[1] = "2倍经验奖励";
        else if (difficulty == 1)
            options[1] = "5倍经验奖励";
        else if (difficulty == 2)
            options[1] = "5倍经验（已购买）";
        if (hasGiftPack)
            options[2] = "超值大礼包";
        if (extraFlagA) {
            if (!extraFlagB) {
                options[3] = "永久购买飞行坐骑";
            } else {
                options[3] = "飞行坐骑(已购买)";
            }
        }
        if (extraFlagA)
            dialogPanel = new SelectionList(null, options, 70, 40, 4, 1, 100);
        else
            dialogPanel = new SelectionList(null, options, 70, 40, 3, 1, 100);
        dialogPanel.hasBackground = true;
        dialogPanel.centerX();
        screenState = 114;
    }

    void openShopMenu() {
        confirmMenu2 = new SelectionList(null, pageMenuItems, 95, 40, 3, 1, 50);
        confirmMenu2.hasBackground = true;
        confirmMenu2.centerX();
        screenState = 115;
        currentMapName = new StringBuffer().append("每条短信资费").append(hp).append("元").toString();
    }

    void selectSmsItem(int index) {
        screenState = 110;
        actionCode = (byte) index;
        // The text is wrapped to 200 pixels before paging.
        messageLines = wrapText(new StringBuffer().append(npcNames[actionCode]).append("\n\n点击“确定”短信点播参与快乐竞技，获送").append(npcDialogs[actionCode]).append(descText).toString(), 200);
        // This is the number of wrapped lines that fit above the soft-key row, with 23 extra
        // pixels reserved. With fontHeight 16: (320 - 16 - 23) / 16 = 17.
        charsPerLine = (320 - fontHeight - 23) / fontHeight;
        // This is the number of extra pages, using integer division. For example, 40 lines at 17
        // per page give 2.
        if (messageLines.length > charsPerLine)
            cursorLimit = messageLines.length / charsPerLine;
        else
            cursorLimit = 0;
    }

    void openPropMenu() {
        for (int i = 0; i < 3; i++)
            loadSaveSlot(i);
        if (nextState == 1)
            loadSlotMenu = new SelectionList(null, propNames, 0, 0, 3, 1, 215);
        else
            loadSlotMenu = new SelectionList(null, propNames, 0, 0, 3, 1, 215);
        loadSlotMenu.fullScreenBg = true;
        loadSlotMenu.textOverflow = true;
        loadSlotMenu.centerY();
        loadSlotMenu.centerX();
        loadSlotMenu.activate();
        // The caller's state is saved before switching, as in openItemMenu.
        nextState = screenState;
        screenState = 5;
    }

    void openListMenu() {
        // One row is shown per entry, so listItems must be non-null and already filled.
        buttonMenu = new SelectionList(null, listItems, 0, 40, listItems.length, 1, 130);
        buttonMenu.centerX();
        buttonMenu.hasBackground = true;
        screenState = 101;
    }

    byte[] findArmorIndexes(int slot) {
        System.out.println("dev_getArmIndex111111111111");
        // Counts are refreshed first so the armLevel test below sees current values.
        computeAvailableCounts();
        int roleId = getHero(dirFacing).roleId;
        int count = 0;
        byte[] result = null;
        Object placeholder = null;
        // Matches are collected in a fixed eight-entry buffer. More than eight matches would throw
        // ArrayIndexOutOfBoundsException.
        byte[] buffer = new byte[8];
        for (int k = 0; k < itemCounts2.length; k++) {
            // Parameter 2 must be at most 3, the item must have armLevel above 0, and parameter 1
            // must equal the hero's roleId or 99. Slots 0 to 3 take items whose parameter 2 equals
            // the slot. Slot 4 takes items whose parameter 2 is -1.
            if ((getArmParam(k, 2) <= 3 && armLevel[k] > 0) && (getArmParam(k, 1) == roleId || getArmParam(k, 1) == 99) && ((getArmParam(k, 2) == slot && slot < 4) || (getArmParam(k, 2) == -1 && slot == 4))) {
                buffer[count] = (byte) k;
                count++;
            }
        }
        // The result is trimmed to the exact count. Null is returned when nothing matches, and
        // callers test for that.
        if (count > 0) {
            result = new byte[count];
            for (int k = 0; k < count; k++)
                result[k] = buffer[k];
        }
        return result;
    }

    void shiftHistory() {
        // Row 0 is the newest position of heroActor. Older rows move down by one, and the last row
        // is dropped.
        for (int i = skillLevels.length - 1; i > 0; i--) {
            skillLevels[i][0] = skillLevels[i - 1][0];
            skillLevels[i][1] = skillLevels[i - 1][1];
            skillLevels[i][2] = skillLevels[i - 1][2];
        }
        skillLevels[0][0] = heroActor.posX;
        skillLevels[0][1] = heroActor.posY;
        skillLevels[0][2] = heroActor.dir;
        if (!isDrawingMap) {
            // Follower i copies the trail row at i * 4, so each one walks four steps behind the
            // previous. This needs more than 4 * (heroes.size() - 1) rows; three heroes need at
            // least 9.
            for (int i = 1; i < heroes.size(); i++) {
                Hero hero = (Hero) heroes.elementAt(i);
                hero.posX = skillLevels[i * 4][0];
                hero.posY = skillLevels[i * 4][1];
                hero.dir = (byte) skillLevels[i * 4][2];

                hero.turned = true;
            }
        }
    }

    /**
     * At most one random turn is tried. If the hero is still blocked, faceDir is not called.
     */
    void applyTurn(Hero hero) {
        if (isPassable(hero)) {
            hero.faceDir(hero.dir);
        } else {
            turnRandomly(hero, 1);
            if (isPassable(hero)) {
                hero.faceDir(hero.dir);
            }
        }
    }

    public static void drawClippedImage(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int width, int height) {
        // The clip is left set after drawing, so later drawing must reset it.
        graphics.setClip(x, y, width, height);
        // The image is shifted so its point (offsetX, offsetY) lands at (x, y). Anchor 20 is TOP |
        // LEFT.
        graphics.drawImage(image, x - offsetX, y - offsetY, 20);
    }

    void refreshScreen() {
        repaint();
        // serviceRepaints blocks until the pending paint has run.
        serviceRepaints();
    }

    void playSceneMusic(int sceneId) {
        // With volume 0 nothing happens, and any running player is left as it is.
        if (musicVolume > 0) {
            if (player1 != null) {
                // The previous track is stopped before a new player is created, so two never play
                // at once.
                player1.stop();
                player1 = null;
            }
            String trackPath = null;
            switch (sceneId) {
                case 1:
                    trackPath = bgmPath;
                    break;
                case 2:
                    if (audioPlayer.newEncounter)
                        trackPath = "/zhandou.mid";
                    else
                        trackPath = "/zhandou.mid";
                    break;
            }
            player1 = new MainMenu(trackPath, -1);
            // The volume step is mapped to a percentage, so musicVolume must stay within 0 to 4.
            // Step 2 gives 50.
            player1.setVolume(percentSteps[musicVolume]);
            player1.play();
        }
    }

    public static Image loadImage(String name, int type, String subName) {
        Object placeholder = null;
        String path = null;
        String pairPath = null;
        // Names are lowercased, so "Hero" and "hero" share one path and one cache entry.
        if (name != null)
            name = name.toLowerCase();
        if (subName != null)
            subName = subName.toLowerCase();
        try {
            switch (type) {
                case 0:
                    // The type selects the folder. Type 3 with name "hero" gives "/action/hero.p".
                    // Type 2 adds no slash and no ".p".
                    path = new StringBuffer().append("/").append(name).append(".p").toString();
                    break;
                case 1:
                    path = new StringBuffer().append("/gameRes/").append(name).append(".p").toString();
                    break;
                case 2:
                    path = new StringBuffer().append("/map").append(name).toString();
                    break;
                case 3:
                    path = new StringBuffer().append("/action/").append(name).append(".p").toString();
                    break;
                case 4:
                    path = new StringBuffer().append("/Ui/").append(name).append(".p").toString();
                    break;
            }
            if (subName != null) {
                switch (type) {
                    case 0:
                        pairPath = new StringBuffer().append("/").append(subName).append(".pt").toString();
                        break;
                    case 1:
                        pairPath = new StringBuffer().append("/gameRes/").append(subName).append(".pt").toString();
                        break;
                    case 2:
                        pairPath = new StringBuffer().append("/map").append(subName).append(".pt").toString();
                        break;
                    case 3:
                        pairPath = new StringBuffer().append("/action/").append(subName).append(".pt").toString();
                        break;
                    case 4:
                        pairPath = new StringBuffer().append("/Ui/").append(subName).append(".pt").toString();
                        break;
                }
            }
            Object placeholder2 = null;
            String cacheKey;
            if (subName == null)
                cacheKey = path;
            else
                cacheKey = new StringBuffer().append(path).append(pairPath).toString();
            Image image;
            if (imageCache.containsKey(cacheKey)) {
                image = (Image) imageCache.get(cacheKey);
                if (image == null) {
                    if (subName == null) {
                        image = DrawUtil.readImage(path);
                    } else {
                        image = DrawUtil.readImagePair(path, pairPath);
                    }
                    imageCache.put(cacheKey, image);
                }
            } else {
                if (subName == null) {
                    image = DrawUtil.readImage(path);
                } else {
                    image = DrawUtil.readImagePair(path, pairPath);
                }
                // only action frames are kept in the cache
                if (type == 3)
                    imageCache.put(cacheKey, image);
            }
            return image;
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure a blank 2x2 image is returned, so callers never receive null from an
            // exception.
            return Image.createImage(2, 2);
        }
    }

    static Animation loadAnimation(String name, String[] frameNames, String[] subNames) {
        String key = new StringBuffer().append("/action/").append(name.toLowerCase()).append(".an").toString();
        Animation anim;
        // The key appends the array itself, which contributes its identity string. A cache hit
        // needs the same subNames instance, or null both times.
        if (imageCache.containsKey(new StringBuffer().append(key).append(subNames).toString())) {
            anim = (Animation) imageCache.get(new StringBuffer().append(key).append(subNames).toString());
            // A cached animation whose frames were dropped has them reloaded as action images,
            // using the same names.
            if (anim.frameImages == null) {
                anim.frameImages = new Image[frameNames.length];
                for (int i = 0; i < frameNames.length; i++) {
                    if (subNames == null)
                        anim.frameImages[i] = loadImage(frameNames[i], 3, null);
                    else
                        anim.frameImages[i] = loadImage(frameNames[i], 3, subNames[i]);
                }
            }
        } else {
            anim = Animation.load(key, frameNames, subNames);
            imageCache.put(new StringBuffer().append(key).append(subNames).toString(), anim);
        }
        return anim;
    }

    void releaseResources() {
        // Entities are disposed while still held, before the vectors are emptied. Every element
        // must be a Hero.
        for (int i = 0; i < entities.size(); i++)
            ((Hero) entities.elementAt(i)).dispose();
        entities.removeAllElements();
        heroes.removeAllElements();
        activeEffects.removeAllElements();
        // After this, loadImage and loadAnimation reread from resources.
        imageCache.clear();
        DrawUtil.clearCache();
    }

    void drawSoftKeys(Graphics graphics) {

        leftSoftKey = null;
        rightSoftKey = null;

        // The full 240x320 clip is restored, because earlier drawing such as drawClippedImage may
        // leave a smaller one.
        graphics.setClip(0, 0, 240, 320);
        switch (screenState) {
            case 3:
            case 5:
            case 6:
            case 20:
            case 33:
            case 102:
            case 103:
            case 108:
            case 109:
            case 111:
            case 112:
                rightSoftKey = "返回";
                break;
            case 7:
                rightSoftKey = "返回";
                break;
            case 15: {
                // In state 15 the back key shows only during FightScene states 2, 6 and 18.
                if ((FightScene.state != 2)
                        && (FightScene.state != 6)
                        && (FightScene.state != 18))
                    break;
                rightSoftKey = "返回";
                break;
            }
            case 18:
                // The menu keys are hidden while busy.
                if (!busy) {
                    leftSoftKey = "菜单";
                    rightSoftKey = "秘籍";
                }
                break;
            case 24:
                rightSoftKey = "继续";
                break;
            case 110:
            case 114:
            case 115:
                leftSoftKey = "确定";
                rightSoftKey = "返回";
                break;
        }
        // Labels sit one font height above the bottom edge.
        int baseY = 320 - fontHeight;
        // shadow pass
        graphics.setColor(blackColor);
        if (leftSoftKey != null)
            graphics.drawString(leftSoftKey, 2, baseY - 2, 20);
        if (rightSoftKey != null)
            if (!(rightSoftKey.equals("返回")) || screenState == 110 || screenState == 114 || screenState == 115)
                graphics.drawString(rightSoftKey, 240 - smallFont.stringWidth(rightSoftKey) - 2, baseY - 2, 20);


        // Drawing white one pixel down-right of the black pass leaves a shadow behind each label.
        graphics.setColor(whiteColor);
        if (leftSoftKey != null)
            graphics.drawString(leftSoftKey, 3, baseY - 1, 20);
        if (rightSoftKey != null) {
            if ((rightSoftKey.equals("返回")) && screenState != 110 && screenState != 114 && screenState != 115) {
                drawBottomBar(graphics);
            } else {
                graphics.drawString(rightSoftKey, 240 - smallFont.stringWidth(rightSoftKey) - 1, baseY - 1, 20);
            }
        }

    }


}
