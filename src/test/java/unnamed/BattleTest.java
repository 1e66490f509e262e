package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

// Issue: battles and levelling up. One game: random fights against the village slime (commands,
// skills, items, cheat, flight, a victory), the scripted cellar fight, then a defeat.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    static FightScene fs;

    @BeforeClass
    public static void startGame() {
        toTitle();
        newGame();
        // Every purchase from here on answers unpaid, as the emulator itself does.
        ConnectorAdapter none = new ConnectorAdapter() {
            public javax.microedition.io.Connection open(String name, int mode, boolean timeouts) {
                return null;
            }
        };
        ImplFactory.registerGCF("sms", none);
        ImplFactory.unregistedGCF("sms", none);
        fs = canvas.fightScene;
    }

    static int[] stats(int role) {
        return GameCanvas.heroStats[role];
    }

    static int state() {
        return FightScene.state;
    }

    /** Makes sure a battle runs: after one that has ended, the slime is met again. */
    static void battle() {
        if (GameCanvas.screenState != 15 || fs.battleEnded || state() == 15 || state() == 23) {
            playToMap();
            touchMonster();
        }
    }

    /** Waits for the command menu of the hero (-1: anyone); the others defend meanwhile. */
    static int menu(int hero) {
        while (true) {
            waitFor("the command menu", () -> GameCanvas.screenState == 15 && state() == 1 && fs.mainMenu != null);
            if (hero < 0 || fs.targetIndex == hero) {
                return fs.targetIndex;
            }
            command(1);
        }
    }

    static void command(int index) {
        keys(DOWN, index);
        key(FIRE);
    }

    static void defendUntil(String what, final Condition condition) {
        waitFor(what, () -> {
            if (state() == 1 && GameCanvas.screenState == 15 && fs.mainMenu != null && fs.mainMenu.cursor == 0) {
                command(1);
            }
            return condition.holds();
        });
    }

    static void waitState(final int state) {
        waitFor("state " + state, () -> state() == state);
    }

    /** Waits for the state and its end (states 8 and 9 change the HP). */
    static void leave(final int state) {
        waitState(state);
        waitFor("state " + state + " left", () -> state() != state);
    }

    /** Closes the message pop-up (or lets its timer do it) and returns its text. */
    static String message() {
        waitScreen(11);
        String text = String.join("", GameCanvas.itemNames2);
        if (canvas.exp <= 0) {
            key(SOFT_RIGHT);
        }
        waitFor("the message to close", () -> GameCanvas.screenState != 11);
        return text;
    }

    static String description() throws Exception {
        java.lang.reflect.Field f = Army.class.getDeclaredField("lines");
        f.setAccessible(true);
        return String.join("", (String[]) f.get(canvas.currentScene));
    }

    /** Attacks on every turn until the battle ends; returns the result pages, "|" after each line. */
    static String fightToTheEnd() {
        while (!fs.battleEnded) {
            waitFor("a turn or the end", () -> fs.battleEnded || (state() == 1 && fs.mainMenu != null));
            if (!fs.battleEnded) {
                command(0);
                key(FIRE);
            }
        }
        return results();
    }

    static String results() {
        waitState(15);
        StringBuilder b = new StringBuilder();
        SelectionList shown = null;
        while (GameCanvas.screenState == 15 && state() == 15) {
            if (fs.messageMenu != null && fs.messageMenu != shown) {
                shown = fs.messageMenu;
                b.append(String.join("|", shown.items)).append("|");
            }
            sleep(10);
        }
        return b.toString();
    }

    @Test
    public void a_battleStartLoadsFieldGaugesAndCommandMenu() {
        touchMonster();
        assertEquals(24, state());
        assertTrue(GameCanvas.inBattle);
        assertEquals(4, MessageBox.mode);
        menu(-1);
        assertEquals(2, FightScene.heroes.length);
        assertTrue(fs.enemyCount == 2 || fs.enemyCount == 3);
        assertEquals("绿史莱姆", fs.enemies[fs.enemyCount - 1].name);
        assertEquals(8, fs.ambusher.roleId);
        // The faster hero's gauge is full first; the other grew by twice his speed a frame.
        assertEquals(0, fs.targetIndex);
        assertEquals(300, fs.heroGauges[0]);
        assertTrue(fs.heroGauges[1] > 0 && fs.heroGauges[1] % (2 * stats(1)[4]) == 0);
        assertArrayEquals(new String[] {"攻击", "防御", "技能", "道具", "逃跑", "作弊"}, fs.mainMenu.items);
    }

    @Test
    public void b_attackChoosesTargetWalksHitsAndLowersHp() {
        battle();
        int hero = menu(-1);
        command(0);
        assertEquals(2, state());
        int first = fs.cursor;
        key(DOWN);
        assertNotEquals(first, fs.cursor);
        int target = fs.cursor;
        int hp = fs.enemies[target].stats[0];
        key(FIRE);
        waitState(8);
        assertNotEquals("walked", FightScene.heroPositions[hero][0], FightScene.heroes[hero].x);
        leave(8);
        assertEquals(hp - fs.damage, fs.enemies[target].stats[0]);
    }

    @Test
    public void c_defendOnlyEmptiesTheGauge() {
        battle();
        int hero = menu(-1);
        int defence = stats(hero)[3];
        command(1);
        assertNotEquals(1, state());
        assertTrue(fs.heroGauges[hero] < 300);
        assertEquals(defence, stats(hero)[3]);
    }

    @Test
    public void d_enemiesWalkUpAndAttack() {
        battle();
        int[] hp = {stats(0)[0], stats(1)[0]};
        defendUntil("an enemy's walk", () -> state() == 10);
        int hero = fs.cursor;
        leave(9);
        assertEquals(Math.max(0, hp[hero] - fs.damage), stats(hero)[0]);
    }

    @Test
    public void e_skillListDescriptionAndRefusals() throws Exception {
        battle();
        menu(0);
        command(2);
        assertEquals("无可用技能", message());
        keys(UP, 1);
        key(FIRE);
        fs.addSkill(1, (byte) 23); // as the script command "skill": 天雷破, 60 rage
        menu(1);
        command(2);
        assertEquals(6, state());
        assertArrayEquals(new String[] {"火球术", "治疗术", "天雷破"}, fs.skillMenu.items);
        assertEquals(MagicData.descriptions[0], description());
        key(DOWN);
        assertEquals(MagicData.descriptions[11], description());
        key(UP);
        int mp = stats(1)[1];
        stats(1)[1] = 0;
        key(FIRE);
        assertEquals("法力不足，无法使用该技能！", message());
        stats(1)[1] = mp;
        keys(DOWN, 2);
        assertTrue(stats(1)[5] < 60);
        key(FIRE);
        assertEquals("怒气不足，无法使用该技能！", message());
        assertEquals(6, state());
        key(SOFT_RIGHT);
        assertEquals(1, state());
        key(UP);
        key(FIRE);
    }

    /** 莉娜 casts her skill entry on the hero of her side; the cost is paid at once. */
    static void castOnHero(int entry, int target) {
        menu(1);
        command(2);
        keys(DOWN, entry);
        int mp = stats(1)[1];
        key(FIRE);
        assertEquals(2, state());
        while (fs.cursor != target) {
            key(DOWN);
        }
        key(FIRE);
        assertEquals(7, state());
        assertEquals(mp - fs.getSkillCost(fs.skillId, 1), stats(1)[1]);
    }

    @Test
    public void f_skillsHealBuffReviveAndDamage() {
        battle();
        fs.addSkill(1, (byte) 15);
        fs.addSkill(1, (byte) 14);
        stats(0)[0] = 20;
        castOnHero(1, 0); // 治疗术
        int hp = stats(0)[0];
        leave(9);
        assertEquals(Math.min(hp + fs.damage, stats(0)[6]), stats(0)[0]);
        int attack = stats(1)[2];
        castOnHero(3, 1); // 力量祝福: attack +10 % for three turns
        leave(7);
        assertEquals(attack + attack / 10, stats(1)[2]);
        assertEquals(3, FightScene.heroes[1].statusTurns[0]);
        // 莉娜 is kept on her feet meanwhile: fallen, she has no turns, so her buff would never end
        // and 凯恩 would not be revived.
        defendUntil("the buff's end", () -> {
            stats(1)[0] = stats(1)[6];
            return FightScene.heroes[1].skillBonus[0] == 0;
        });
        assertEquals(attack, stats(1)[2]);
        stats(0)[0] = 1;
        defendUntil("凯恩 down", () -> {
            stats(1)[0] = stats(1)[6];
            return FightScene.heroes[0].dead;
        });
        castOnHero(4, 0); // 复活术
        waitFor("the revival", () -> !FightScene.heroes[0].dead);
        assertEquals(stats(0)[6] / 10, stats(0)[0]);
        stats(1)[0] = stats(1)[6]; // 莉娜 took the blows meanwhile: the party must not fall before her turn
        stats(0)[0] = stats(0)[6]; // nor 凯恩 before the items are tried on both
        menu(1);
        command(2); // 火球术 on a slime
        int mp = stats(1)[1];
        key(FIRE);
        assertEquals(2, state());
        int target = fs.cursor;
        hp = fs.enemies[target].stats[0];
        key(FIRE);
        assertEquals(mp - fs.getSkillCost(0, 1), stats(1)[1]);
        leave(8);
        assertEquals(hp - fs.damage, fs.enemies[target].stats[0]);
    }

    @Test
    public void g_itemsInBattle() throws Exception {
        battle();
        // The enemies wait while the items are tried, so no enemy turn comes in between.
        for (int i = 0; i < fs.enemyCount; i++) {
            fs.enemies[i].stats[4] = 0;
            fs.enemyGauges[i] = 0;
        }
        for (int i = 0; i < GameCanvas.itemCounts2.length; i++) {
            GameCanvas.itemCounts2[i] = 0;
        }
        menu(-1);
        command(3);
        assertEquals("无可用物品", message());
        GameCanvas.itemCounts2[33] = 1; // 小红药水: +100 HP
        GameCanvas.itemCounts2[46] = 1; // 飞行卷轴: kind 9
        key(FIRE);
        assertEquals(18, state());
        assertArrayEquals(new byte[] {33, 46}, GameCanvas.usableItems);
        key(DOWN);
        key(FIRE);
        assertEquals(GameCanvas.itemDescriptions[46], description());
        key(FIRE);
        assertEquals("战斗中无法使用", message());
        assertEquals(1, GameCanvas.itemCounts2[46]);
        key(UP);
        key(FIRE);
        key(FIRE);
        assertEquals(2, state());
        int hero = fs.cursor;
        stats(hero)[0] = 50;
        key(FIRE);
        assertEquals(150, stats(hero)[0]);
        assertEquals(0, GameCanvas.itemCounts2[33]);
        assertNotEquals(18, state());
        // 治疗卷轴 heals the whole party, one a member, and ends the turn.
        GameCanvas.itemCounts2[40] = 2;
        menu(-1);
        stats(0)[0] = stats(1)[0] = 1;
        command(3);
        key(FIRE);
        key(FIRE);
        assertEquals(Math.min(201, stats(0)[6]), stats(0)[0]);
        assertEquals(Math.min(201, stats(1)[6]), stats(1)[0]);
        assertEquals(0, GameCanvas.itemCounts2[40]);
        assertNotEquals(18, state());
    }

    @Test
    public void h_cheatOffersSmsAndUnpaidTheBattleGoesOn() {
        battle();
        menu(-1);
        command(5);
        waitScreen(110);
        assertTrue(canvas.messageLines[0].startsWith("使用一击必杀"));
        key(SOFT_LEFT);
        assertEquals("发送失败,请重试！", message());
        assertEquals(1, SmsSender.sendCount);
        assertEquals(1, state());
        assertFalse(fs.victory);
        keys(UP, 4);
        key(FIRE);
    }

    @Test
    public void i_fleeFromRandomFightFailsOrSucceeds() {
        battle();
        while (state() != 23 && GameCanvas.screenState == 15) {
            int hero = menu(-1);
            command(4);
            waitFor("the flight", () -> GameCanvas.screenState != 15 || state() == 23);
            if (GameCanvas.screenState == 11) {
                assertEquals(0, fs.heroGauges[hero]);
                assertEquals("撤退失败！", message());
                assertEquals(0, state());
            }
        }
        assertTrue(fs.fled);
        playToMap(); // no /end.s: back on the map
        assertFalse(GameCanvas.inBattle);
    }

    @Test
    public void j_victoryRewardsLevelUpAndMonsterReturns() {
        canvas.difficulty = 1; // bought: experience x2
        canvas.coinBonus = 2; // bought: gold x5
        GameCanvas.expNeeded[0][0] = GameCanvas.expNeeded[0][1] - 1;
        int[] kain = (int[]) stats(0).clone();
        int linaLevel = stats(1)[8];
        stats(1)[8] = 50;
        long linaExp = GameCanvas.expNeeded[1][0];
        int[] items = (int[]) GameCanvas.itemCounts2.clone();
        int coins = canvas.coins;
        stats(0)[0] = stats(0)[6]; // no one falls: that would halve the experience
        stats(1)[0] = stats(1)[6];
        touchMonster();
        menu(-1);
        int exp = 0;
        int gold = 0;
        for (int i = 0; i < fs.enemyCount; i++) {
            exp += fs.enemies[i].exp;
            gold += fs.enemies[i].money;
        }
        String pages = fightToTheEnd();
        assertEquals(coins + gold * 5, canvas.coins);
        assertTrue(pages, pages.contains("得到金钱：" + gold * 5 + "|"));
        assertTrue(pages, pages.contains("凯恩 经验：+" + exp * 2 + "|"));
        assertTrue(pages, pages.contains("莉娜 已达最高等级|"));
        assertEquals(linaExp, GameCanvas.expNeeded[1][0]);
        assertEquals(50, stats(1)[8]);
        for (int i = 0; i < items.length; i++) { // loot: one random item or none
            boolean got = pages.contains("得到：" + GameCanvas.itemNames[i] + "|");
            assertEquals(GameCanvas.itemNames[i], items[i] + (got ? 1 : 0), GameCanvas.itemCounts2[i]);
        }
        assertTrue(pages, pages.contains("凯恩 升级至：" + (kain[8] + 1) + "|"));
        assertEquals(kain[8] + 1, stats(0)[8]);
        assertEquals(kain[6] * 108 / 100, stats(0)[6]);
        assertEquals(stats(0)[6], stats(0)[0]);
        assertEquals(stats(0)[7], stats(0)[1]);
        stats(1)[8] = linaLevel;
        canvas.difficulty = 0;
        canvas.coinBonus = 0;
        playToMap();
        final Hero m = monster();
        assertEquals(4, m.state);
        frames(5);
        assertEquals(4, m.state);
        m.deathTime -= 61000; // 60 seconds later it is back
        waitFor("the monster back", () -> m.state == 1);
    }

    @Test
    public void k_scriptedCellarFightNoFleeingFoeHealsVictoryScriptRuns() {
        place(16, 5, 0);
        canvas.keyPressed(UP); // into go2.s's cell
        waitFor("the cellar", () -> MessageBox.mode != 5);
        canvas.keyReleased(UP);
        playToMap();
        int[] items = (int[]) GameCanvas.itemCounts2.clone();
        int coins = canvas.coins;
        touchMonster();
        menu(-1);
        assertEquals(3, fs.enemies[0].roleId);
        command(4);
        assertEquals("无法撤退！", message());
        assertEquals(1, state());
        keys(UP, 3);
        key(FIRE);
        // cellar.s: below 50 % of its HP the foe heals once for 20.
        fs.enemies[0].stats[0] = 15;
        fs.enemies[1].stats[0] = 15;
        defendUntil("the foe's heal", () -> state() == 13);
        assertEquals(11, fs.skillId);
        leave(8);
        assertEquals(15 + 15 + 20, fs.enemies[0].stats[0] + fs.enemies[1].stats[0]);
        String pages = fightToTheEnd();
        assertTrue(pages, pages.contains("得到：小红药水|"));
        assertEquals(items[33] + 1, GameCanvas.itemCounts2[33]);
        // The scripted foe pays 120 % of the last scripted reward (100 at first), the other 15.
        assertTrue(pages, pages.contains("得到金钱：" + (120 + 15) + "|"));
        // The victory script: side quest done, 300 gold, 洛克 joins with his skill.
        playToMap();
        assertEquals(2, GameCanvas.altTaskStates[2]);
        assertEquals(coins + 135 + 300, canvas.coins);
        assertEquals(3, GameCanvas.heroes.size());
        assertEquals(21, fs.roleSkills[2][0]);
    }

    @Test
    public void l_defeatOffersReviveThenEndsTheGame() {
        touchMonster();
        for (int i = 0; i < 3; i++) {
            stats(i)[0] = 1;
        }
        defendUntil("the defeat", () -> state() == 15);
        assertEquals("战斗失败|", results());
        waitScreen(116);
        assertArrayEquals(new String[] {"即时复活", "退出游戏"}, canvas.bonusMenu.items);
        key(FIRE);
        waitScreen(110);
        assertEquals(10, canvas.actionCode);
        key(SOFT_LEFT);
        assertEquals("发送失败,请重试！", message());
        waitScreen(116); // unpaid: the offer comes back
        key(DOWN);
        key(FIRE);
        // A loss: /end.s shows its message and returns to the title.
        assertEquals("胜败乃兵家常事，请重新来过……", message());
        waitScreen(1);
    }
}
