/*
 * Drives the in-game menu with simulated key presses on one shared game: tab switching, the
 * status, equipment, item, magic and quest tabs, then saving, loading, volume, help and the way
 * back to the title. startGame runs once and the tests run in name order, each relying on where
 * the previous one left the game, usually on the map (screen 18). g records state() in saved just
 * before writing slot one; h and j load that slot and expect state() to match exactly, and i ends
 * on the title where j starts. menu, toMap, pick and message wrap common key sequences; Recorder
 * captures what a paint draws.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Issue: the in-game menu, saving and loading, and the way back to the title.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * The canvas from Game.toTitle, shared by every test; stats is the heroStats array read after
     * toTitle, whose rows the tests both check and write to set up cases.
     */
    static GameCanvas c;
    static int[][] stats;
    /**
     * The state() string taken just before the save in g; h and j expect a load to reproduce it
     * character for character.
     */
    static String saved;

    @BeforeClass
    public static void startGame() {
        c = Game.toTitle();
        stats = GameCanvas.heroStats;
        Game.newGame();
    }


    /** From the map: the menu on that tab, in its detail mode if enter (tab 5 always is). */
    static void menu(int tab, boolean enter) {
        // The menu is taken to open on tab 0, so tab RIGHT presses land on that tab; e.g. menu(4,
        // true) presses RIGHT four times, then FIRE. The final assert also fails a call like
        // menu(0, true), since tab 0 does not enter detail mode.
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen(7);
        Game.keys(Game.RIGHT, tab);
        if (enter && tab != 5) {
            Game.key(Game.FIRE);
        }
        assertEquals(enter, c.animating);
    }

    static void toMap() {
        // Each back press steps out one level (detail mode, then the menu), so this returns to the
        // map from any depth the tests reach.
        while (GameCanvas.screenState != 18) {
            Game.key(Game.SOFT_RIGHT);
        }
    }

    /** Moves the cursor of list l down to the entry that starts with name. */
    static void pick(SelectionList l, String name) {
        // The current entry is checked first, so no key is pressed if the cursor already sits on
        // it; the bound turns a name that is not listed into a failure instead of an endless loop.
        // Matching by prefix lets "铁剑" find "铁剑*1".
        for (int i = 0; !l.items[l.cursor].startsWith(name); i++) {
            assertTrue(name, i < l.items.length);
            Game.key(Game.DOWN);
        }
    }

    /** The pop-up (screen 11) shows text; the back key closes it. */
    static void message(String text) {
        Game.waitScreen(11);
        // itemNames2[0] holds the pop-up's first line, so only that line is compared.
        assertEquals(text, GameCanvas.itemNames2[0]);
        Game.key(Game.SOFT_RIGHT);
    }

    /** Paints the screen, recording the numbers drawn with the digit image and all text. */
    static class Recorder extends Graphics {
        /**
         * One StringBuffer per number found, in paint order; number is the one digits are
         * currently appended to.
         */
        Vector numbers = new Vector();
        StringBuffer text = new StringBuffer(), number;
        int cx, cy, lastX, lastY;

        Recorder() {
            c.paint(this);
        }

        public void setClip(int x, int y, int w, int h) {
            cx = x;
            cy = y;
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            // The digit image is a strip of ten glyphs, w wide each; a digit is drawn by clipping
            // to one glyph at cx and shifting the strip left, so the glyph index is (cx - x) / w.
            // Example: a 70-wide strip gives w = 7, and a clip at 100 with x = 79 reads 3.
            int w = img.getWidth() / 10;
            if (img == c.digitImage) {
                // A digit continues the current number only on the same clip row and exactly one
                // glyph right of the last; anything else starts a new number, so digits clipped at
                // cx 100 and 107 with w = 7 stay one entry.
                if (number == null || cy != lastY || cx != lastX + w) {
                    numbers.addElement(number = new StringBuffer());
                }
                number.append((cx - x) / w);
                lastX = cx;
                lastY = cy;
            }
        }

        public void drawString(String s, int x, int y, int anchor) {
            // Strings are joined with no separator, so tests search the whole painted text with
            // endsWith or indexOf.
            text.append(s);
        }
        /**
         * The remaining drawing calls are ignored; only digit images and strings are recorded.
         */
        public void setColor(int rgb) {}
        public void setFont(Font f) {}
        public void fillRect(int x, int y, int w, int h) {}
        public void drawRect(int x, int y, int w, int h) {}
        public void drawLine(int a, int b, int x, int y) {}
        public void fillArc(int x, int y, int w, int h, int a, int b) {}
        public void drawRegion(Image i, int a, int b, int w, int h, int t, int x, int y, int anchor) {}
    }

    /** Everything a load must bring back. */
    static String state() {
        Hero h = GameCanvas.heroActor;
        // Map, position, direction, party size, gold, item counts, expTable (which f treats as the
        // main-quest states), side-quest states and script flags go into one string, so any field
        // a load fails to restore shows up as a mismatch in a single assertEquals.
        String s = c.currentMap + " " + h.posX + "," + h.posY + "," + h.direction + " party " + GameCanvas.heroes.size()
                + " gold " + c.coins + Arrays.toString(GameCanvas.itemCounts2) + Arrays.toString(GameCanvas.expTable)
                + Arrays.toString(GameCanvas.altTaskStates) + Arrays.toString(MessageBox.flags);
        // All three stat rows are included whatever the party size, along with each row's
        // equipTable entry and battle skills.
        for (int r = 0; r < 3; r++) {
            s += Arrays.toString(stats[r]) + Arrays.toString(c.equipTable[r]) + Arrays.toString(c.fightScene.roleSkills[r]);
        }
        return s;
    }

    @Test
    public void a_menuSwitchesTabsWithWrapEntersAndStepsOut() {
        menu(0, false);
        // Tabs wrap both ways: LEFT from tab 0 reaches tab 5, RIGHT returns to 0.
        Game.key(Game.LEFT);
        assertEquals(5, c.currentTab);
        Game.key(Game.RIGHT);
        assertEquals(0, c.currentTab);
        Game.key(Game.FIRE);
        assertFalse("tab 0 has no detail mode", c.animating);
        // On tab 1, DOWN also enters detail mode; the back key leaves it but stays in the menu.
        Game.key(Game.RIGHT);
        Game.key(Game.DOWN);
        assertTrue(c.animating);
        Game.key(Game.SOFT_RIGHT);
        assertFalse(c.animating);
        // Three RIGHT presses go from tab 1 to tab 4.
        Game.keys(Game.RIGHT, 3);
        Game.key(Game.FIRE);
        assertEquals(4, c.currentTab);
        assertTrue(c.animating);
        Game.key(Game.SOFT_RIGHT);
        // Two back presses: one leaves detail mode, one closes the menu.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(18, GameCanvas.screenState);
        menu(5, true);
        Game.key(Game.FIRE); // 返回游戏
        assertEquals(18, GameCanvas.screenState);
    }

    @Test
    public void b_statusShowsLevelExpBarsAndGoldOfEachMember() {
        // Member 1's HP and rage are set to known values (7 and 42), and the gold to 5321, so the
        // painted numbers can be matched.
        stats[1][0] = 7;
        stats[1][5] = 42;
        c.coins = 5321;
        menu(0, false);
        Vector expected = new Vector();
        // Only the two party members are painted. Per member the order is s[8], expNeeded[i][0],
        // HP over max HP (s[0], s[6]), s[1] over s[7], then rage s[5] over the constant 100; the
        // gold comes last.
        for (int i = 0; i < 2; i++) {
            int[] s = stats[i];
            long[] n = {s[8], c.expNeeded[i][0], s[0], s[6], s[1], s[7], s[5], 100};
            for (int j = 0; j < n.length; j++) {
                expected.addElement("" + n[j]);
            }
        }
        expected.addElement("5321");
        assertEquals(expected.toString(), new Recorder().numbers.toString());
        toMap();
        // Restores member 1 to full HP for the tests that follow.
        stats[1][0] = stats[1][6];
    }

    @Test
    public void c_equipListsFittingPiecesAppliesBonusesAndUnequips() {
        int[] n = GameCanvas.itemCounts2;
        n[0] = n[1] = n[5] = n[15] = 1; // 铁剑 (level 1), 钢剑 (level 5), 木杖 (莉娜's), 布衣 (armour)
        // Attack and max HP before equipping, for the bonus checks.
        int atk = stats[0][2], hp = stats[0][6];
        menu(1, true);
        Game.key(Game.FIRE);
        assertEquals("没有装备", c.equipMenu.items[0]);
        // The slot list shows nothing worn in slot 0; its weapon list offers unequip plus only the
        // two swords, leaving out 木杖 and 布衣.
        Game.key(Game.FIRE);
        assertArrayEquals(new String[] {"卸下装备", "铁剑*1", "钢剑*1"}, c.equipPanel.items);
        pick(c.equipPanel, "铁剑");
        Game.key(Game.FIRE);
        // equipTable[0][0] stores the item index, 0 for 铁剑, and attack rises by its +8.
        assertEquals(0, c.equipTable[0][0]);
        assertEquals(atk + 8, stats[0][2]);
        pick(c.equipPanel, "钢剑");
        // 钢剑 needs level 5, which member 0 lacks, so it is refused with a pop-up.
        Game.key(Game.FIRE);
        message("等级不足无法装备");
        // Back on the slot list. Armour raises max HP; taking it off at full HP brings HP down.
        assertFalse(c.equipArmorMode);
        // DOWN moves to the armour slot.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        pick(c.equipPanel, "布衣");
        Game.key(Game.FIRE);
        assertEquals(hp + 20, stats[0][6]);
        // HP is put at the raised maximum, so removing the armour must clip current HP down too:
        // with max hp + 20 and HP hp + 20, unequipping leaves both at hp.
        stats[0][0] = stats[0][6];
        Game.key(Game.FIRE);
        assertEquals(-1, c.equipTable[0][1]);
        assertEquals(hp, stats[0][6]);
        assertEquals(hp, stats[0][0]);
        // With the slot already empty, another unequip is refused.
        Game.key(Game.FIRE);
        message("无装备可卸下");
        toMap();
    }

    @Test
    public void d_itemsUseOnMemberPartyRageAndRefuse() {
        int[] n = GameCanvas.itemCounts2;
        n[33] = n[40] = 2; // 小红药水 +100 HP, 治疗卷轴 party +200 (one a member)
        n[38] = n[42] = n[46] = 1; // 生命之露 50%, 狂暴药剂 rage +50, 飞行卷轴
        // Both members start at 1 HP so each heal shows in full, and rage at 80 so +50 tests the
        // cap at 100.
        stats[0][0] = 1;
        stats[1][0] = 1;
        stats[1][5] = 80;
        menu(2, true);
        // Only the held items are listed, in item-index order, with their counts.
        assertArrayEquals(new String[] {"小红药水*2", "生命之露*1", "治疗卷轴*2", "狂暴药剂*1", "飞行卷轴*1"}, c.equipPanel.items);
        Game.key(Game.FIRE);
        message("使用了小红药水");
        // The first use lands on member 0: 1 + 100 = 101, and the count drops to 1.
        assertEquals(101, stats[0][0]);
        assertEquals("小红药水*1", c.equipPanel.items[0]);
        // After RIGHT the next uses apply to member 1, as the asserts on stats[1] show.
        Game.key(Game.RIGHT);
        pick(c.equipPanel, "生命之露");
        Game.key(Game.FIRE);
        message("使用了生命之露");
        // 生命之露 adds half of max HP to the 1 HP left; with its last unit gone the entry disappears
        // and 治疗卷轴 moves up.
        assertEquals(1 + stats[1][6] / 2, stats[1][0]);
        assertEquals("生命之露 is used up", "治疗卷轴*2", c.equipPanel.items[1]);
        int hp1 = stats[1][0];
        pick(c.equipPanel, "治疗卷轴");
        Game.key(Game.FIRE);
        message("使用了治疗卷轴");
        // The party scroll heals both members by 200, capped at max: member 0 goes from 101 to 301
        // unless its max is lower.
        assertEquals(Math.min(301, stats[0][6]), stats[0][0]);
        assertEquals(Math.min(hp1 + 200, stats[1][6]), stats[1][0]);
        pick(c.equipPanel, "狂暴药剂");
        Game.key(Game.FIRE);
        message("使用了狂暴药剂");
        // 80 + 50 rage is capped at 100.
        assertEquals(100, stats[1][5]);
        pick(c.equipPanel, "飞行卷轴");
        Game.key(Game.FIRE);
        message("无法使用");
        // A refused item is not used up.
        assertEquals(1, n[46]);
        n[33] = n[46] = 0;
        Game.key(Game.LEFT);
        assertArrayEquals(new String[] {"没有道具"}, c.equipPanel.items);
        toMap();
    }

    @Test
    public void e_magicShowsSkillsAndDescriptionsAndCastsOnTheMap() {
        menu(3, true);
        // Member 0 knows no magic; RIGHT shows member 1's two skills.
        assertArrayEquals(new String[] {"没有魔法"}, c.equipPanel.items);
        Game.key(Game.RIGHT);
        assertArrayEquals(new String[] {"火球术", "治疗术"}, c.equipPanel.items);
        Game.key(Game.DOWN);
        // DOWN puts the cursor on 治疗术, and the painted text then ends with both names and
        // descriptions[11].
        assertTrue(new Recorder().text.toString().endsWith("火球术治疗术" + MagicData.descriptions[11]));
        Game.key(Game.FIRE);
        // Screen 12 lists the skills again, cursor on 火球术; casting that on the map only shows
        // effects[0].
        Game.waitScreen(12);
        Game.key(Game.FIRE);
        message(MagicData.effects[0]); // a battle skill
        // With member 1 at 1 HP, casting 治疗术 must raise HP and spend MP.
        stats[1][0] = 1;
        int mp = stats[1][1];
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(11);
        assertTrue(stats[1][0] > 1);
        assertTrue(stats[1][1] < mp);
        // Back keys close the pop-up, then screen 12, returning to the menu (screen 7).
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(12);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(7);
        toMap();
    }

    @Test
    public void f_questsListMainAndSideQuestsWithDescriptions() {
        // The quest states are copied and zeroed to see the empty list, then put back.
        int[] quests = (int[]) GameCanvas.expTable.clone();
        Arrays.fill(GameCanvas.expTable, 0);
        menu(4, true);
        assertArrayEquals(new String[] {"没有任务"}, c.equipPanel.items);
        // The first six characters of armorNames[0] serve as a marker for the main quest's
        // description; with no quests it must not be painted.
        assertTrue("no description left over", new Recorder().text.toString().indexOf(GameCanvas.armorNames[0].substring(0, 6)) < 0);
        toMap();
        GameCanvas.expTable = quests;
        menu(4, true);
        // Quest 0 is listed with the "{623102}" prefix in front of its name.
        assertArrayEquals(new String[] {"{623102}" + GameCanvas.missionNames[0]}, c.equipPanel.items);
        assertTrue(new Recorder().text.toString().indexOf(GameCanvas.armorNames[0].substring(0, 6)) >= 0);
        Game.key(Game.RIGHT);
        assertArrayEquals(new String[] {"没有任务"}, c.equipPanel.items);
        toMap();
        c.messageBox.runScript("/inn.s"); // the innkeeper's talk gives a side quest
        Game.playToMap();
        menu(4, true);
        Game.key(Game.RIGHT);
        // The side-quest list then holds altTaskNames[2], and the start of sideMissionTexts[2] is
        // painted.
        assertArrayEquals(new String[] {"{623102}" + GameCanvas.altTaskNames[2]}, c.equipPanel.items);
        assertTrue(new Recorder().text.toString().indexOf(GameCanvas.sideMissionTexts[2].substring(0, 6)) >= 0);
        toMap();
    }

    @Test
    public void g_saveWritesTheSlotAndReturnsToTheMap() {
        menu(5, true);
        // Two DOWN presses reach the third entry, which opens the save slots (screen 6).
        Game.keys(Game.DOWN, 2);
        Game.key(Game.FIRE);
        Game.waitScreen(6);
        assertEquals("存档一： 没有存档", c.saveSlotMenu.items[0]);
        GameCanvas.heroActor.setDirection(3); // the hero faces down-right
        // saved is taken after the turn, so the restored direction is checked too.
        saved = state();
        Game.key(Game.FIRE);
        message("游戏已保存");
        // After the pop-up the game returns straight to the map.
        Game.waitScreen(18);
        assertTrue(c.hasSave(0));
    }

    @Test
    public void h_loadBringsTheSavedGameBackAndSkipsEmptySlots() {
        // Walking left changes the position, so a match after the load proves the position was
        // restored.
        Game.keys(Game.LEFT, 3);
        assertFalse("the hero walked", saved.equals(state()));
        // Each change touches a part of state() the load must overwrite: gold, an item count, an
        // equipment slot, a stat, quest and side-quest states, a script variable and a skill.
        c.coins += 1000;
        GameCanvas.itemCounts2[34] = 3;
        c.equipTable[0][0] = -1;
        stats[0][8] = 9;
        GameCanvas.expTable[1] = 2;
        GameCanvas.altTaskStates[2] = 2;
        MessageBox.setVar("ST", 9);
        c.fightScene.addSkill(0, (byte) 19);
        menu(5, true);
        // One DOWN reaches the second entry, the load slots (screen 5).
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(5);
        // A used slot shows the saved map's name; an empty one says 没有存档.
        assertEquals("存档一：  魔法镇", c.loadSlotMenu.items[0]);
        assertEquals("存档二： 没有存档", c.loadSlotMenu.items[1]);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals("an empty slot does nothing", 5, GameCanvas.screenState);
        // UP goes back to slot one; FIRE loads it.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.playToMap();
        assertEquals(saved, state());
        // The follower stands behind the hero, up-left of him.
        Hero hero = GameCanvas.heroActor, follower = (Hero) GameCanvas.heroes.elementAt(1);
        assertTrue(follower.posX == hero.posX - 16 && follower.posY == hero.posY - 8 && follower.direction == 3);
    }

    @Test
    public void i_volumeHelpAndReturnToTitleWithoutSaving() {
        menu(5, true);
        // Entry counts are taken from the top: 3 for volume (screen 33), 4 for help (screen 3), 5
        // for the title (screen 1); the back key from either sub-screen returns to the menu.
        Game.keys(Game.DOWN, 3);
        Game.key(Game.FIRE);
        Game.waitScreen(33);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(7);
        Game.keys(Game.DOWN, 4);
        Game.key(Game.FIRE);
        Game.waitScreen(3);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(7);
        c.coins += 1000; // not saved: the next test loads the slot and finds the saved gold
        Game.keys(Game.DOWN, 5);
        Game.key(Game.FIRE);
        Game.waitScreen(1);
        // Leaving to the title empties the party and drops the map.
        assertEquals(0, GameCanvas.heroes.size());
        assertNull(c.map);
    }

    @Test
    public void j_continueLoadsFromTheTitleBehindTheStoryGate() {
        GameCanvas.allStoriesUnlocked = false; // as on a phone where the story was never bought
        // The first pass declines the offer and lands back on the title; the second accepts with
        // the left soft key, and the load goes ahead.
        for (int paid = 0; paid < 2; paid++) {
            // RIGHT moves the title cursor off new game to continue.
            Game.key(Game.RIGHT);
            Game.key(Game.FIRE);
            Game.waitScreen(5);
            // The slot written in g is still listed after the return to the title.
            assertEquals("存档一：  魔法镇", c.loadSlotMenu.items[0]);
            Game.key(Game.FIRE);
            Game.waitScreen(110);
            Game.key(paid == 0 ? Game.SOFT_RIGHT : Game.SOFT_LEFT); // declined: back to the title
        }
        Game.playToMap();
        assertTrue(GameCanvas.allStoriesUnlocked);
        // The gold added in i was never saved, so the state matches g's.
        assertEquals(saved, state());
    }
}
