package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Test driver: starts the game in MicroEmulator's headless host, as the README's start command
 * does, and plays it through key presses on the canvas.
 */
class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int NUM5 = '5', FLY = '#';

    static GameCanvas canvas;

    static GameCanvas start() {
        org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "com.dobetter.client.GameMidlet" });
        waitFor("the canvas", new Condition() {
            public boolean holds() {
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                return midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas;
            }
        });
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return canvas;
    }

    /** Starts the game and answers the boot volume prompt with its first entry, reaching the title. */
    static GameCanvas toTitle() {
        start();
        waitScreen(33);
        key(FIRE);
        waitScreen(1);
        return canvas;
    }

    /** One press and release of a raw MIDP key code, each followed by two frames of the game loop. */
    static void key(int code) {
        canvas.keyPressed(code);
        frames(2);
        canvas.keyReleased(code);
        frames(2);
    }

    /** Waits until the game loop has run n more frames (DrawUtil.tick is called once a frame). */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            final int tick = frameTick();
            waitFor("a frame", new Condition() {
                public boolean holds() {
                    return frameTick() != tick;
                }
            });
        }
    }

    static int frameTick() {
        try {
            java.lang.reflect.Field field = DrawUtil.class.getDeclaredField("frameTick");
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    static void waitScreen(final int state) {
        waitFor("screen " + state, new Condition() {
            public boolean holds() {
                return GameCanvas.screenState == state;
            }
        });
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + GameCanvas.screenState + ")");
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
