/*
 * Plays one new game through the emulator and checks the map: the intro sequence, walking and the
 * camera, collisions, dialogue and choices, the tile script into the cellar, the flying carpet,
 * the wanderer, and a monster's return and chase. A daemon watcher thread, started before the new
 * game, records each screen change, any white flash and the lowest camera value during the pan,
 * which the first test reads afterwards. The tests run in name order and share one game, so each
 * leaves the player free to walk on the village map for the next; calm holds the moving characters
 * still between them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Issue: on the map: walking, talking, scripted screens, flying.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {

    /** What the new game showed: its screens in order, the white flash, the pan's lowest camera. */
    static final Vector screens = new Vector();
    static boolean flashSeen;
    /**
     * Starts at 0 and only takes the minimum while screen 23 shows; camera values are negated
     * scroll offsets, so a pan down the map drives it below the resting value.
     */
    static int lowestPanCamera;
    /** The intro page's text as the screen drew it once typed out (see Game.drawnTexts). */
    static String pageText;

    @BeforeClass
    public static void startGame() {
        Game.toTitle();
        Thread watcher = new Thread() {
            public void run() {
                while (true) {
                    // A screen is appended only when it differs from the last one recorded; on an
                    // empty list the comparison is against null, so the first screen is always
                    // stored.
                    Integer s = new Integer(GameCanvas.screenState);
                    if (!s.equals(screens.isEmpty() ? null : screens.lastElement())) {
                        screens.addElement(s);
                    }
                    flashSeen |= Game.canvas.flashing;
                    if (GameCanvas.screenState == 23) {
                        lowestPanCamera = Math.min(lowestPanCamera, GameCanvas.cameraY);
                    }
                    Game.sleep(1);
                }
            }
        };
        watcher.setDaemon(true);
        // Polling every millisecond at top priority keeps short screens and the brief flash from
        // slipping between two samples.
        watcher.setPriority(Thread.MAX_PRIORITY);
        watcher.start();
        // Stops on the intro page (screen 24), then gives it 80 frames to type out before only the
        // texts drawn in that colour are captured.
        Game.newGame(24);
        Game.frames(80);
        pageText = Game.drawnTexts(16753679);
        Game.playToMap();
        Game.calm();
    }

    static Hero hero() {
        return GameCanvas.heroActor;
    }

    static Hero find(String name) {
        return Game.canvas.messageBox.findByName(name);
    }

    static void hold(int code, int n) {
        Game.canvas.keyPressed(code);
        Game.frames(n);
        Game.canvas.keyReleased(code);
        Game.frames(2);
    }


    /**
     * The centre of the 16-pixel box: place(7, 7) sets posX 112, and (112 + 8) / 16 = 7.
     */
    static int cellX() {
        return (hero().posX + 8) / 16;
    }

    /**
     * place puts posY at ty * 16 + 4, so (116 + 4) / 16 = 7 for row 7.
     */
    static int cellY() {
        return (hero().posY + 4) / 16;
    }

    /**
     * The camera centres the hero's point on the 240x320 screen, clamped to the map: posX 64 gives
     * 72 - 120 = -48, clamped to 0, so cameraX is 0.
     */
    static void assertCameraOnHero() {
        TileMap map = Game.canvas.map;
        assertEquals(-Math.max(0, Math.min(map.pixelWidth - 240, hero().posX + 8 - 120)), GameCanvas.cameraX);
        assertEquals(-Math.max(0, Math.min(map.pixelHeight - 320, hero().posY + 4 - 160)), GameCanvas.cameraY);
    }

    /**
     * Screen 18 with mode 5 is the state in which the player walks, the same test playTo uses.
     */
    static void waitTurn() {
        Game.waitFor("the player's turn", new Game.Condition() {
            public boolean holds() {
                return GameCanvas.screenState == 18 && MessageBox.mode == 5;
            }
        });
    }

    /** From the cellar's entry, down to cell (7, 17), which leads back up to the village. */
    static void backToVillage() {
        Game.calm();
        // At most 12 rounds of three frames down then three right, stopping as soon as the map
        // changes; the assertion after the loop fails if the exit was not reached.
        for (int i = 0; i < 12 && !"魔法镇".equals(Game.canvas.currentMap); i++) {
            hold(Game.DOWN, 3);
            hold(Game.RIGHT, 3);
        }
        assertEquals("魔法镇", Game.canvas.currentMap);
        waitTurn();
        Game.calm();
    }

    /** Walks against an NPC from a cell beside it and talks. */
    static void talk(int tx, int ty, int key) {
        // Placed facing up, then held against the NPC for 10 frames, so the talk key finds it.
        Game.place(tx, ty, 0);
        hold(key, 10);
        Game.key(Game.NUM5);
    }

    @Test
    public void a_newGameIntroOpensPageCameraPanFlashDialogueAndPopUp() {
        // Each search starts at the previous hit, which enforces the order page, pan, dialogue,
        // pop-up; page > 0 because the title screens come first.
        int page = screens.indexOf(new Integer(24));
        int pan = screens.indexOf(new Integer(23), page);
        int say = screens.indexOf(new Integer(10), pan);
        int popUp = screens.indexOf(new Integer(11), say);
        assertTrue(screens.toString(), page > 0 && pan > page && say > pan && popUp > say);
        assertEquals("魔盒传奇魔法镇世代供奉着一只神秘的魔盒。直到那一夜……", pageText);
        assertTrue(flashSeen);
        assertTrue("the pan moved the camera", lowestPanCamera < GameCanvas.cameraY);
        assertCameraOnHero();
        assertEquals("魔法镇", Game.canvas.bannerText);
        // bootStep is 2 on the village map; the cellar test sees 0 there and 2 again on return.
        assertEquals(2, Game.canvas.bootStep);
        Game.waitFor("weather particles", new Game.Condition() {
            public boolean holds() {
                return Game.canvas.effects.size() > 0;
            }
        });
    }

    @Test
    public void b_keysWalkDiagonallyCameraAndFollowerFollow() {
        Game.place(11, 13, 1);
        // Directions 0 up-right, 1 down-left, 2 up-left, 3 down-right: 4 px across, 2 px up or down.
        int[] keys = {Game.UP, '2', '3', Game.DOWN, '8', '7', Game.LEFT, '4', '1', Game.RIGHT, '6', '9'};
        // Keys come in threes per direction, so i / 3 picks the step: steps is the horizontal move
        // over 4, and the vertical move must be steps times 2 in that direction's sign, e.g. 3
        // steps up-right move +12, -6.
        int[] dx = {4, -4, -4, 4};
        int[] dy = {-2, 2, -2, 2};
        for (int i = 0; i < keys.length; i++) {
            int x = hero().posX;
            int y = hero().posY;
            hold(keys[i], 3);
            int steps = (hero().posX - x) / dx[i / 3];
            assertTrue("key " + keys[i], steps > 0 && hero().posY - y == steps * dy[i / 3]);
            assertCameraOnHero();
        }
        // After walking up-right, the follower stands one step behind: 16 px left, 8 px down,
        // facing the same way.
        hold(Game.UP, 6);
        Hero follower = (Hero) GameCanvas.heroes.elementAt(1);
        assertTrue(follower.posX == hero().posX - 16 && follower.posY == hero().posY + 8 && follower.direction == 0);
    }

    @Test
    public void c_mapEdgesBlockedTilesAndCharactersStopTheHero() {
        // The top-left corner of the village.
        Game.place(2, 2, 2);
        hold(Game.LEFT, 12);
        int x = hero().posX;
        int y = hero().posY;
        // Already pressed into the corner; four more frames must leave the position unchanged on
        // cell (1, 1).
        hold(Game.LEFT, 4);
        assertTrue(x == hero().posX && y == hero().posY && cellX() == 1 && cellY() == 1);
        // Cell (6, 6) is blocked: walking up-left into it, the hero slides along it and around it.
        Game.place(7, 7, 2);
        Game.canvas.keyPressed(Game.LEFT);
        // Checked on every frame, not only at the end, so a single frame inside the blocked cell
        // fails the test.
        for (int i = 0; i < 12; i++) {
            Game.frames(1);
            assertFalse(cellX() == 6 && cellY() == 6);
        }
        Game.canvas.keyReleased(Game.LEFT);
        Game.frames(2);
        assertTrue(cellX() < 6);
        // The chief stands on (8, 9).
        Game.place(9, 10, 2);
        hold(Game.LEFT, 10);
        assertTrue(Game.canvas.blocked);
        assertEquals("村长", Game.canvas.blockerName);
        x = hero().posX;
        // Once blocked by the chief, further presses do not move the hero.
        hold(Game.LEFT, 4);
        assertEquals(x, hero().posX);
    }

    @Test
    public void d_talkTurnsTheNpcAndPagesTheDialogue() {
        Hero inn = find("旅店老板");
        // The innkeeper faces direction 3 until spoken to, then turns to direction 1.
        assertEquals(3, inn.direction);
        talk(4, 13, Game.RIGHT);
        assertEquals(10, GameCanvas.screenState);
        assertEquals(1, inn.direction);
        assertEquals("旅店老板", Game.canvas.helpText);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        // The second speech has three lines: two pages.
        assertEquals(3, GameCanvas.dialogLines2.length);
        assertEquals("那些史莱姆白天躲着，晚上出来捣乱。", GameCanvas.dialogLines2[1]);
        // The second speech is still typing: the page is not open and only part of the first line
        // is revealed.
        assertFalse("typing", Game.canvas.isDialogOpen);
        assertTrue(Game.canvas.charIndex2 > 0 && Game.canvas.charIndex2 < GameCanvas.dialogLines2[0].length());
        Game.key(Game.NUM5);
        assertTrue("the page is complete", Game.canvas.isDialogOpen);
        assertEquals(2, Game.canvas.pageMode);
        Game.key(Game.NUM5);
        assertEquals(2, Game.canvas.lineIndex);
        assertEquals(10, GameCanvas.screenState);
        Game.key(Game.NUM5);
        Game.key(Game.NUM5);
        waitTurn();
        // A text that starts with a line break opens on an empty line.
        assertArrayEquals(new String[] {"", "魔盒"}, GameCanvas.wrapText("\n魔盒", 215));
    }

    @Test
    public void e_choiceListStoresThePickAndOpensTheInfoPanel() {
        talk(9, 10, Game.LEFT);
        Game.key(Game.NUM5);
        Game.key(Game.NUM5);
        Game.waitScreen(101);
        assertEquals("关于魔盒", Game.canvas.buttonMenu.items[0]);
        // A stale value of 9, so the assertion shows the pick overwrote it with 0.
        MessageBox.setVar("optionIndex", 9);
        Game.key(Game.FIRE);
        Game.waitScreen(20);
        assertEquals(0, MessageBox.getVar("optionIndex"));
        assertEquals("失落的魔盒", Game.canvas.confirmDialog.items[0]);
        Game.key(Game.SOFT_RIGHT);
        waitTurn();
        // Second visit to the innkeeper: a drink, then a pop-up that closes on its own.
        talk(4, 13, Game.RIGHT);
        Game.key(Game.NUM5);
        Game.key(Game.NUM5);
        Game.waitScreen(101);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(11);
        assertEquals(1, MessageBox.getVar("optionIndex"));
        // A positive exp is the pop-up's own timer; playTo relies on the same field to leave such
        // pop-ups alone.
        assertEquals(1000, Game.canvas.exp);
        waitTurn();
    }

    @Test
    public void f_tileScriptMovesThePartyToTheCellarAndBack() {
        // Reset so only the flash of the map change is counted.
        flashSeen = false;
        Game.place(16, 5, 0);
        hold(Game.UP, 8);
        assertEquals("旅店地窖", Game.canvas.currentMap);
        assertEquals(Game.canvas.currentMap, Game.canvas.bannerText);
        assertTrue(flashSeen);
        assertEquals(0, Game.canvas.bootStep);
        assertNotNull(find("绿史莱姆"));
        // Village characters are unloaded in the cellar while the party keeps both members.
        assertNull(find("村长"));
        assertEquals(2, GameCanvas.heroes.size());
        backToVillage();
        assertNotNull(find("村长"));
        assertEquals(2, Game.canvas.bootStep);
    }

    /** The fly key refused with a pop-up that only a key closes. */
    static void fly(String refusal) {
        Game.key(Game.FLY);
        assertEquals(refusal, GameCanvas.itemNames2[0]);
        Game.frames(10);
        assertEquals(11, GameCanvas.screenState);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(18, GameCanvas.screenState);
    }

    @Test
    public void g_flyingCarpet() {
        int stage = MessageBox.getVar("ST");
        // Without the carpet the fly key does nothing; stage 17 gives the repair refusal instead,
        // and the stored stage is then restored.
        Game.key(Game.FLY);
        assertEquals(18, GameCanvas.screenState);
        assertFalse(GameCanvas.flightMode);
        MessageBox.setVar("ST", 17);
        fly("飞毯损坏需修补，秘籍菜单中修补魔毯");
        MessageBox.setVar("ST", stage);
        // Buying the carpet is the paid-feature list's job.
        GameCanvas.extraFlagB = true;
        Hero follower = (Hero) GameCanvas.heroes.elementAt(1);
        Game.key(Game.FLY);
        assertTrue(GameCanvas.flightMode);
        assertEquals("ft_2", hero().sprite.frameNames[0]);
        // The follower goes to state 4 while the carpet flies and back to 0 on landing.
        assertEquals(4, follower.state);
        Game.key(Game.FLY);
        assertFalse(GameCanvas.flightMode);
        assertEquals("r001", hero().sprite.frameNames[0]);
        assertEquals(0, follower.state);
        // Flying into the cellar, where flying is not allowed, lands the hero.
        Game.key(Game.FLY);
        Game.place(16, 5, 0);
        hold(Game.UP, 8);
        assertEquals("旅店地窖", Game.canvas.currentMap);
        assertFalse(GameCanvas.flightMode);
        assertEquals("r001", hero().sprite.frameNames[0]);
        fly("这里不能使用飞毯");
        assertFalse(GameCanvas.flightMode);
        backToVillage();
    }

    @Test
    public void h_wanderersTurnAtRandom() {
        final Hero kid = find("小孩");
        final int x = kid.posX;
        final int dir = kid.direction;
        // calm set the wait to 0 to hold the kid still; 30 lets him move, and the old value is put
        // back afterwards.
        kid.waitTime = 30;
        Game.waitFor("the wanderer to turn", new Game.Condition() {
            public boolean holds() {
                return kid.direction != dir && kid.posX != x;
            }
        });
        kid.waitTime = 0;
    }

    @Test
    public void i_defeatedMonsterComesBackAfterSixtySeconds() {
        // Marked defeated as the end of a won battle marks it.
        Hero slime = find("绿史莱姆");
        slime.state = 4;
        slime.active = false;
        // Only 50 seconds have passed, so five frames later it is still down; at 61 seconds it
        // returns and leaves activeEffects.
        slime.deathTime = System.currentTimeMillis() - 50000;
        GameCanvas.activeEffects.addElement(slime);
        Game.frames(5);
        assertEquals(4, slime.state);
        slime.deathTime = System.currentTimeMillis() - 61000;
        Game.frames(2);
        assertEquals(1, slime.state);
        assertTrue(GameCanvas.activeEffects.isEmpty());
    }

    /** Faces up-right, aims on the next frame. */
    static void chase(Hero monster) {
        monster.setDirection(0);
        // A full chaseTick makes the monster aim on the very next frame, and unfreezing lets it
        // move.
        monster.chaseTick = monster.chaseDelay;
        monster.frozen = false;
        Game.frames(1);
    }

    @Test
    public void j_monsterInSightChasesTheHeroAndItsTouchRunsItsScript() {
        final Hero slime = find("绿史莱姆");
        Game.place(11, 13, 1);
        // Level with the hero and facing it: it aims at the hero's middle, a little lower.
        slime.posX = hero().posX - 40;
        slime.posY = hero().posY;
        chase(slime);
        // Level with the hero yet aiming a little below his middle, it picks direction 3,
        // down-right.
        assertEquals(3, slime.direction);
        // On the line to the hero: it walks into him.
        slime.frozen = true;
        slime.posX = hero().posX - 40;
        slime.posY = hero().posY + 20;
        chase(slime);
        // The touch sets heroEncounterFlag and the monster's name; the battle screen 15 follows.
        Game.waitFor("the touch", new Game.Condition() {
            public boolean holds() {
                return Game.canvas.heroEncounterFlag;
            }
        });
        assertEquals("绿史莱姆", Game.canvas.encounterName);
        Game.waitScreen(15);
        assertTrue(GameCanvas.inBattle);
    }
}
