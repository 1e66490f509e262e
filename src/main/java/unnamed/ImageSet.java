package unnamed;

/**
 * The buy/sell shop. A script opens it with open(category, stock): screen 109 shows the mode
 * list (buy or sell); onMenuAction sets tradeMode and calls showGoods(), which fills
 * GameCanvas.armType (item ids) and GameCanvas.armValue (prices) and shows the goods list on
 * screen 112; onMenuAction then buys or sells armType[selectedGoods]. Category 0 is equipment
 * (item kind, column 2, from -1 to 3), category 1 is usable items (kind above 3). The price of
 * an item is column 5 of /item.tbd; selling pays the same price.
 */
public class ImageSet {

    GameCanvas game;

    /** Screen 109: buy or sell. */
    SelectionList modeMenu;
    /** Screen 112: the goods, one row per entry of armType / armValue. */
    SelectionList goodsMenu;
    /** Screen 111. Nothing in the game builds it; it stays null. */
    SelectionList subMenu;

    /** 0 buy, 1 sell. */
    int tradeMode;
    /** Index into armType / armValue of the goods picked last. */
    int selectedGoods;
    /** 0 equipment, 1 items. */
    int goodsCategory;

    /** Item ids this shop sells, or null for every item of the category. */
    private int[] stock;

    ImageSet(GameCanvas game) {
        this.game = game;
    }

    /**
     * Opens the shop of a category on screen 109. stock lists the item ids for sale; null sells
     * every equipment piece (category 0) or the shop items the new game collected in
     * GameCanvas.availableKeys (category 1).
     */
    void open(int category, int[] stock) {
        goodsCategory = category;
        this.stock = stock;
        tradeMode = 0;
        goodsMenu = null;
        subMenu = null;
        modeMenu = new SelectionList(null, category == 0 ? GameCanvas.EQUIP_SHOP_MENU : GameCanvas.ITEM_SHOP_MENU,
                0, 0, 2, 1, 80);
        modeMenu.hasBackground = true;
        modeMenu.centerX();
        modeMenu.centerY();
        modeMenu.activate();
        GameCanvas.screenState = 109;
    }

    /**
     * Fills armType / armValue for tradeMode and goodsCategory and shows them on screen 112.
     * Buying lists the shop's stock; selling lists what the party owns and does not wear.
     * With nothing to sell the shop stays on screen 109 and says so.
     */
    void showGoods() {
        int count = 0;
        String[] labels = new String[GameCanvas.armType.length];
        if (tradeMode == 0) {
            int[] ids = stock;
            if (ids == null) {
                if (goodsCategory == 1) {
                    ids = GameCanvas.availableKeys;
                } else {
                    ids = new int[GameCanvas.armData.length];
                    int n = 0;
                    for (int i = 0; i < GameCanvas.armData.length; i++) {
                        if (isCategory(i)) {
                            ids[n++] = i;
                        }
                    }
                    int[] all = new int[n];
                    System.arraycopy(ids, 0, all, 0, n);
                    ids = all;
                }
            }
            for (int i = 0; ids != null && i < ids.length; i++) {
                int id = ids[i];
                GameCanvas.armType[count] = (byte) id;
                GameCanvas.armValue[count] = GameCanvas.armData[id][5];
                labels[count] = GameCanvas.itemNames[id] + "  " + GameCanvas.armData[id][5] + "金";
                count++;
            }
        } else {
            game.computeAvailableCounts();
            for (int id = 0; id < GameCanvas.armData.length; id++) {
                // Equipment counts what is not worn (armLevel); items count what is held.
                int held = goodsCategory == 0 ? GameCanvas.armLevel[id] : GameCanvas.itemCounts2[id];
                if (isCategory(id) && held > 0) {
                    GameCanvas.armType[count] = (byte) id;
                    GameCanvas.armValue[count] = GameCanvas.armData[id][5];
                    labels[count] = GameCanvas.itemNames[id] + "*" + held + "  " + GameCanvas.armData[id][5] + "金";
                    count++;
                }
            }
        }
        if (count == 0) {
            goodsMenu = null;
            GameCanvas.screenState = 109;
            game.messageBox.showMessage(tradeMode == 0 ? "没有可以购买的物品" : "没有可以卖出的物品", 0, true, false);
            return;
        }
        String[] items = new String[count];
        System.arraycopy(labels, 0, items, 0, count);
        goodsMenu = new SelectionList(null, items, 0, 30, count < 8 ? count : 8, 1, 180);
        goodsMenu.hasBackground = true;
        goodsMenu.centerX();
        goodsMenu.activate();
        GameCanvas.screenState = 112;
    }

    /** Whether item row id belongs to goodsCategory: equipment has kind -1..3, items kind > 3. */
    private boolean isCategory(int id) {
        int kind = GameCanvas.armData[id][2];
        if (goodsCategory == 0) {
            return kind >= -1 && kind <= 3;
        }
        return kind > 3;
    }
}
