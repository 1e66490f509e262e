package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Full-screen canvas that runs the game loop on its own thread; this part holds the pause menu,
 * stat modes and resource loading.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    boolean paused;
    boolean busy = false;

    /**
     * Starts at -1; the menu code sets 18 and 3 to change screens, and sets -1 again on exit.
     */
    public static byte screenState = -1;

    static byte gameMode = 0;
    public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(0, 0, Font.SIZE_LARGE);
    TextLabel currentScene;
    Thread gameThread;
    /**
     * -1 marks an empty slot, the same convention as equipTable.
     */
    byte[] equipSlots = {-1, -1, -1, -1, -1};
    static byte currentTab = 0;
    int frameCounter;
    public static String resourceText;
    public static int comboCount;
    final int baseY;
    static int panelX;


    static int downKeyCode; 
    static int screenWidth; 

    static int y2;
    


    int scrollOffset;
    int cursor;
    int cursorPos;
    int cursorY;
    int bagSize;
    boolean isPaused;
    int charIndex;
    boolean animating;
    String[] menuItems;
    private boolean menuOpen;
    int barWidth;
    int barHeight;
    int barX;
    int barY;
    int armCount;
    static int mapIndex;
    static int giftCounter = 0;
    static Hero heroActor;
    static Vector entities = new Vector(40);
    static Vector heroes = new Vector(3);
    static Vector activeEffects = new Vector(20);
    static int cameraX;
    static Random random = new Random();
    static String[] itemNames;

    static String[] itemDescriptions;

    /**
     * One row per hero slot, fixed at three rows regardless of party size.
     */
    static int[][] heroStats = new int[3][9];

    byte dirFacing;
    byte animFrame2;
    /**
     * -1 marks an empty slot; the menu loops read only the first five columns.
     */
    static byte[][] equipTable = new byte[3][6];
    byte[] armorList;
    static byte[] usableItems;
    static int[] itemCounts2;
    static int[] armLevel;



    MessageBox messageBox;













    FightScene audioPlayer;







    boolean equipLocked;
    static int panelTop = 65;

    boolean isSkillMode;
    boolean equipArmorMode;
    boolean busyFlag;
    MenuPanel equipPanel;
    MenuPanel equipMenu;

    public static int frameCount = 0;

    public static TextLabel mapLoader;


    String footerText;

    public String deviceId;
    public String appKey;


    public String descText;




    /**
     * Handles one key event on the pause menu. When animating is false, left/right switch tabs;
     * when it is true, keys act inside the current tab.
     */
    void handleKeyAction() {
    if (!this.animating) {
            if (isLeftHeld())
            {
                // The tabs wrap around 0..5. The pre-decrement inside the ternary is overwritten
                // by the assignment, so the result is just the previous tab.
                currentTab =
                (byte)(currentTab == 0 ? 5 : --currentTab);
            buildInfoPanel();
            }
            else if (isRightHeld())
            {
                currentTab =
                (byte)(currentTab == 5 ? 0 : ++currentTab);
            buildInfoPanel();
            }
            else if (isCancelHeld()|| isDownHeld())
            {
            // Tab 0 has no detail mode. On other tabs, cancel or down enters detail mode starting
            // from the first hero.
            if (currentTab != 0) {
                this.animating = true;
                this.dirFacing = 0;
            }
            } else if (isOkHeld())
            {

                // Subtraction binds tighter than the shift, so this is (screenWidth - 6) / 2. For
                // example, a width of 240 gives 117.
                barWidth = barHeight = screenWidth - 6 >> 1;

                releaseImages();

                screenState = 18;

                for (int idx = 0; idx < activeEffects.size(); idx++) {
                    Hero hero = (Hero)activeEffects.elementAt(idx);
                    // Pausing and resuming use the same expression: now minus timerStart turns a
                    // start time into elapsed time and back. For example, a start of 1000 paused
                    // at 5000 stores 4000; resumed at 9000 it becomes 5000, so elapsed time is
                    // still 4000 and the paused span is not counted.
                    hero.timerStart = System.currentTimeMillis() - hero.timerStart;
                }
            }

    } else {

            // In detail mode OK steps back one level: armor list to slot list, slot list to the
            // tab, and the tab to the tab bar.
            if (isOkHeld()) {
                if (isSkillMode)
                {
                    if (equipArmorMode)
                    {
                    equipArmorMode = false;
                String[] options = new String[5];
                    for (int idx = 0; idx < 5; idx++)
                    {
                        if (equipTable[dirFacing][idx] == -1)
                            options[idx] = "没有装备";
                        else
                            options[idx] =
                            itemNames[equipTable[dirFacing][idx]];
                    }
                    // The column width is at least 70, wider only if four glyphs of the small font
                    // need more.
                    int width =
                smallFont.stringWidth("四个字的") > 70 ?
                        smallFont.stringWidth("四个字的") : 70;

                    // The current slot is saved and put back after setup, so the selection stays
                    // on the same slot.
                    int cursor =
                    equipMenu.cursor;
                    equipMenu.setup(null, options, 150, this.panelTop + 111, 5, 1, width, 0);
                    equipMenu.cursor = cursor;
                        }
                        else {
                            isSkillMode = false;
                            animating = false;
                        }
                }
                else {
                    animating = false;
                    dirFacing = 0;
                }

            }


            // Up/down goes to the armor list only when it is open; otherwise it moves the slot
            // cursor.
            if (currentTab == 1&& isSkillMode)
            {
                if (!equipArmorMode)
                    equipMenu.handleUpDown();
                else
                {
                    equipPanel.handleUpDown();
                }
            }
            else if (currentTab == 2|| currentTab == 3 || currentTab == 5 || currentTab == 4)
            {







                equipPanel.handleUpDown();
            }

            if (isLeftHeld())
            {
                switch (currentTab)
                {
                    case 1:
                        if (!isSkillMode) {
                            if (dirFacing > 0)
                                dirFacing--;

                    }
                    break;
                    case 2:
                        if (dirFacing > 0)
                            dirFacing--;
                    buildInfoPanel();
                    break;
                    case 3:
                        if (dirFacing > 0)
                            dirFacing--;
                buildInfoPanel();
                    break;
                    case 4:
                        busyFlag = false;
                buildInfoPanel();
                    break;


                    // On tab 5, left and right leave detail mode and move to the neighbouring tab,
                    // wrapping like the tab bar.
                    case 5:
                        animating = false;
                dirFacing = 0;
                        currentTab =
                (byte)(currentTab == 0 ? 5 : --currentTab);
                        buildInfoPanel();
                        break;
                }
            }
            else if (isRightHeld())
            {
                switch (currentTab)
                {
                    case 1:
                if (!isSkillMode) {
                                if (dirFacing < heroes.size() - 1)
                                    dirFacing++;

                }


                    break;
                    case 2:
                if (dirFacing < heroes.size() - 1)
                    dirFacing++;
                    buildInfoPanel();
                    break;
                    case 3:
                if (dirFacing < heroes.size() - 1)
                    dirFacing++;
                    buildInfoPanel();
                    break;
                    case 4:
                        // On tab 4, right sets busyFlag and left clears it, and the panel is
                        // rebuilt to match.
                        busyFlag = true;
                    buildInfoPanel();
                    break;


                    case 5:
                        animating = false;
                        dirFacing = 0;
                        currentTab =
                (byte)(currentTab == 5? 0 : ++currentTab);
                buildInfoPanel();
                    break;
                }
            }
            else if (isUpHeld())
            {
                switch (currentTab)
                {
                    case 4:
                        animFrame2 =
                (byte)(animFrame2 == 0 ? 5 : --animFrame2);


                        // While equipLocked is false, row 2 is skipped. Up from 3 lands on 1, and
                        // down from 1 lands on 3.
                        if (!equipLocked && animFrame2 == 2)
                            animFrame2 = 1;

                    break;

                }
            }
            else if (isDownHeld())
            {
                switch (currentTab)
                {
                    case 4:
                        animFrame2 =
                (byte)(animFrame2 == 5 ? 0 : ++animFrame2);


                        if (!equipLocked && animFrame2 == 2)
                            animFrame2 = 3;
                    break;

                }
            }
            else if (isCancelHeld())
            {
                switch (currentTab)
                {
                    case 1:
                        if (!isSkillMode) {
                            isSkillMode = true;
                            String[] options = new String[5];
                            for (int idx = 0; idx < 5; idx++)
                            {
                                if (equipTable[dirFacing][idx] == -1)
                                    options[idx] = "没有装备";
                                else
                                    options[idx] =
                            itemNames[equipTable[dirFacing][idx]];
                            }
                            int width =
                smallFont.stringWidth("四个字的") > 70 ?
                                    smallFont.stringWidth("四个字的") : 70;
                equipMenu.setup(null, options, 150, this.panelTop + 111, 5, 1, width, 0);


                            this.armorList = findArmorIndexes(equipMenu.cursor);

                            if (armorList != null)
                            {
                                String[] subOptions = new String[armorList.length + 1];
                                for (int i = 0; i < subOptions.length - 1; i++)
                                {
                                    if (i == 0)
                                        subOptions[0] = "卸下装备";
                                    subOptions[i + 1] =
                            itemNames[armorList[i]] + "*" +
                                            armLevel[armorList[i]];
                                }
                equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                            }
                            else
                            {
                                String[] subOptions = new String[1];


                                subOptions[0] = "卸下装备";
                    equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                            }

                            equipMenu.activate();



                            if (!equipArmorMode)
                            {
                                if (equipTable[dirFacing][equipMenu.cursor] == -1)
                                {
                                    currentScene =
                            new TextLabel("无装备描述", 90, 65, smallFont.getHeight(), 1, smallFont);
                                }
                                else
                                {
                                    String label =
                            itemDescriptions[equipTable[dirFacing][equipMenu.cursor]];
                                    currentScene =
                            new TextLabel(label, 90, 65, smallFont.getHeight(), 1, smallFont);
                                }
                            }
                            else
                            {
                                this.armorList = findArmorIndexes(equipMenu.cursor);
                                if (armorList == null)
                                {
                                    currentScene =
                            new TextLabel("无装备描述", 90, 65, smallFont.getHeight(), 1, smallFont);
                                }
                                else
                                {
                                    String label =
                            itemDescriptions[armorList[equipMenu.cursor]];
                    currentScene =
                            new TextLabel(label, 90, 65, smallFont.getHeight(), 1, smallFont);
                                }
                            }
                    }
                        else
                        {

                        // In the slot list, cancel opens the armor list for the selected slot.
                        if (!equipArmorMode) {
                            this.armorList = findArmorIndexes(equipMenu.cursor);
                            if (armorList != null) {
                                                String[] subOptions = new String[armorList.length + 1];
                                                for (int i = 0; i < subOptions.length - 1; i++) {
                                                    if (i == 0)
                                                        subOptions[0] = "卸下装备";
                                                    subOptions[i + 1] =
                                itemNames[armorList[i]] + "*" +
                                                            armLevel[armorList[i]];
                                                }
                                                equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                                                equipArmorMode = true;
                                            }
                                            else {
                                                String[] subOptions = new String[1];


                                    subOptions[0] = "卸下装备";
                                                equipArmorMode = true;
                                    equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                                }

                        }
                        else {
                                equipArmorMode = false;
                                            // Panel entry 0 is always the unequip option, so panel
                                            // cursor n refers to armorList[n - 1].
                                            if (equipPanel.cursor == 0)
                                            {

                                                if (equipTable[dirFacing][equipMenu.cursor] != -1)
                                                {
                                                    // The bonus is removed while the slot still holds
                                                    // the item id. Clearing the slot first would lose
                                                    // which bonus to take off.
                                                    applyItemBonus(dirFacing, equipTable[dirFacing][equipMenu.cursor], -1);
                                        equipTable[dirFacing][equipMenu.cursor] = -1;
                                                }
                                                else
                                                {
                                                    messageBox.show("无装备可卸下", 0, true, false);
                                                }
                                            }
                                            else {

                                                // The item's requirement, parameter 6, is compared
                                                // with column 8 of the hero's stats. The message
                                                // shown on failure reports an insufficient level,
                                                // and nothing changes in that case.
                                                if (heroStats[dirFacing][8] >= getArmParam(armorList[equipPanel.cursor - 1], 6))
                                                {
                                                    // The old item's bonus is removed before the slot is
                                                    // overwritten. Doing it after would remove the new
                                                    // item's bonus instead.
                                                    applyItemBonus(dirFacing, equipTable[dirFacing][equipMenu.cursor], -1);
                                equipTable[dirFacing][equipMenu.cursor] = armorList[equipPanel.cursor - 1];
                                                    applyItemBonus(dirFacing, armorList[equipPanel.cursor - 1], 1);
                                                }
                                                else
                                                {
                                                    messageBox.show("等级不足无法装备", 0, true, false);
                                                }
                                            }

                                            // The slot list is rebuilt after the change so it
                                            // shows the new item names. The cursor is restored so
                                            // the same slot stays selected.
                                            String[] options = new String[5];
                                     for (int i = 0; i < 5; i++)
                                     {
                                         if (equipTable[dirFacing][i] == -1)
                                             options[i] = "没有装备";
                                         else
                                             options[i] =
                                itemNames[equipTable[dirFacing][i]];
                                     }
                                     int width =
                                 smallFont.stringWidth("四个字的") > 70 ?
                                             smallFont.stringWidth("四个字的") : 70;
                                     int cursor =
                                     equipMenu.cursor;
                                     equipMenu.setup(null, options, 150, this.panelTop + 111, 5, 1, width, 0);
                                     equipMenu.cursor = cursor;

                                            this.armorList = findArmorIndexes(equipMenu.cursor);
                                            if (armorList != null)
                                            {
                                                String[] subOptions = new String[armorList.length + 1];
                                                for (int i = 0; i < subOptions.length - 1; i++)
                                                {
                                                    if (i == 0)
                                                        subOptions[0] = "卸下装备";
                                                    subOptions[i + 1] =
                                itemNames[armorList[i]] + "*" +
                                                            armLevel[armorList[i]];
                                                }
                                                equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                                    equipArmorMode = true;
                                            }
                                            else
                                            {
                                                String[] subOptions = new String[1];


                                    subOptions[0] = "卸下装备";
                                    equipArmorMode = true;
                                    equipPanel.setup(null, subOptions, 24, this.panelTop + 22, 4, 1, 75, 2);
                                            }
                        }


                            }
                    break;
                    case 2:
                        usableItems = findAvailableUnits();
                        if (usableItems != null)
                        {
                            byte code = usableItems[equipPanel.cursor];
                            // Items whose parameter 2 is 9 can only be used on the first hero. The
                            // break leaves the tab-2 case without using the item.
                            if (getArmParam(code, 2) == 9 && dirFacing != 0)
                            {
                                messageBox.show("无法使用", 0, true, false);
                    break;
                            }
                            // Only item codes below 61 can be used from this tab; higher codes
                            // show the "cannot use" message.
                            if (code < 61)
                            {
                                if (getArmParam(code, 2) == 5 || getArmParam(code, 2) == 7)
                                {
                                    for (int idx = 0; idx < heroes.size(); idx++)
                                        useItem(dirFacing, code);
                                }
                                else
                                {
                                    useItem(dirFacing, code);
                                }
                                messageBox.show(new StringBuffer().append("使用了").append(itemNames[code]).toString(), 0, true, false);
                                buildInfoPanel();
                            }
                            else
                            {
                                messageBox.show("无法使用", 0, true, false);
                            }
                    }
                    break;
                    case 5:
                        switch (equipPanel.cursor)
                        {
                            case 0:

                        releaseImages();
                        animating = false;

                        screenState = 18;

                        // This is the same start-time/elapsed swap used when OK leaves the tab
                        // bar, so each switch into or out of screen 18 flips every effect timer
                        // exactly once.
                        for (int idx = 0; idx < activeEffects.size(); idx++) {
                            Hero hero = (Hero)activeEffects.elementAt(idx);
                                hero.timerStart = System.currentTimeMillis() - hero.timerStart;
                        }
                        break;
                    case 1:
                        animating = false;
                        openPropMenu();
                        animFrame2 = 0;
                    break;
                    case 2:
                        animating = false;
                        openItemMenu();
                                animFrame2 = 0;
                        // This flips the effect timers as well. Any new path into or out of this
                        // screen must flip them exactly once, or the timers gain or lose the time
                        // spent here.
                        for (int idx = 0; idx < activeEffects.size(); idx++) {
                            Hero hero = (Hero)activeEffects.elementAt(idx);
                            hero.timerStart = System.currentTimeMillis() - hero.timerStart;
                        }
                            break;
                            case 3:
                                openSoundMenu();
                                break;
                            case 4:
                                // Reading state is reset before switching to screen 3 so the text
                                // starts from the top.
                                this.menuItems = wrapText(storyTexts[0], 240 - cursor);
                        scrollOffset = 0;
                        isPaused = false;
                        charIndex = 0;
                                screenState = 3;
                                menuOpen = false;
                                break;
                            case 5:

                        animating = false;
                        // -1 is also the value screenState starts with.
                        screenState = -1;
                                animFrame2 = 0;

                                DrawUtil.reset();
                        clearGame(0);
                    break;
                        }
                    break;
                }
            }
        }
    }




    // Removes the stat modifiers of the old mode, then applies those of the new one.
    public static void applyStatChange(int from, int to) {
        // Equal modes return before any scaling, so nothing is multiplied and nothing is lost to
        // rounding.
        if (from == to)
            return;
        // The old mode's modifiers are undone before the new mode's are applied. Each case here is
        // the exact inverse of the matching case below, so keep the two switches in step when
        // changing either one.
        switch (from)
        {
            case 2:

                // All three rows are scaled whatever the party size. Columns 0 and 6 always move
                // together, and so do columns 1 and 7.
                for (int idx = 0; idx < 3; idx++) {
                    // Integer division makes a round trip lossy: 105 * 110 / 100 = 115, and 115 *
                    // 100 / 110 = 104. Repeated mode changes can therefore drift stats downward by
                    // one point at a time.
                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;

                    heroStats[idx][1] = heroStats[idx][1] * 110 / 100;
                    heroStats[idx][7] = heroStats[idx][7] * 110 / 100;

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;

                    heroStats[idx][3] = heroStats[idx][3] * 100 / 110;

                }

            break;
            case 3:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;

                    heroStats[idx][1] = heroStats[idx][1] * 110 / 100;
                    heroStats[idx][7] = heroStats[idx][7] * 110 / 100;

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;


                }
            break;
            case 4:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;

                    heroStats[idx][3] = heroStats[idx][3] * 110 / 100;
                }

            break;
            case 5:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;
                }


            break;
            case 6:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;

                    heroStats[idx][1] = heroStats[idx][1] * 110 / 100;
                    heroStats[idx][7] = heroStats[idx][7] * 110 / 100;

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;

                    heroStats[idx][3] = heroStats[idx][3] * 110 / 100;
                }

            break;
            case 7:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;

                    heroStats[idx][1] = heroStats[idx][1] * 100 / 110;
                    heroStats[idx][7] = heroStats[idx][7] * 100 / 110;

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;

                    heroStats[idx][3] = heroStats[idx][3] * 100 / 110;
                }

        }

    // Modes 0, 1 and any value above 7 have no case here and leave the stats as they are.
    switch (to)
        {
            case 2:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;

                    heroStats[idx][1] = heroStats[idx][1] * 100 / 110;
                    heroStats[idx][7] = heroStats[idx][7] * 100 / 110;

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;

                    heroStats[idx][3] = heroStats[idx][3] * 110 / 100;

                }

            break;
            case 3:

                for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;

                    heroStats[idx][1] = heroStats[idx][1] * 100 / 110;
                    heroStats[idx][7] = heroStats[idx][7] * 100 / 110;

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;


                }
            break;
            case 4:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;

                    heroStats[idx][3] = heroStats[idx][3] * 100 / 110;
                }

            break;
            case 5:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;
                }


            break;
            case 6:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 100 / 110;
                    heroStats[idx][6] = heroStats[idx][6] * 100 / 110;

                    heroStats[idx][1] = heroStats[idx][1] * 100 / 110;
                    heroStats[idx][7] = heroStats[idx][7] * 100 / 110;

                    heroStats[idx][2] = heroStats[idx][2] * 100 / 110;

                    heroStats[idx][3] = heroStats[idx][3] * 100 / 110;
                }

            break;
            case 7:

            for (int idx = 0; idx < 3; idx++) {

                    heroStats[idx][0] = heroStats[idx][0] * 110 / 100;
                    heroStats[idx][6] = heroStats[idx][6] * 110 / 100;

                    heroStats[idx][1] = heroStats[idx][1] * 110 / 100;
                    heroStats[idx][7] = heroStats[idx][7] * 110 / 100;

                    heroStats[idx][2] = heroStats[idx][2] * 110 / 100;

                    heroStats[idx][3] = heroStats[idx][3] * 110 / 100;
                }

        }
    }

    /**
     * Picks a random tip and rebuilds mapLoader to show it. frameCount keeps the chosen index.
     */
    public static void pickRandomTip() {
        // The remainder is taken before Math.abs, so the value lies in -(length-1)..(length-1).
        // The result is therefore always a valid index, and the Integer.MIN_VALUE case of Math.abs
        // cannot occur.
        frameCount = Math.abs(random.nextInt() % tips.length);
        mapLoader = null;
        mapLoader = new TextLabel(tips[frameCount],
                   210, 80, smallFont.getHeight(), 1, smallFont);
    }

    /**
     * Returns false as soon as any blocking entity overlaps the given entity's body at its current
     * position.
     */
    public boolean canPlaceEntity(Hero entity) {
        for (int i = 0; i < entities.size(); i++) {
            Hero other = (Hero)entities.elementAt(i);
            if (!other.equals(entity)) {

        // Other kind-0 entities apart from heroActor, and kinds 4, 5 and 7, never block placement.
        // The entity itself is skipped through equals.
        if ((other.kind == 0 && !other.equals(heroActor)) ||
                    other.kind == 4
                    || other.kind == 5
                    || other.kind == 7) continue;

                if (other.overlaps(entity.x, entity.y, entity.body.width, entity.body.height)) return false;
            }
        }
        return true;
    }

    public void openInventory() {
        selectSmsItem(20);
    }

    public void openStatusPage() {
        selectSmsItem(21);
    }

    /**
     * Grants one item picked from arr, 10000 gold and ten of a random prop, and stores the summary
     * text in footerText.
     */
    public void grantGiftPack() {
        StringBuffer sb = new StringBuffer();
        int[] arr = { 4, 9, 14, 19, 24, 30, 36 };

        int idx = DrawUtil.randomInt(1, 5) - 1;
        itemCounts2[arr[idx]] += 1;
        sb.append("您已成功荣获大礼包，");
        sb.append(new StringBuffer().append("恭喜您获得").append(itemNames[arr[idx]]).append("极品装备一件，").toString());
        messageBox.addGold(10000, false);

        // A negative result means no prop was picked, so item 47 is granted instead.
        int res = audioPlayer.pickRandomProp();
        if (res >= 0) {
            // The 10 is added only while the count is under 99.
            if (itemCounts2[res] < 99)
                itemCounts2[res] += 10;
            sb.append(new StringBuffer().append(itemNames[res]).append("10个，").toString());
            System.out.println("dev_hhhhhhhhhhhhhhhh");
        } else {
            itemCounts2[47] += 10;
            sb.append(new StringBuffer().append(itemNames[47]).append("10个，").toString());
        }
        sb.append("金币10000。");

        this.footerText = sb.toString();
    }

    public void loadPortInfo() {
        String str = readResourceText("/yicha.txt");
        // The resource must hold "deviceId|appKey". With no '|', indexOf returns -1 and
        // substring(0, -1) throws. An empty or missing file yields "" and fails in the same way.
        int i = str.indexOf("|");
        // Only the first '|' splits the text, so any later '|' characters stay in appKey.
        this.appKey = str.substring(i + 1);
        this.deviceId = str.substring(0, i);
        System.out.println(new StringBuffer().append("dev_strPort").append(this.appKey).toString());
        System.out.println(new StringBuffer().append("dev_strDictate").append(this.deviceId).toString());
    }

    /**
     * Loads the description text; it is empty if the resource is missing.
     */
    public void loadDescText() {
        this.descText = readResourceText("/yichaTip.txt");
        System.out.println(new StringBuffer().append("dev_YCSMSDesc").append(this.descText).toString());
    }

    // Reads a UTF-8 resource as one line, dropping CR and LF bytes; empty if missing.
    public String readResourceText(String name) {
        String content = "";
        InputStream is = getClass().getResourceAsStream(name);
        if (is != null) {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            try {
                int len;
                // Bytes are read one at a time and CR/LF bytes are dropped before decoding. In
                // UTF-8 every byte of a multi-byte character is 0x80 or above, so removing 0x0D
                // and 0x0A never splits a character.
                while ((len = is.read()) != -1) {
                    char ch = (char)len;
                    if ((ch != '\r') && (ch != '\n')) {
                        bas.write(len);
                    }
                }
                byte[] bts = bas.toByteArray();

                content = new String(bts, "UTF-8");

                is.close();
                bas.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

}
