package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

// Issue: battles and levelling up. One game: a random fight against the village slime (commands,
// skills, items, cheat, flight), a won random fight, the scripted cellar fight, then a defeat.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    static FightScene fs;

    @BeforeClass
    public static void startGame() {
        Game.toTitle();
        Game.newGame();
        // From here on every purchase answers unpaid, as the emulator itself does: the paying
        // "sms" connection of Game.newGame is taken out again.
        ConnectorAdapter none = new ConnectorAdapter() {
            public javax.microedition.io.Connection open(String name, int mode, boolean timeouts) {
                return null;
            }
        };
        ImplFactory.registerGCF("sms", none);
        ImplFactory.unregistedGCF("sms", none);
        fs = Game.canvas.audioPlayer;
    }

    static int[] stats(int role) {
        return GameCanvas.heroStats[role];
    }

    static Hero monster() {
        for (int i = 0; i < GameCanvas.entities.size(); i++) {
            Hero h = (Hero) GameCanvas.entities.elementAt(i);
            if (h.type == 1) {
                return h;
            }
        }
        return null;
    }

    /** Walks the hero into the map's monster (brought back first if it is down) until the battle screen shows. */
    static void touchMonster() {
        final Hero m = monster();
        if (m.state == 4) {
            m.deathTime -= 61000;
            Game.waitFor("the monster back", () -> m.state == 1);
        }
        m.frozen = true;
        Hero h = GameCanvas.heroActor;
        h.posX = m.posX - h.sprite.width - 2;
        h.posY = m.posY;
        Game.canvas.keyPressed(Game.UP);
        Game.waitScreen(15);
        Game.canvas.keyReleased(Game.UP);
    }

    /** Waits for the command menu of the given hero (-1: anyone); other heroes defend meanwhile. */
    static int menu(int hero) {
        while (true) {
            Game.waitFor("the command menu", () -> GameCanvas.screenState == 15 && FightScene.state == 1 && fs.mainMenu != null);
            if (hero < 0 || fs.targetIndex == hero) {
                return fs.targetIndex;
            }
            command(1);
        }
    }

    static void command(int index) {
        Game.keys(Game.DOWN, index);
        Game.key(Game.FIRE);
    }

    /** Every hero defends until the condition holds. */
    static void defendUntil(String what, final Game.Condition condition) {
        Game.waitFor(what, () -> {
            if (FightScene.state == 1 && GameCanvas.screenState == 15 && fs.mainMenu != null && fs.mainMenu.cursor == 0) {
                command(1);
            }
            return condition.holds();
        });
    }

    static void waitState(final int state) {
        Game.waitFor("battle state " + state, () -> FightScene.state == state);
    }

    /** Waits for the message pop-up, closes it (or lets its timer close it) and returns its text. */
    static String message() {
        Game.waitScreen(11);
        String text = String.join("", GameCanvas.itemNames2);
        if (Game.canvas.exp <= 0) {
            Game.key(Game.SOFT_RIGHT);
        }
        Game.waitFor("the message to close", () -> GameCanvas.screenState != 11);
        return text;
    }

    static String description() {
        try {
            java.lang.reflect.Field f = Army.class.getDeclaredField("lines");
            f.setAccessible(true);
            return String.join("", (String[]) f.get(Game.canvas.currentScene));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The result pages of a finished battle, collected as they show. */
    static String results() {
        StringBuilder b = new StringBuilder();
        SelectionList shown = null;
        long end = System.currentTimeMillis() + 30000;
        while (GameCanvas.screenState == 15 && FightScene.state != 23 && System.currentTimeMillis() < end) {
            SelectionList page = fs.messageMenu;
            if (page != null && page != shown) {
                shown = page;
                b.append(String.join("|", page.items)).append("|");
            }
            Game.sleep(10);
        }
        return b.toString();
    }

    @Test
    public void a_battleStartLoadsFieldGaugesAndCommandMenu() {
        touchMonster();
        assertEquals(24, FightScene.state);
        assertTrue(GameCanvas.gameOver);
        assertEquals(4, MessageBox.mode);
        menu(-1);
        assertEquals(2, FightScene.heroes.length);
        assertTrue(fs.enemyCount == 2 || fs.enemyCount == 3);
        for (int i = 0; i < fs.enemyCount; i++) {
            assertEquals("绿史莱姆", fs.enemies[i].name);
            assertEquals(60, fs.enemies[i].stats[0]);
        }
        assertEquals(8, fs.ambusher.roleId);
        assertNotNull(fs.backgroundImage);
        // The faster hero fills his gauge first; the other gauge has grown by twice its speed a frame.
        assertEquals(0, fs.targetIndex);
        assertEquals(300, fs.heroGauges[0]);
        assertTrue(fs.heroGauges[1] > 0 && fs.heroGauges[1] % (2 * stats(1)[4]) == 0);
        assertArrayEquals(new String[] {"攻击", "防御", "技能", "道具", "逃跑", "作弊"}, fs.mainMenu.items);
    }

    @Test
    public void b_attackChoosesTargetWalksHitsAndLowersHp() {
        int hero = menu(-1);
        command(0);
        assertEquals(2, FightScene.state);
        int first = fs.cursor;
        Game.key(Game.DOWN);
        assertNotEquals(first, fs.cursor);
        final int target = fs.cursor;
        int hp = fs.enemies[target].stats[0];
        Game.key(Game.FIRE);
        waitState(8);
        assertNotEquals("the hero walked to the enemy", FightScene.heroPositions[hero][0], FightScene.heroes[hero].x);
        assertTrue(fs.damage > 0);
        Game.waitFor("the hit", () -> FightScene.state != 8);
        assertEquals(hp - fs.damage, fs.enemies[target].stats[0]);
    }

    @Test
    public void c_defendOnlyEmptiesTheGauge() {
        int hero = menu(-1);
        int defence = stats(hero)[3];
        command(1);
        assertNotEquals(1, FightScene.state);
        assertTrue(fs.heroGauges[hero] < 300);
        assertEquals(defence, stats(hero)[3]);
    }

    @Test
    public void d_enemiesWalkUpAndAttack() {
        int[] hp = {stats(0)[0], stats(1)[0]};
        defendUntil("an enemy's walk", () -> FightScene.state == 10);
        int hero = fs.cursor;
        waitState(9);
        Game.waitFor("the hit", () -> FightScene.state != 9);
        assertEquals(Math.max(0, hp[hero] - fs.damage), stats(hero)[0]);
    }

    @Test
    public void e_skillListDescriptionAndRefusals() {
        menu(0);
        command(2);
        assertEquals("凯恩 has no skill", "无可用技能", message());
        assertEquals(1, FightScene.state);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        fs.addSkill(1, (byte) 23);
        menu(1);
        command(2);
        assertEquals(6, FightScene.state);
        assertArrayEquals(new String[] {"火球术", "治疗术", "天雷破"}, fs.skillMenu.items);
        assertEquals(MagicData.descriptions[0], description());
        Game.key(Game.DOWN);
        assertEquals(MagicData.descriptions[11], description());
        Game.key(Game.UP);
        int mp = stats(1)[1];
        stats(1)[1] = 0;
        Game.key(Game.FIRE);
        assertEquals("法力不足，无法使用该技能！", message());
        stats(1)[1] = mp;
        Game.keys(Game.DOWN, 2);
        assertTrue(stats(1)[5] < 60);
        Game.key(Game.FIRE);
        assertEquals("怒气不足，无法使用该技能！", message());
        assertEquals(6, FightScene.state);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(1, FightScene.state);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
    }

    /** Lina casts skill entry `entry` on hero `target` of her own side; returns the MP she had. */
    static int castOnHero(int entry, int target) {
        menu(1);
        command(2);
        Game.keys(Game.DOWN, entry);
        int mp = stats(1)[1];
        Game.key(Game.FIRE);
        assertEquals(2, FightScene.state);
        while (fs.cursor != target) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        assertEquals(7, FightScene.state);
        assertEquals(mp - fs.getSkillCost(fs.skillId, 1), stats(1)[1]);
        return mp;
    }

    @Test
    public void f_skillsDamageHealBuffAndRevive() {
        fs.addSkill(1, (byte) 15);
        fs.addSkill(1, (byte) 14);
        // Heal: 治疗术 on 凯恩.
        stats(0)[0] = 20;
        castOnHero(1, 0);
        int hp = stats(0)[0];
        waitState(9);
        Game.waitFor("the heal", () -> FightScene.state != 9);
        assertEquals(Math.min(hp + fs.damage, stats(0)[6]), stats(0)[0]);
        // Buff: 力量祝福 on 莉娜 herself, attack +10 % for three turns.
        int attack = stats(1)[2];
        castOnHero(3, 1);
        Game.waitFor("the buff", () -> FightScene.state != 7);
        assertEquals(attack + attack / 10, stats(1)[2]);
        assertEquals(3, FightScene.heroes[1].statusTurns[0]);
        // Revive: 凯恩 at 1 HP falls to the slimes, then 复活术 brings him back with a tenth of his HP.
        // Three turns later the buff is taken back.
        defendUntil("the buff's end", () -> FightScene.heroes[1].skillBonus[0] == 0);
        assertEquals(attack, stats(1)[2]);
        stats(0)[0] = 1;
        defendUntil("凯恩 down", () -> FightScene.heroes[0].dead);
        castOnHero(4, 0);
        Game.waitFor("the revival", () -> !FightScene.heroes[0].dead);
        assertEquals(stats(0)[6] / 10, stats(0)[0]);
        // Damage: 火球术 on a living slime.
        menu(1);
        command(2);
        int mp = stats(1)[1];
        Game.key(Game.FIRE);
        assertEquals(2, FightScene.state);
        final int target = fs.cursor;
        hp = fs.enemies[target].stats[0];
        Game.key(Game.FIRE);
        assertEquals(mp - fs.getSkillCost(0, 1), stats(1)[1]);
        waitState(8);
        Game.waitFor("the hit", () -> FightScene.state != 8);
        assertEquals(hp - fs.damage, fs.enemies[target].stats[0]);
    }

    @Test
    public void g_itemsInBattle() {
        for (int i = 0; i < GameCanvas.itemCounts2.length; i++) {
            if (GameCanvas.getArmParam(i, 2) > 3) {
                GameCanvas.itemCounts2[i] = 0;
            }
        }
        menu(0);
        command(3);
        assertEquals("无可用物品", message());
        assertEquals(1, FightScene.state);
        GameCanvas.itemCounts2[33] = 1; // 小红药水: +100 HP
        GameCanvas.itemCounts2[46] = 1; // 飞行卷轴: kind 9
        Game.key(Game.FIRE);
        assertEquals(18, FightScene.state);
        assertArrayEquals(new byte[] {33, 46}, GameCanvas.usableItems);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(GameCanvas.itemDescriptions[46], description());
        Game.key(Game.FIRE);
        assertEquals("战斗中无法使用", message());
        assertEquals(1, GameCanvas.itemCounts2[46]);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals(2, FightScene.state);
        assertEquals(0, fs.cursor);
        stats(0)[0] = 50;
        Game.key(Game.FIRE);
        assertEquals(150, stats(0)[0]);
        assertEquals(0, GameCanvas.itemCounts2[33]);
        assertNotEquals(18, FightScene.state);
    }

    @Test
    public void h_cheatOffersSmsAndUnpaidTheBattleGoesOn() {
        menu(-1);
        command(5);
        Game.waitScreen(110);
        assertEquals(7, Game.canvas.actionCode);
        assertTrue(Game.canvas.messageLines[0].startsWith("使用一击必杀"));
        Game.key(Game.SOFT_LEFT);
        assertEquals("发送失败,请重试！", message());
        assertEquals(1, SmsSender.sendCount);
        assertEquals(15, GameCanvas.screenState);
        assertEquals(1, FightScene.state);
        assertFalse(fs.victory);
        // Declined: back to the battle as well.
        Game.key(Game.FIRE);
        Game.waitScreen(110);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(15, GameCanvas.screenState);
        assertEquals(1, FightScene.state);
        Game.keys(Game.UP, 4);
        Game.key(Game.FIRE);
    }

    @Test
    public void i_fleeFromRandomFightFailsOrSucceeds() {
        if (GameCanvas.screenState != 15) {
            touchMonster();
        }
        while (FightScene.state != 23 && GameCanvas.screenState == 15) {
            int hero = menu(-1);
            command(4);
            Game.waitFor("the flight", () -> GameCanvas.screenState != 15 || FightScene.state == 23);
            if (GameCanvas.screenState == 11) {
                assertEquals(0, fs.heroGauges[hero]);
                assertEquals("撤退失败！", message());
                assertEquals(0, FightScene.state);
            }
        }
        assertTrue(fs.fled);
        Game.playToMap();
        // No defeat: /end.s did not run, the party is back on the map.
        assertFalse(GameCanvas.gameOver);
        assertEquals(18, GameCanvas.screenState);
    }
}
