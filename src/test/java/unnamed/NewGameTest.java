/*
 * Walks the new-game path from the title through the offer screen (110) that unlocks the full
 * story: first with sending unpaid so it fails, then declined, then paid, ending on the first map.
 * The tests run in name order on one game, and the lists Game.sending and Game.sent, watched from
 * startGame, accumulate across them.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Issue 3: new game through the story gate (unpaid, declined, paid), the start script and the first map.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {


    @BeforeClass
    public static void startGame() throws Exception {
        Game.toTitle();
        Game.watchSending();
    }

    static String offerText() {
        StringBuffer b = new StringBuffer();
        // Joins every line of the offer page so its full text can be checked with endsWith.
        for (int i = 0; i < Game.canvas.messageLines.length; i++) {
            b.append(Game.canvas.messageLines[i]);
        }
        return b.toString();
    }

    @Test
    public void a_unpaidOfferIsPagedThenFailsBackToTheTitle() {
        assertEquals(0, Game.canvas.menuIndex);
        Game.key(Game.FIRE);
        Game.waitScreen(110);
        assertEquals("开启游戏全剧情", Game.canvas.messageLines[0]);
        assertTrue(offerText().endsWith("获送开启游戏的所有剧情" + Game.canvas.descText));
        assertTrue("the tip of /yichaTip.txt", Game.canvas.descText.length() > 0);
        // DOWN scrolls one line, clamped to cursorLimit; two UP presses stop at 0.
        Game.key(Game.DOWN);
        assertEquals(Math.min(1, Game.canvas.cursorLimit), Game.canvas.textScroll);
        Game.keys(Game.UP, 2);
        assertEquals(0, Game.canvas.textScroll);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen(11);
        // Only one sending notice appears before the failure pop-up.
        assertEquals("[第1条发送中...]", Game.sending.toString());
        assertEquals("发送失败,请重试！", GameCanvas.itemNames2[0]);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(1);
        assertFalse(GameCanvas.allStoriesUnlocked);
        assertEquals("nothing sent, no UI-coin count", 0, GameCanvas.comboCount);
    }

    @Test
    public void b_declinedOfferGoesBackToTheTitle() {
        Game.key(Game.FIRE);
        Game.waitScreen(110);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(1);
        // Declining sends nothing, so the notice from a is still the only one.
        assertEquals(1, Game.sending.size());
        assertFalse(GameCanvas.allStoriesUnlocked);
    }

    @Test
    public void c_paidNewGameUnlocksTheStoryAndReachesTheMap() throws Exception {
        Game.paySms();
        Game.key(Game.FIRE);
        Game.waitScreen(110);
        Game.key(Game.SOFT_LEFT);
        Game.playToMap();
        assertEquals("[sms://10661234|KN]", Game.sent.toString());
        assertEquals("[第1条发送中..., 第1条发送中...]", Game.sending.toString());
        // The successful send adds one to comboCount.
        assertEquals(1, GameCanvas.comboCount);
        assertTrue(GameCanvas.allStoriesUnlocked);
        // Record 1 of GameSet holds the volume in byte 0 and the unlock flag, now 1, in byte 1.
        RecordStore settings = RecordStore.openRecordStore("GameSet", false);
        byte[] record = settings.getRecord(1);
        settings.closeRecordStore();
        assertEquals(GameCanvas.musicVolume, record[0]);
        assertEquals(1, record[1]);
        // /start.s: the loading bar filled, the first quest given, the village entered, the intro played.
        assertEquals(1, GameCanvas.expTable[0]);
        assertEquals(2, MessageBox.getVar("ST"));
        assertNotNull(Game.canvas.map);
        assertEquals("魔法镇", Game.canvas.currentMap);
        assertSame(GameCanvas.heroActor, GameCanvas.heroes.elementAt(0));
        assertTrue(GameCanvas.entities.contains(GameCanvas.heroActor));
        assertEquals(2, GameCanvas.heroes.size());
        // Holding LEFT for six frames, then two frames after release, must move the hero left.
        Game.calm();
        int x = GameCanvas.heroActor.posX;
        Game.canvas.keyPressed(Game.LEFT);
        Game.frames(6);
        Game.canvas.keyReleased(Game.LEFT);
        Game.frames(2);
        assertTrue("the hero walks left", GameCanvas.heroActor.posX < x);
        Game.key(Game.SOFT_LEFT);
        Game.waitScreen(7);
    }

}
