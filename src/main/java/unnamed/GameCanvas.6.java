package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable
{
    boolean paused = false;
    boolean busy = false;
    static byte nextState;
    public static byte screenState = -1;
    static byte gameMode = 0;
    public static final Font largeFont = Font.getFont(0, 0, 16);
    Army currentScene;
    Thread gameThread;
    byte[] equipSlots =
                        {-1, -1, -1, -1, -1};
    static byte currentTab;
    byte animFrame;
    public static int comboCount;
    static int panelX;
    static int downKeyCode;
    static int timer;
    static int checkValue = -1996496005;
    static int baseValue = 50;
    int cursor;
    int charIndex2;
    int cursorPos;
    int bonusCounter;
    static boolean gameOver;
    boolean showDetail;
    String currentTitle;
    String currentMap;
    static String[] propNames = new String[3];
    static String[] saveLabels = new String[]
                                 {"存档一：", "存档二：","存档三："};
    int coinBonus;
    int helpOffset;
    static short[][] armData;
    static Hero heroActor;
    static Vector heroes = new Vector(3);
    static String[] itemNames;
    static int[][] heroStats = new int[3][9];
    int coins;
    byte dirFacing;
    byte animFrame2;
    static byte[][] equipTable = new byte[3][6];
    byte[] armorList;
    byte[] itemTypes;
    byte itemIndex;
    static byte[] usableItems;
    static int[] itemCounts2;
    static int[] armLevel;
    static int[] elementMatrix = new int[18];
    static byte[] armType;
    static int[] armValue;
    SelectionList buttonMenu;
    SelectionList shopMenu;
    SelectionList helpPanel;
    SelectionList confirmMenu;
    SelectionList composeMenu;
    SelectionList itemMenu;
    SelectionList confirmMenu2;
    SelectionList endPanel;
    SelectionList dialogMenu;

    MessageBox messageBox;
    GameScene audioPlayer;
    ImageSet inputHandler;

    Image[] classIcons;
    Image[] digitImages;
    Image digitImage;
    Image enemyImage;
    Image bossImage;
    Image petImage;
    Image sparkImage;
    Image armorImage;
    Image bulletImage;
    Image arrowImage2;
    Image iconImage;
    Image backgroundTile;
    Image backImage;
    static int fadeLevel = 0;
    static int panelTop = 65;
    boolean busyFlag;
    boolean equipArmorMode;
    SelectionList equipPanel;
    SelectionList equipMenu;
    public static Image cursorImage;
    void onMenuAction(Object obj, int event, int value)
    {
        switch (event)
        {
            case 0:
                if ((SelectionList)obj == inputHandler.modeMenu)
                { // 选择类型（购买，出售）
                    inputHandler.tradeMode = value;
                    inputHandler.showGoods();
                }
                else if ((SelectionList)obj == inputHandler.goodsMenu)
                { // 购买菜单（物品单选择）
                    inputHandler.selectedGoods = inputHandler.goodsMenu.getSelectedIndex();
                    inputHandler.subMenu = null;
                    screenState = 112;
                    if (inputHandler.tradeMode == 0) //买
                    {
                        // A purchase needs coins at least equal to the price. Caps: category 0
                        // items of type 9 stop once more than 2 are held, so at most 3 are
                        // reached; category 1 items stop once more than 99 are held.
                        if (coins - armValue[inputHandler.selectedGoods] < 0)
                            messageBox.showMessage("真遗憾，钱不够！", 0, true, false);
                        else if (!(inputHandler.goodsCategory == 0 && getArmParam(armType[inputHandler.selectedGoods], 2)==9 && itemCounts2[armType[inputHandler.selectedGoods]] > 2) && !(inputHandler.goodsCategory == 1 && itemCounts2[armType[inputHandler.selectedGoods]] > 99))
                        {
                            messageBox.addCoins(-armValue[inputHandler.selectedGoods], false);
                            messageBox.addItem(armType[inputHandler.selectedGoods], 1, false);
                            messageBox.showMessage("购买成功！", 0, true, false);
                        }
                        else
                            messageBox.showMessage("数量已满！", 0, true, false);
                    }
                    else
                    { //卖
                        // Selling pays the full listed price.
                        messageBox.addCoins(armValue[inputHandler.selectedGoods], false);
                        itemCounts2[armType[inputHandler.selectedGoods]]--;
                        messageBox.showMessage("卖出成功！", 0, true, false);
                    }
                }
                else if ((SelectionList)obj == confirmMenu)
                { // 存档选择确认后
                    // Only a slot with data is loaded; images and resources are released before
                    // restart.
                    if (hasSave(value)) {
                        releaseImages();
                        confirmMenu = null;
						releaseResources();
                        restart(true, value);
                    }
                }
                else if ((SelectionList)obj == helpPanel)// value: 现在使用的存档号
                {
                    saveGame(value);
                    releaseImages();
                }

                else if ((SelectionList)obj == buttonMenu)
                {
                    int optionIndex = buttonMenu.getSelectedIndex();
                    buttonMenu = null;
                    screenState = 18;
                    // The chosen option is persisted before the text is shown.
                    MessageBox.saveInt("optionIndex", optionIndex);
                    messageBox.showText(currentTitle);
                }
                else if ((SelectionList)obj == itemMenu)
                {
                    openItemOptions();
                }
                else if ((SelectionList)obj == composeMenu)
                { // 合成一砂
                    int itemIndex = itemMenu.getSelectedIndex();
                    switch (composeMenu.getSelectedIndex())
                    {
                        case 0:
                            combineItems(itemIndex);
                            break;
                        case 1:
                            messageBox.showMessage(GameCanvas.
                                         elementNames[itemIndex] + ":" +
                                         GameCanvas.elementDescriptions[
                                         itemIndex], 0, true,
                                         false);
                            break;
                        case 2:
                            composeMenu = null;
                            itemMenu.refresh();
                            // Back to the item list, state 103.
                            screenState = 103;
                    }
                }
                else if ((SelectionList)obj == audioPlayer.optionMenu)
                {
                    audioPlayer.onOptionSelected(value);
                }
                else if ((SelectionList)obj == dialogMenu)
                {
                    int heroIndex = getHero(dirFacing).id;
                    dialogMenu=null;
                    screenState = 7;
                    switch (value)
                    {
                        case 0: //装备选项
                            if (currentTab == 1)
                            {
                               // Equipping needs stat 8 of the hero to reach param 6 of the armor.
                               if(heroStats[heroIndex][8] >=getArmParam(armorList[itemIndex],6))
                               {
                                    // The old item's bonus is removed before the slot is
                                    // overwritten, then the new one is applied; reversing this
                                    // order would strip the new item's bonus instead.
                                    applyItemBonus(heroIndex,
                                            equipTable[heroIndex][
                                            animFrame2], -1); //脱掉
                                    equipTable[heroIndex][animFrame2] = armorList[itemIndex];
                                    applyItemBonus(heroIndex,equipTable[heroIndex][animFrame2], 1); //装备
                                }
                                else
                                {
                                    messageBox.showMessage("等级不足无法装备",0,true,false);
                                }
                                armorList = null;
                            }
                            else if (currentTab == 2) {
                                onExit(heroIndex);
                                itemTypes = null;
                            }
                            itemIndex = 0;
                            showDetail = false;
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                }
        }
    }

    /**
     * Returns to the screen held in nextState and refreshes the list that screen shows. States 6
     * and 9 instead close their panel and go to 18 and 7.
     */
    void resetState()
    {

        if (audioPlayer.magicMenu != null)
        {
            audioPlayer.magicMenu.refresh();
            audioPlayer.magicMenu.enabled = true;
        }
        shopMenu = null;
        bonusCounter = 0;
        if (!gameOver)
        {
            messageBox.setMode(3);
        }
        DrawUtil.collectGarbage();
        if (nextState == 112)
        {
            // In buy mode the goods list is only refreshed; in sell mode it is discarded and
            // rebuilt from the current counts.
            if (inputHandler.tradeMode == 0)
            {
                screenState = 112;
                inputHandler.goodsMenu.refresh();
            }
            else
            {
                inputHandler.goodsMenu = null;
                screenState = 109;
                inputHandler.showGoods();
            }
        }
        else
        {
            if (nextState == 6)
            {
                helpPanel = null;
                screenState = 18;
            }
            else if (nextState == 9)
            {
                dialogMenu = null;
                screenState = 7;
            }
            else
            {
                screenState = nextState;
                if (cursorImage != null) {
                    cursorImage = null;
                }
                
                if (nextState == 115)
                {
                    confirmMenu2.refresh();
                }
                if (nextState == 125)
                {
                    endPanel.refresh();
                }
                if (nextState == 111)
                {
                    inputHandler.subMenu.refresh();
                }
                if (nextState == 102)
                {
                    composeMenu.refresh();
                }
                if (nextState == 103)
                {
                    itemMenu.refresh();
                }
                if (nextState == 7 &&
                         currentTab == 1)
                {
                    if (!equipArmorMode)
                    {
                        armorList = findArmorIndexes(equipMenu.currentRow);
                        if (armorList != null)
                        {
                            // Entry 0 is always the unequip option, followed by one
                            // "name*available" entry per armor. Example: two armors give three
                            // entries.
                            String[] items = new String[armorList.length + 1];
                            for (int i = 0; i < items.length - 1; i++)
                            {
                                if (i == 0)
                                    items[0] = "卸下装备";
                                items[i + 1] = itemNames[armorList[i]] + "*" +
                                    armLevel[armorList[i]];
                            }
                            equipPanel.setup(null,items,
                                             24,
                                             panelTop + 22, 4, 1, 75, 2);
                            equipArmorMode = true;
                        }
                        else
                        {
                            // With no armor to offer, only the unequip option is listed.
                            String[] items = new String[1];

                            items[0] = "卸下装备";
                            equipArmorMode = true;
                            equipPanel.setup(null,items,
                                             24,
                                             panelTop + 22, 4, 1, 75, 2);
                        }
                    }
                    equipArmorMode = false;
                    equipMenu.refresh();
                }
                else if (nextState == 7)
                {
                    buildInfoPanel();
                }
            }

        }

    }



    /**
     * Reads the display name of one save slot into propNames[slot]; slot must be 0 to 2 to index
     * saveLabels. Any exception is swallowed, so a failed read leaves propNames[slot] as it was.
     */
    private void loadSaveSlot(int slot)
    {
        try
        {
            // Opened with create set to true, so a slot that has never been saved yields an empty
            // store and the "no save" label.
            RecordStore store = RecordStore.openRecordStore("knight" + slot, true);
            if (store.getNumRecords() <= 0)
            {
                propNames[slot] = saveLabels[slot] + " " + "没有存档";
                store.closeRecordStore();
            }
            else
            {
                // 只取存档名称，其余数据依次跳过
                byte[] record = store.getRecord(1);
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(stream);
                // Every read below only advances the stream; count, order and width of each field
                // must match the stored record exactly, or currentMap is read from the wrong
                // bytes.
                short readShort = dataStream.readShort();
                for (int k = 0; k < readShort; k++) {
                    dataStream.readInt();
                }
                dataStream.readShort();
                dataStream.readShort();
                dataStream.readShort();
                dataStream.readShort();
                dataStream.readByte();
                dataStream.readByte();
                dataStream.readUTF();
                dataStream.readUTF();
                dataStream.readInt();
                // The skip length follows the current array sizes (itemCounts2, heroStats,
                // GameScene.magicCount), so changing any of them changes how older records are
                // parsed.
                for (int k = 0; k < itemCounts2.length; k++)
                {
                    dataStream.readInt();
                }
                for (int hero = 0; hero < 3; hero++)
                {
                    for (int slotIndex = 0; slotIndex < 6; slotIndex++)
                    {
                        dataStream.readByte();
                    }
                    for (int item = 0; item < GameScene.magicCount; item++)
                    {
                        dataStream.readByte();
                        dataStream.readBoolean();
                    }
                    dataStream.readByte();
                    for (int stat = 0; stat < heroStats[hero].length; stat++)
                    {
                        dataStream.readInt();
                    }
                    dataStream.readLong();
                    dataStream.readLong();
                    for (int stat = 0; stat < 9; stat++)
                    {
                        dataStream.readShort();
                    }
                }
                int entryCount = dataStream.readInt();
                for (int k = 1; k < entryCount; k++)
                {
                    dataStream.readUTF();
                    dataStream.readInt();
                }
                dataStream.readInt();
                dataStream.readInt();
                // The one field kept for the label; helpOffset is also set as a side effect of
                // loading a slot's name.
                currentMap = dataStream.readUTF();

                propNames[slot] = saveLabels[slot] + "  " + currentMap;

                helpOffset = dataStream.readInt();
                dataStream.readByte();
                dataStream.readBoolean();
                dataStream.readBoolean();
                dataStream.readBoolean();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readBoolean();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.readInt();
                dataStream.close();
                store.closeRecordStore();
                stream.close();
                dataStream.close();
                record = null;
                stream = null;
                dataStream = null;
                DrawUtil.collectGarbage();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * index must be below heroes.size().
     */
    Hero getHero(int index)
    {
        return ( (Hero) heroes.elementAt(index));
    }




   /**
    * Cost depends on tier (index % 3) and on the index band: below 12, 12 to 15, then 16 and up.
    * Example: index 13 is group 4, tier 1, so it costs 500 of itemCounts2[52].
    */
   void combineItems(int index)
   {
       int group = index / 3;
       int tier = index % 3;
       int cost = 0;
       switch (tier) {
           case 0:
               if(index<12) cost=100;
               else if(index<16) cost=230;
               else cost=300;
               break;
           case 1:
               if(index<12) cost=320;
               else if(index<16) cost=500;
               else cost=700;
               break;
           case 2:
               if(index<12) cost=600;
               else if(index<16) cost=1000;
               else cost=1200;
       }

       // Shards for group g are counted at itemCounts2[48 + g].
       if(itemCounts2[48 + group] >= cost)
       {
           if(tier == 0)
           {
               itemCounts2[48 + group] -= cost;
               messageBox.showMessage("合成了一枚" + GameCanvas.elementNames[index],
                            0, true, false);

           }
           else if (elementMatrix[index - 1] > 0)
           {
               itemCounts2[48 + group] -= cost;
               messageBox.showMessage("合成了一枚" + GameCanvas.elementNames[index],
                            0, true, false);
           }
           else
               messageBox.showMessage(
                       "合成" + GameCanvas.elementNames[index] + "需要消耗一枚" +
                       GameCanvas.elementNames[index - 1], 0, true,
                       false);

       }
       else
           messageBox.showMessage(shardNames[group] + "数量不足！", 0,true, false);
   }



    /**
     * Left and right wrap around the party. Example: with 3 heroes, left from 0 selects 2.
     */
    void handleKeys2()
    {
        if (isLeftHeld())
        {
            dirFacing--;
            if (dirFacing < 0)
            {
                dirFacing = (byte) (heroes.size() - 1);
            }
            audioPlayer.selectHero(dirFacing);
        }
        else if (isRightHeld())
        {
            dirFacing++;
            if (dirFacing >= heroes.size())
            {
                dirFacing = 0;
            }
            audioPlayer.selectHero(dirFacing);
        }
        if (audioPlayer.magicMenu != null)
        {
            audioPlayer.magicMenu.update();

            // Closing the magic menu reloads the UI images and resets selection to the first hero.
            if (isOkHeld())
            {
                releaseImages();
                dirFacing = 0;
                audioPlayer.magicMenu = null;
                DrawUtil.collectGarbage();
                loadImages3();

            }
            else if (audioPlayer.magicMenu.enabled && isCancelHeld())
            {
                // The selected magic comes from the current hero's list at the menu row. Param 1
                // of 0 casts at once; otherwise only its message is shown.
                audioPlayer.selectedMagic = audioPlayer.heroMagic[ ((Hero) heroes.elementAt(dirFacing)).
                    id][audioPlayer.magicMenu.getSelectedIndex()];
                if (GameScene.getMagicParam(audioPlayer.selectedMagic, 1) == 0)
                {
                    audioPlayer.castMagic(audioPlayer.selectedMagic);
                }
                else
                {
                    String message = MagicData.messages[audioPlayer.selectedMagic];

                    messageBox.showMessage(message, 0, true, false);
                }
            }
        }
    }

    // 道具里面选择英雄
    void handleSelect()
    {
        // Unlike the magic screen, selection here stops at the ends instead of wrapping.
        if (isLeftHeld())
        {
            if (dirFacing > 0)
                dirFacing--;
        }
        else if (isRightHeld())
        {
            if (dirFacing < heroes.size() - 1)
                dirFacing++;
        }
        else if (isCancelHeld())// 对选中的英雄使用道具
        {
            // animFrame2 indexes usableItems, so it must stay below that array's length.
            byte itemId = usableItems[animFrame2];
            useItem(getHero(dirFacing).id, itemId);
        }
        else if (isOkHeld())
        {
            screenState = 7;
        }
    }



    // 使用道具
    void useItem(int heroIndex, int itemId)
    {
        // Types 4 and 5 add the flat amounts from params 7 and 8 to stats 0 and 1.
        if (getArmParam(itemId, 2) == 4 || getArmParam(itemId, 2) == 5)
        {
            heroStats[heroIndex][0] += getArmParam(itemId, 7);
            heroStats[heroIndex][1] += getArmParam(itemId, 8);
        }
        // Types 6 and 7 add a percentage of the maxima in stats 6 and 7. Example: param 7 of 30
        // with stat 6 at 200 adds 60; integer division rounds down.
        if (getArmParam(itemId, 2) == 6 || getArmParam(itemId, 2) == 7)
        {
            heroStats[heroIndex][0] +=
                getArmParam(itemId, 7) *
                heroStats[heroIndex][6] / 100;
            heroStats[heroIndex][1] +=
                getArmParam(itemId, 8) *
                heroStats[heroIndex][7] / 100;
        }
        // Stats 0 and 1 are capped at their maxima in stats 6 and 7.
        if (heroStats[heroIndex][0] > heroStats[heroIndex][6])
            heroStats[heroIndex][0] = heroStats[heroIndex][6];
        if (heroStats[heroIndex][1] > heroStats[heroIndex][7])
            heroStats[heroIndex][1] = heroStats[heroIndex][7];

        if (!gameOver)
        {
            screenState = 7;
        }
        else
        {
            audioPlayer.onItemUsed(heroIndex, itemId);
        }

        if (getArmParam(itemId, 2) == 8)
        {
            heroStats[heroIndex][5] += getArmParam(itemId, 7);
            // Stat 5 is capped at 100.
            if (heroStats[heroIndex][5] > 100)
            {
                heroStats[heroIndex][5] = 100;
            }
        }
        if (getArmParam(itemId, 2) == 9)
        {
            heroActor.target.apply(false,
                                     getArmParam(itemId, 7), true);
        }

        // The count is decremented for every item type; once it reaches zero the usable list is
        // rebuilt and animFrame2 pulled back to its last index so it stays in range. When the
        // rebuilt list is null, animFrame2 is left unchanged.
        itemCounts2[itemId]--;
        if (itemCounts2[itemId] <= 0) {
            usableItems = findAvailableUnits();
            if (usableItems != null &&
                animFrame2 > usableItems.length - 1) {
                animFrame2 = (byte) (usableItems.length - 1);
            }
        }
    }

    /**
     * armLevel becomes the owned count minus copies worn in slots 0 to 4 of each hero; -1 marks an
     * empty slot. Example: owning 2 with one worn leaves 1.
     */
    void computeAvailableCounts()
    {
        System.out.println("dbg_getUnusedArmNum2222222222222");
        for (int i = 0; i < armLevel.length; i++)
        {
            armLevel[i] = itemCounts2[i];
        }
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 5; j++)
            {
                if (equipTable[i][j] >= 0)
                {
                    armLevel[equipTable[i][j]]--;
                }
            }
        }

    }

    /**
     * Counterpart of loadImages3; the list panels are dropped as well, so both are rebuilt on the
     * next load.
     */
    void releaseImages()
    {
        bossImage = null;
        petImage = null;
        sparkImage = null;
        armorImage = null;
        bulletImage = null;
        classIcons = null;
        digitImages = null;
        arrowImage2 = null;
        iconImage = null;
        backgroundTile = null;
        digitImage = null;
        enemyImage = null;
        equipPanel = null;
        equipMenu = null;
        backImage = null;

        DrawUtil.collectGarbage();
    }

    /**
     * Only null fields are loaded, so repeated calls reuse what is already held. Ends by resetting
     * to state 7 with nextState 18 and the first tab.
     */
    void loadImages3()
    {
        if (bossImage == null)
            bossImage = loadImage("ui_02", 4, null);
        if (petImage == null)
            petImage = loadImage("ui_03", 4, null);
        if (sparkImage == null)
            sparkImage = loadImage("ui_01", 4, null);
        if (armorImage == null)
            armorImage = loadImage("ui_04", 4, null);
        if (bulletImage == null)
            bulletImage = loadImage("ui_07", 4, null);
        if (classIcons == null)
        {
            classIcons = new Image[3];
            classIcons[0] = loadImage("name1", 4, null);
            classIcons[1] = loadImage("name2", 4, null);
            classIcons[2] = loadImage("name3", 4, null);
        }
        if (digitImages == null)
        {
            digitImages = new Image[3];
            digitImages[0] = loadImage("ui_head_1", 4, null);
            digitImages[1] = loadImage("ui_head_2", 4, null);
            digitImages[2] = loadImage("ui_head_3", 4, null);
        }
        if (arrowImage2 == null)
            arrowImage2 = loadImage("ui_06", 4, null);
        if (iconImage == null)
            iconImage = loadImage("ui_05", 4, null);
        if (backgroundTile == null)
            backgroundTile = loadImage("ALAPA", 4, null);
        if (digitImage == null)
            digitImage = loadImage("number", 4, null);
        if (enemyImage == null)
            enemyImage = loadImage("number01", 4, null);
        if (equipPanel == null)
        {
            equipPanel = new SelectionList(null,
                null,
                0, 0, 1, 1, 10);
        }
        if (equipMenu == null)
            equipMenu = new SelectionList(null,
                null,
                0, 0, 1, 1, 10);
        if (backImage == null)
        {
            backImage = loadImage("yb", 4, null);
        }

        busyFlag = false;
        fadeLevel = 0;
        nextState = 18;
        screenState = 7;
        currentTab = 0;
    }
}
