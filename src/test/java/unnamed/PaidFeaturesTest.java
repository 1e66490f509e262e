/*
 * Exercises the paid-feature list opened from the map with the right soft key: each entry's
 * sub-menu (screen 115), its offer page (110) and the pop-up that answers a purchase, unpaid first
 * and then paid through Game.paySms. The tests share one game and run in name order; later tests
 * rely on the purchases and flight made in c, g counts every send so far, and h ends by touching a
 * monster so that i starts in battle.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.microedition.ImplFactory;

// Issue 8: the paid-feature list (秘籍) on the map, its purchases paid and unpaid, UI coins, no encounters.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidFeaturesTest {


    @BeforeClass
    public static void startGame() throws Exception {
        Game.toTitle();
        Game.watchSending();
        Game.newGame();
        // Far from the slime (held still by newGame on cell 3,17) while the tests stand on the map.
        Game.place(17, 3, 0);
        // Back to the emulator's own answer: no sms connection, every purchase unpaid.
        ImplFactory.unregistedGCF("sms", ImplFactory.getCGFImplementation("sms://"));
    }



    static void openList() {
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(114);
    }

    /** From the map: the list, entry n, 获取, the offer page; left soft key sends. Ends on the pop-up. */
    static void buy(int entry, int code) {
        openList();
        Game.keys(Game.DOWN, entry);
        Game.key(Game.FIRE);
        Game.waitScreen(115);
        Game.key(Game.FIRE);
        Game.waitScreen(110);
        assertEquals(Game.canvas.npcNames[code], Game.canvas.messageLines[0]);
        Game.key(Game.SOFT_LEFT);
    }

    /** Closes the pop-up (screen 11) with the back key; answers the text it showed. */
    static String closeMessage() {
        // All lines of itemNames2 are joined, so multi-line texts compare as one string.
        Game.waitScreen(11);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < GameCanvas.itemNames2.length; i++) {
            text.append(GameCanvas.itemNames2[i]);
        }
        Game.key(Game.SOFT_RIGHT);
        return text.toString();
    }

    static void backToMap() {
        while (GameCanvas.screenState != 18) {
            Game.key(Game.SOFT_RIGHT);
        }
    }

    @Test
    public void a_listShowsTheOffersTheirTextsAndStepsBack() {
        openList();
        assertEquals("[5倍金钱奖励, 2倍经验奖励, 超值大礼包, 永久购买飞行坐骑]", Arrays.toString(Game.canvas.dialogPanel.items));
        Game.key(Game.FIRE);
        Game.waitScreen(115);
        assertEquals("[获取, 说明, 返回]", Arrays.toString(Game.canvas.confirmMenu2.items));
        // DOWN to 说明 shows the description pop-up, which returns to screen 115; one more DOWN
        // reaches 返回, back to the list.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals("发送2条短信将战斗获得的金钱调整为初始设定值的5倍！", closeMessage());
        Game.waitScreen(115);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(114);
        Game.key(Game.FIRE);
        Game.waitScreen(115);
        // The back key also steps from 115 to the list, and from the list to the map.
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(114);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(18);
    }

    @Test
    public void b_unpaidPurchaseFailsAndChangesNothing() {
        // Counts before the attempt; sending is cleared so only this attempt's notices remain.
        int sent = Game.sent.size();
        int count = GameCanvas.comboCount;
        Game.sending.removeAllElements();
        buy(0, 3);
        assertEquals("发送失败,请重试！", closeMessage());
        Game.waitScreen(18);
        assertEquals("[第1条发送中...]", Game.sending.toString());
        // The failed send changes nothing: no bonus, nothing recorded as sent, no count added, and
        // the entry keeps its unbought label.
        assertEquals(0, Game.canvas.coinBonus);
        assertEquals(sent, Game.sent.size());
        assertEquals(count, GameCanvas.comboCount);
        openList();
        assertEquals("5倍金钱奖励", Game.canvas.dialogPanel.items[0]);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.waitScreen(110);
        // On the offer page the right soft key declines and returns to screen 115.
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(115);
        backToMap();
    }

    @Test
    public void c_permanentCarpetIsBoughtOnceAndFlies() {
        // From here on sends succeed.
        Game.paySms();
        buy(3, 5);
        assertEquals("游戏已经购买永久飞毯功能，请继续游戏", closeMessage());
        // The carpet sets extraFlagB and the script variables isGetFly and zxrw1.
        assertTrue(GameCanvas.extraFlagB);
        assertEquals(1, MessageBox.getVar("isGetFly"));
        assertEquals(2, MessageBox.getVar("zxrw1"));
        openList();
        Game.keys(Game.DOWN, 3);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        // Choosing a bought entry answers 已购买 at once, without the offer page.
        assertEquals("已购买", closeMessage());
        backToMap();
        // Flying turns encounters off (test h); the tests go on in the air.
        Game.key(Game.FLY);
        assertTrue(GameCanvas.flightMode);
        assertTrue(Game.canvas.enemyToggleOn);
    }

    @Test
    public void d_multipliersAreSetAndThenShownAsBought() {
        // Code 3 sets coinBonus to 2; the experience entry offers code 0 first (difficulty 1),
        // then code 1 (difficulty 2).
        buy(0, 3);
        assertEquals("金钱掉落已调整为初始设定值的5倍，请继续游戏", closeMessage());
        assertEquals(2, Game.canvas.coinBonus);
        buy(1, 0);
        assertEquals("经验已调整为初始设定值的2倍，请继续游戏", closeMessage());
        assertEquals(1, Game.canvas.difficulty);
        buy(1, 1);
        assertEquals("经验已调整为初始设定值的5倍，请继续游戏", closeMessage());
        assertEquals(2, Game.canvas.difficulty);
        openList();
        // Bought entries change their labels; the first one now answers 已购买.
        assertEquals("[5倍金钱(已购买), 5倍经验（已购买）, 超值大礼包, 飞行坐骑(已购买)]", Arrays.toString(Game.canvas.dialogPanel.items));
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("已购买", closeMessage());
        backToMap();
    }

    @Test
    public void e_giftPackGivesGoldAnItemAndTenProps() {
        int coins = Game.canvas.coins;
        int items = 0;
        // items sums every unit held and then subtracts the new totals, so -11 means the pack
        // added eleven units: one item plus ten props.
        for (int i = 0; i < GameCanvas.itemCounts2.length; i++) {
            items += GameCanvas.itemCounts2[i];
        }
        buy(2, 4);
        String text = closeMessage();
        assertTrue(text, text.startsWith("您已成功荣获大礼包，恭喜您获得") && text.endsWith("10个，金币10000。"));
        assertEquals(coins + 10000, Game.canvas.coins);
        for (int i = 0; i < GameCanvas.itemCounts2.length; i++) {
            items -= GameCanvas.itemCounts2[i];
        }
        assertEquals(-11, items);
    }

    /** The chief's chest script asks for code 21 (sms 21) and reads the answer from "isSend". */
    @Test
    public void f_chiefsChestOpensOnlyWhenPaid() {
        // stones tracks elementMatrix[0], which only the paid chest raises.
        int stones = GameCanvas.elementMatrix[0];
        openChest();
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen(11);
        // Paid: isSend is 0 and the chest gives one 地之本.
        assertEquals(0, MessageBox.getVar("isSend"));
        assertEquals("得到地之本×1", GameCanvas.itemNames2[0]);
        assertEquals(stones + 1, GameCanvas.elementMatrix[0]);
        Game.playToMap();
        openChest();
        // Declined: isSend is 1, the chest stays shut and the count is unchanged.
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(10);
        assertEquals(1, MessageBox.getVar("isSend"));
        assertEquals("宝箱打不开，下次再说吧。", Game.canvas.messageBox.text);
        assertEquals(stones + 1, GameCanvas.elementMatrix[0]);
        Game.playToMap();
    }

    static void openChest() {
        // Puts the hero at cell 9,10, walks left for eight frames and examines with 5; two FIREs
        // page the dialogue to the choice screen (101), whose third option leads to the chest
        // offer.
        Game.place(9, 10, 2);
        Game.canvas.keyPressed(Game.LEFT);
        Game.frames(8);
        Game.canvas.keyReleased(Game.LEFT);
        Game.key(Game.NUM5);
        Game.waitScreen(10);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.waitScreen(101);
        Game.keys(Game.DOWN, 2);
        Game.key(Game.FIRE);
        Game.waitScreen(110);
        assertEquals("开启智力宝箱", Game.canvas.messageLines[0]);
    }

    @Test
    public void g_everySentMessageCountsForUiCoinsSavedWithTheGame() {
        // comboCount equals the number of messages sent so far, seven by this point.
        assertEquals(Game.sent.size(), GameCanvas.comboCount);
        assertEquals(7, GameCanvas.comboCount);
        assertEquals(1, GameCanvas.money);
        buy(2, 4);
        closeMessage();
        // The pack's send plus two addScore calls bring the count to 10, with 3 UI coins.
        GameCanvas.addScore();
        GameCanvas.addScore();
        assertEquals(10, GameCanvas.comboCount);
        assertEquals(3, GameCanvas.money);
        // Entry 2 saves slot one at count 10; ten more calls raise the coins to 13, then entry 1
        // loads the slot and both values return to 10 and 3, so they are stored with the game.
        menuEntry(2);
        Game.waitScreen(6);
        Game.key(Game.FIRE);
        closeMessage();
        for (int i = 10; i < 20; i++) {
            GameCanvas.addScore();
        }
        assertEquals(13, GameCanvas.money);
        menuEntry(1);
        Game.waitScreen(5);
        Game.key(Game.FIRE);
        Game.playToMap();
        assertEquals(10, GameCanvas.comboCount);
        assertEquals(3, GameCanvas.money);
        // Counting on from 10 to 51 adds 110 coins: 3 + 10 + 100.
        for (int i = 10; i < 51; i++) {
            GameCanvas.addScore();
        }
        assertEquals(3 + 10 + 100, GameCanvas.money);
    }

    /** From the map: the menu's last tab (system), entry n. */
    static void menuEntry(int entry) {
        // Waits for the map, opens the menu and LEFT wraps to the system tab; FIRE is pressed only
        // if that tab is not already in its list.
        Game.waitScreen(18);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen(7);
        Game.key(Game.LEFT);
        if (!Game.canvas.animating) {
            Game.key(Game.FIRE);
        }
        Game.keys(Game.DOWN, entry);
        Game.key(Game.FIRE);
    }

    @Test
    public void h_whileEncountersAreOffMonstersNeitherChaseNorFight() {
        // Flight is turned on if it is off, since flying is what switches encounters off.
        if (!GameCanvas.flightMode) {
            Game.key(Game.FLY);
        }
        assertTrue(Game.canvas.enemyToggleOn);
        Hero slime = Game.monster();
        slime.frozen = false; // held still since the new game: free to chase again
        // With the hero standing on the unfrozen slime for five frames, its chaseTick must not
        // move and no battle may start.
        int tick = slime.chaseTick;
        GameCanvas.heroActor.posX = slime.posX;
        GameCanvas.heroActor.posY = slime.posY;
        Game.frames(5);
        assertEquals(tick, slime.chaseTick);
        assertEquals(18, GameCanvas.screenState);
        assertFalse(Game.canvas.heroEncounterFlag);
        // Landing turns encounters back on; touching the monster starts the battle that i plays.
        Game.key(Game.FLY);
        assertFalse(Game.canvas.enemyToggleOn);
        Game.touchMonster();
    }

    /** The battle's cheat (作弊) asks for code 7; paid, every enemy falls and the battle is won. */
    @Test
    public void i_paidCheatWinsTheBattle() {
        final FightScene fs = Game.canvas.fightScene;
        // The command menu is ready once FightScene.state is 1 and mainMenu exists; five DOWN
        // presses then reach the cheat entry.
        Game.waitFor("the command menu", new Game.Condition() {
            public boolean holds() {
                return FightScene.state == 1 && fs.mainMenu != null;
            }
        });
        Game.keys(Game.DOWN, 5);
        Game.key(Game.FIRE);
        Game.waitScreen(110);
        assertEquals("使用一击必杀", Game.canvas.messageLines[0]);
        // Paid, the cheat ends the battle at once: screen 15, victory, no enemies left.
        Game.key(Game.SOFT_LEFT);
        assertEquals(15, GameCanvas.screenState);
        assertTrue(fs.victory);
        assertEquals(0, fs.aliveEnemies);
        Game.playToMap();
    }
}
