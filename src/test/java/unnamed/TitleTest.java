/*
 * Starts the emulated game once and checks, in name order, the path from the opening screens to
 * the title menu and out of it. Each test depends on where the previous one left the cursor: c_
 * moves to entry 3, d_ steps back to entry 2 and then on to entry 4, e_ and g_ each take one more
 * step right, and f_ relies on the volume that c_ left above zero. e_ swaps the emulator host for
 * a recording proxy and puts it back in a finally block so that g_ runs against the real one.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

// Issue: build, start, and the screens up to the title menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    @BeforeClass
    public static void startGame() {
        Game.start();
    }

    @Test
    public void a_startShowsLogosThenVolumePromptThenTitle() {
        // Screen 0 shows before the volume prompt (33), and FIRE on the prompt leads on to the
        // title screen (1).
        Game.waitScreen(0);
        Game.waitScreen(33);
        assertEquals("音量：0", Game.canvas.battleMenu.items[0]);
        Game.key(Game.FIRE);
        Game.waitScreen(1);
        assertEquals(240, Game.canvas.buttonImage.getWidth());
        assertEquals(320, Game.canvas.buttonImage.getHeight());
        assertNotNull(Game.canvas.dialogImage);
        assertNotNull(Game.canvas.arrowImage);
    }

    @Test
    public void b_titleMenuMovesOverSevenEntriesAndWraps() {
        assertEquals(0, Game.canvas.menuIndex);
        // LEFT from entry 0 wraps to entry 6, and RIGHT from 6 wraps back to 0, so the menu has
        // seven entries.
        Game.key(Game.LEFT);
        assertEquals(6, Game.canvas.menuIndex);
        Game.key(Game.RIGHT);
        assertEquals(0, Game.canvas.menuIndex);
        Game.keys(Game.RIGHT, 6);
        assertEquals(6, Game.canvas.menuIndex);
        Game.key(Game.RIGHT);
        assertEquals(0, Game.canvas.menuIndex);
    }

    @Test
    public void c_volumeStepsWrapPlayAndAreKept() {
        Game.keys(Game.RIGHT, 3);
        Game.key(Game.FIRE);
        Game.waitScreen(33);
        assertNull(GameCanvas.player);
        // Each RIGHT adds 25, so the steps are 0, 25, 50, 75 and 100; there is a player only above
        // 0.
        Game.key(Game.RIGHT);
        assertEquals("音量：25", Game.canvas.battleMenu.items[0]);
        assertNotNull("music plays above 0", GameCanvas.player);
        Game.keys(Game.RIGHT, 3);
        assertEquals("音量：100", Game.canvas.battleMenu.items[0]);
        // RIGHT at 100 wraps to 0, stopping the music, and LEFT at 0 wraps back to 100.
        Game.key(Game.RIGHT);
        assertEquals("音量：0", Game.canvas.battleMenu.items[0]);
        assertNull("music stops at 0", GameCanvas.player);
        Game.key(Game.LEFT);
        assertEquals("音量：100", Game.canvas.battleMenu.items[0]);
        assertNotNull(GameCanvas.player);
        Game.key(Game.LEFT);
        // Volume is kept as a step number: 75 / 25 = 3.
        assertEquals(3, GameCanvas.musicVolume);
        // The setting is in the "GameSet" store; the next start reads it back.
        GameCanvas.musicVolume = 0;
        Game.canvas.loadSettings();
        assertEquals(3, GameCanvas.musicVolume);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(1);
    }

    @Test
    public void d_helpAndAboutShowTheirPagesAndGoBack() {
        Game.keys(Game.LEFT, 1);
        assertEquals(2, Game.canvas.menuIndex);
        Game.key(Game.FIRE);
        Game.waitScreen(3);
        // The help page is the first info text wrapped to 240 minus the cursor value, one menu
        // line per wrapped line.
        assertEquals(GameCanvas.wrapText(GameCanvas.infoTexts[0], 240 - Game.canvas.cursor).length, Game.canvas.menuItems.length);
        Game.waitFor("the help text to scroll", new Game.Condition() {
            public boolean holds() {
                // A negative offset shows that the page scrolls by itself without a key press.
                return Game.canvas.scrollOffset < 0;
            }
        });
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(1);
        Game.keys(Game.RIGHT, 2);
        Game.key(Game.FIRE);
        Game.waitScreen(3);
        assertEquals(GameCanvas.wrapText(GameCanvas.infoTexts[1], 240 - Game.canvas.cursor).length, Game.canvas.menuItems.length);
        Game.key(Game.SOFT_RIGHT);
        Game.waitScreen(1);
    }

    @Test
    public void e_moreGamesHandsTheAddressToThePlatform() throws Exception {
        final Vector requests = new Vector();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The proxy records the argument of each platformRequest call and answers false, and
        // passes every other call to the real host.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            requests.addElement(args[0]);
                            return Boolean.FALSE;
                        }
                        return method.invoke(host, args);
                    }
                }));
        try {
            Game.key(Game.RIGHT);
            assertEquals(5, Game.canvas.menuIndex);
            Game.key(Game.FIRE);
            Game.waitFor("the request", new Game.Condition() {
                public boolean holds() {
                    // Exactly one request must arrive for the single FIRE press.
                    return requests.size() == 1;
                }
            });
            assertEquals("http://portal.example/.", requests.elementAt(0));
        } finally {
            MIDletBridge.setMicroEmulator(host);
        }
    }

    @Test
    public void f_hostPauseStopsMusicAndResumeStartsIt() {
        // This depends on c_ having left the volume at step 3; with volume 0 there would be no
        // player to stop.
        assertTrue(GameCanvas.musicVolume != 0);
        Game.canvas.hideNotify();
        assertNull(GameCanvas.player);
        Game.canvas.showNotify();
        assertNotNull(GameCanvas.player);
    }

    @Test
    public void g_exitEndsTheLoopAndTheMidlet() {
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        Game.key(Game.RIGHT);
        assertEquals(6, Game.canvas.menuIndex);
        Game.canvas.keyPressed(Game.FIRE);
        Game.waitFor("the MIDlet to end", new Game.Condition() {
            public boolean holds() {
                // Exit must both end the game thread and replace the current MIDlet taken before
                // the key press.
                return !Game.canvas.gameThread.isAlive() && MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
    }
}
