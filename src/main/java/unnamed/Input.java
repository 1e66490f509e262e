package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Static keyboard state. Raw MIDP key codes are translated to internal codes 0..22:
 * 0 UP, 1 DOWN, 2 LEFT, 3 RIGHT, 4 FIRE, 9 left soft key, 10 right soft key, 11..20 NUM0..NUM9,
 * 21 '*', 22 '#'. The canvas calls press() and update() from keyPressed; the game loop reads
 * presses with isPressed() and calls release() and clear() one frame after keyReleased.
 */
public class Input {

    private static final int KEY_COUNT = 23;

    /** Presses recorded by press() and not yet latched by update(). */
    private static final boolean[] incoming = new boolean[KEY_COUNT];
    /** Latched presses that isPressed(code, true) has not consumed yet. */
    private static final boolean[] pending = new boolean[KEY_COUNT];
    /** Keys that are down. */
    private static final boolean[] held = new boolean[KEY_COUNT];

    /**
     * Raw key code to internal code, or -1. The arrows, select and soft keys use the codes of
     * MicroEmulator's devices (and Nokia phones): UP -1, DOWN -2, LEFT -3, RIGHT -4, SELECT -5,
     * left soft -6, right soft -7.
     */
    private static int translate(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return 11 + (keyCode - Canvas.KEY_NUM0);
        }
        switch (keyCode) {
            case -1:
                return 0;
            case -2:
                return 1;
            case -3:
                return 2;
            case -4:
                return 3;
            case -5:
                return 4;
            case -6:
                return 9;
            case -7:
                return 10;
            case Canvas.KEY_STAR:
                return 21;
            case Canvas.KEY_POUND:
                return 22;
            default:
                return -1;
        }
    }

    /** Records the raw key code as pressed. */
    static void press(int keyCode) {
        int code = translate(keyCode);
        if (code >= 0) {
            incoming[code] = true;
        }
    }

    /** Makes the presses recorded since the last call visible to isPressed. */
    static void update() {
        for (int i = 0; i < KEY_COUNT; i++) {
            if (incoming[i]) {
                incoming[i] = false;
                pending[i] = true;
                held[i] = true;
            }
        }
    }

    /** Marks the raw key code as released. */
    static void release(int keyCode) {
        int code = translate(keyCode);
        if (code >= 0) {
            held[code] = false;
        }
    }

    /** Forgets every pending or held key. */
    static void clear() {
        for (int i = 0; i < KEY_COUNT; i++) {
            incoming[i] = false;
            pending[i] = false;
            held[i] = false;
        }
    }

    /** True while any key is held or a press is pending. */
    static boolean hasInput() {
        for (int i = 0; i < KEY_COUNT; i++) {
            if (pending[i] || held[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * With consume, true once per press of internal key code (the press is then used up).
     * Without consume, true while the key is held or its press is pending.
     */
    static boolean isPressed(int code, boolean consume) {
        if (consume) {
            if (pending[code]) {
                pending[code] = false;
                return true;
            }
            return false;
        }
        return pending[code] || held[code];
    }
}
