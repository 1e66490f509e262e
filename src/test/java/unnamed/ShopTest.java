/*
 * Drives the in-game shops, stone composing and the personality inn through the emulator, one game
 * started once in startGame and shared by every test. Because the tests run in name order, each
 * one starts where the previous one left off: c_ ends on screen 103 with the cursor back on entry
 * 0, which d_ asserts before its first step, and e_ depends on the coins and items left by the
 * earlier tests. The helpers walk the hero into an NPC, press through its dialogue, then read or
 * close the pop-up message whose lines are held in itemNames2.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Issue: shops, composing magic stones, and personality.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    static GameCanvas game;

    @BeforeClass
    public static void startGame() {
        game = Game.toTitle();
        Game.newGame();
    }

    /** Puts the hero two steps up-left of the NPC, the others held still, walks right into it and talks with 5. */
    static void talkTo(int npcId) {
        Game.calm();
        Hero npc = game.messageBox.findByName(Sprite.names[npcId]);
        // The hero is placed two steps plus the NPC's width to the NPC's left and one step above
        // it; with speed 4, width 16 and the NPC at x 100, the hero starts at x 76.
        GameCanvas.heroActor.posX = npc.posX - 2 * GameCanvas.heroActor.speed - npc.sprite.width;
        GameCanvas.heroActor.posY = npc.posY - GameCanvas.heroActor.speed;
        // Stops as soon as the hero is blocked by this named NPC; the cap of 20 presses ends the
        // walk if it never is, and the assertion below then fails on whichever sprite did the
        // blocking, or none.
        for (int i = 0; i < 20 && !(game.blocked && Sprite.names[npcId].equals(game.blockerName)); i++) {
            Game.key(Game.RIGHT);
        }
        assertEquals(Sprite.names[npcId], game.blockerName);
        Game.key(Game.NUM5);
        Game.waitScreen(10);
    }

    /** Presses through the dialogue until the script opens screen (18: hands the map back). */
    static void readDialogue(int screen) {
        long end = System.currentTimeMillis() + 30000;
        // For screen 18 the map screen alone is not enough: it also waits for MessageBox.mode 5.
        // Screen 10 is advanced with FIRE and any other screen is given one frame, and a missing
        // screen fails after 30 seconds instead of hanging.
        while (!(GameCanvas.screenState == screen && (screen != 18 || MessageBox.mode == 5))) {
            assertTrue("screen " + screen, System.currentTimeMillis() < end);
            if (GameCanvas.screenState == 10) {
                Game.key(Game.FIRE);
            } else {
                Game.frames(1);
            }
        }
    }

    /** The pop-up message on screen 11, as one string. */
    static String message() {
        Game.waitScreen(11);
        StringBuffer sb = new StringBuffer();
        // The message lines are joined with nothing between them, so a multi-line pop-up compares
        // as one string.
        for (int i = 0; i < GameCanvas.itemNames2.length; i++) {
            sb.append(GameCanvas.itemNames2[i]);
        }
        return sb.toString();
    }

    /** Closes the pop-up and waits for the screen under it. */
    static void closeMessage(int under) {
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(under);
    }

    @Test
    public void a_smithSellsAndBuysEquipment() {
        talkTo(3);
        readDialogue(101);
        Game.key(Game.FIRE);
        Game.waitScreen(109);
        assertArrayEquals(GameCanvas.EQUIP_SHOP_MENU, game.shop.modeMenu.items);
        Game.key(Game.FIRE);
        Game.waitScreen(112);
        // The goods: item ids and their prices from /item.tbd column 5, gold and the description.
        assertEquals("铁剑  200金", game.shop.goodsMenu.items[0]);
        assertEquals(0, GameCanvas.armType[0]);
        assertEquals(200, GameCanvas.armValue[0]);
        // Coins and count are read before buying so the checks below work whatever the earlier
        // state was: buying takes 200 and adds one, and selling brings both back.
        int coins = game.coins;
        String screen = Game.drawnTexts(-1);
        // drawnTexts(-1) collects every string drawn on screen, and the goods screen must show the
        // coins held and the first item's description.
        assertTrue(screen, screen.indexOf("当前持有" + coins + "金币") >= 0);
        assertTrue(screen, screen.indexOf(GameCanvas.itemDescriptions[0]) >= 0);
        int held = GameCanvas.itemCounts2[0];
        Game.key(Game.FIRE);
        assertEquals("购买成功！", message());
        assertEquals(coins - 200, game.coins);
        assertEquals(held + 1, GameCanvas.itemCounts2[0]);
        closeMessage(112);
        // Sell: the list of what is owned and not worn.
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(109);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(112);
        assertEquals("铁剑*1  200金", game.shop.goodsMenu.items[0]);
        Game.key(Game.FIRE);
        assertEquals("卖出成功！", message());
        assertEquals(coins, game.coins);
        assertEquals(held, GameCanvas.itemCounts2[0]);
        // Nothing is left to sell: the list is rebuilt through 109 and says so.
        closeMessage(11);
        assertEquals("没有可以卖出的物品", message());
        closeMessage(109);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(18);
    }

    @Test
    public void b_grocerSellsItemsWithinGoldAndCap() {
        talkTo(2);
        readDialogue(109);
        assertArrayEquals(GameCanvas.ITEM_SHOP_MENU, game.shop.modeMenu.items);
        Game.key(Game.FIRE);
        Game.waitScreen(112);
        int id = GameCanvas.armType[0];
        int price = GameCanvas.armValue[0];
        // The first ware's id comes from availableKeys and its price from column 5 of armData, so
        // the test follows the table data.
        assertEquals(GameCanvas.availableKeys[0], id);
        assertEquals(GameCanvas.armData[id][5], price);
        int coins = game.coins;
        // One coin short of the price must refuse the sale with neither coins nor count changed.
        game.coins = price - 1;
        Game.key(Game.FIRE);
        assertEquals("真遗憾，钱不够！", message());
        assertEquals(price - 1, game.coins);
        assertEquals(0, GameCanvas.itemCounts2[id]);
        closeMessage(112);
        // The real coins are restored before the cap check, so the later purchase is measured
        // against them.
        game.coins = coins;
        // A count of 100 is refused even though the gold is enough.
        GameCanvas.itemCounts2[id] = 100;
        Game.key(Game.FIRE);
        assertEquals("数量已满！", message());
        assertEquals(coins, game.coins);
        assertEquals(100, GameCanvas.itemCounts2[id]);
        closeMessage(112);
        GameCanvas.itemCounts2[id] = 0;
        Game.key(Game.FIRE);
        assertEquals("购买成功！", message());
        assertEquals(coins - price, game.coins);
        assertEquals(1, GameCanvas.itemCounts2[id]);
        closeMessage(112);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(109);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(18);
    }

    @Test
    public void c_smithComposesStones() {
        talkTo(3);
        readDialogue(101);
        // DOWN picks the second dialogue entry, which opens the stone list instead of the
        // equipment shop.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(103);
        assertArrayEquals(GameCanvas.elementNames, game.itemMenu.items);
        Game.key(Game.FIRE);
        Game.waitScreen(102);
        assertArrayEquals(new String[] { "合成", "说明", "取消" }, game.composeMenu.items);
        Game.key(Game.FIRE);
        assertEquals("地属性魔石碎片数量不足！", message());
        assertEquals(0, GameCanvas.elementMatrix[0]);
        closeMessage(102);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals("地之本:" + GameCanvas.elementDescriptions[0], message());
        closeMessage(102);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(103);
        // 地之意 needs one 地之本.
        Game.key(Game.DOWN);
        // 320 shards is far more than any cost, so the refusal can only come from the missing
        // lower-tier stone, and neither the shards nor the matrix change.
        GameCanvas.itemCounts2[48] = 320;
        Game.key(Game.FIRE);
        Game.waitScreen(102);
        Game.key(Game.FIRE);
        assertEquals("合成地之意需要消耗一枚地之本", message());
        assertEquals(320, GameCanvas.itemCounts2[48]);
        assertEquals(0, GameCanvas.elementMatrix[1]);
        closeMessage(102);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(103);
        // UP puts the cursor back on entry 0, which d_ requires.
        Game.key(Game.UP);
    }

    /**
     * Each stone, given exactly the shards its description names (and one stone of the tier
     * below), is composed with nothing left over: one more of it, the lower stone used up.
     */
    @Test
    public void d_eachStoneCostsWhatItsDescriptionSays() {
        for (int i = 0; i < 18; i++) {
            assertEquals(i, game.itemMenu.cursor);
            String text = GameCanvas.elementDescriptions[i];
            // The shard count is read from the description text between its last '和' and last '个',
            // keeping only the digits, so the test checks the cost the player is told.
            int shards = Integer.parseInt(text.substring(text.lastIndexOf('和') + 1, text.lastIndexOf('个')).replaceAll("[^0-9]", ""));
            // Each group of three stones shares one shard slot, 48 + i / 3: stones 0–2 use 48 and
            // stones 15–17 use 53.
            GameCanvas.itemCounts2[48 + i / 3] = shards;
            for (int j = 0; j < 18; j++) {
                // Only the stone just below in the same group is held, and the first of each group
                // needs none; for i = 4 that is matrix[3] = 1, shards in slot 49, and after
                // composing matrix[4] = 1, matrix[3] = 0 and slot 49 = 0.
                GameCanvas.elementMatrix[j] = i % 3 != 0 && j == i - 1 ? 1 : 0;
            }
            Game.key(Game.FIRE);
            Game.waitScreen(102);
            Game.key(Game.FIRE);
            assertEquals("合成了一枚" + GameCanvas.elementNames[i], message());
            assertEquals(text, 0, GameCanvas.itemCounts2[48 + i / 3]);
            assertEquals(1, GameCanvas.elementMatrix[i]);
            if (i % 3 != 0) {
                assertEquals(0, GameCanvas.elementMatrix[i - 1]);
            }
            closeMessage(102);
            Game.key(Game.SOFT_RIGHT);
            Game.waitScreen(103);
            // DOWN moves on to stone i + 1, which the cursor check at the top of the next pass
            // confirms.
            Game.key(Game.DOWN);
        }
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(18);
    }

    static int[][] stats() {
        int[][] copy = new int[3][];
        for (int i = 0; i < 3; i++) {
            // Each row is cloned so the snapshot keeps the old numbers while heroStats changes in
            // place.
            copy[i] = (int[]) GameCanvas.heroStats[i].clone();
        }
        return copy;
    }

    @Test
    public void e_innDrinksChangePersonalityAndBattlesShowIt() {
        talkTo(4);
        // The first visit only runs the dialogue and sets innDone; the stats taken here are the
        // baseline before any personality.
        readDialogue(18);
        assertEquals(1, MessageBox.getVar("innDone"));
        int[][] none = stats();
        talkTo(4);
        readDialogue(101);
        Game.key(Game.FIRE);
        readDialogue(18);
        // The first menu entry gives personality type 5: stats 0 and 6 rise by 10% with integer
        // division and stat 2 is unchanged.
        assertEquals(5, GameCanvas.heroActor.personality.type);
        int[][] brave = stats();
        for (int i = 0; i < 3; i++) {
            assertEquals(none[i][0] * 110 / 100, brave[i][0]);
            assertEquals(none[i][6] * 110 / 100, brave[i][6]);
            assertEquals(none[i][2], brave[i][2]);
        }
        // From 勇敢 to 冷静: the old changes are undone, the new ones applied.
        talkTo(4);
        readDialogue(101);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        readDialogue(18);
        assertEquals(4, GameCanvas.heroActor.personality.type);
        assertEquals(4, MessageBox.getVar("personality"));
        for (int i = 0; i < 3; i++) {
            // The expected value is worked out from the brave stats, not the baseline, because
            // integer division loses a point: 101 × 110 / 100 = 111, then 111 × 100 / 110 = 100,
            // not 101.
            assertEquals(brave[i][0] * 100 / 110, GameCanvas.heroStats[i][0]);
            assertEquals(brave[i][6] * 100 / 110, GameCanvas.heroStats[i][6]);
            // Stats 2 and 3 had not been changed by type 5, so the 10% gain and loss are measured
            // from the baseline.
            assertEquals(none[i][2] * 110 / 100, GameCanvas.heroStats[i][2]);
            assertEquals(none[i][3] * 100 / 110, GameCanvas.heroStats[i][3]);
        }
        // In a battle the heroes carry it: choosing a target compares it with the enemy's.
        Game.touchMonster();
        Game.waitFor("the command menu", new Game.Condition() {
            public boolean holds() {
                // A non-null mainMenu is also needed, since the state can be 1 before the command
                // menu exists.
                return FightScene.state == 1 && game.fightScene.mainMenu != null;
            }
        });
        Game.key(Game.FIRE);
        Game.waitFor("the target choice", new Game.Condition() {
            public boolean holds() {
                return FightScene.state == 2;
            }
        });
        // assertSame checks that the hero in battle holds the very same personality object as the
        // map hero, not an equal copy.
        assertSame(GameCanvas.heroActor.personality, FightScene.heroes[game.fightScene.targetIndex].personality);
        String screen = Game.drawnTexts(-1);
        assertTrue(screen, screen.indexOf("性格：冷静") >= 0);
    }
}
