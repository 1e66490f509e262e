package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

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

    /** Texts sent through the accepting "sms" connection, as "address|payload". */
    static final Vector sent = new Vector();

    /**
     * Test code only: gives the emulator an accepting "sms" connection, so every purchase is paid.
     * The game itself has none, and there every purchase answers unpaid.
     */
    static void paySms() {
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            public Connection open(final String url, int mode, boolean timeouts) {
                return new MessageConnection() {
                    public Message newMessage(String type) {
                        return new TextMessage() {
                            String text;

                            public void setPayloadText(String data) {
                                text = data;
                            }

                            public String toString() {
                                return text;
                            }
                        };
                    }

                    public void send(Message message) {
                        sent.addElement(url + "|" + message);
                    }

                    public void close() {
                    }
                };
            }
        });
    }

    /** From the title, starts a new game through the paid story gate and waits for the map, its characters held still. */
    static void newGame() {
        newGame(18);
        calm();
    }

    /** From the title, starts a new game through the paid story gate and reads on to screen (see playTo). */
    static void newGame(int screen) {
        paySms();
        canvas.menuIndex = 0;
        key(FIRE);
        waitScreen(110);
        key(SOFT_LEFT);
        playTo(screen);
    }

    /** Reads through the story screens (dialogue, pop-ups, pages, panels, choices) until the player walks. */
    static void playToMap() {
        playTo(18);
    }

    /** Reads through the story screens until screen opens (18: until the player walks). */
    static void playTo(int screen) {
        long end = System.currentTimeMillis() + 60000;
        while (!(GameCanvas.screenState == screen && (screen != 18 || MessageBox.mode == 5))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no screen " + screen + " (screen " + GameCanvas.screenState + ", mode " + MessageBox.mode + ")");
            }
            switch (GameCanvas.screenState) {
            case 10:
            case 101:
                key(FIRE);
                break;
            case 11:
            case 24:
                // A timed pop-up closes by itself; the back key would reach the map.
                if (canvas.exp > 0) {
                    frames(1);
                    break;
                }
                key(SOFT_RIGHT);
                break;
            case 20:
                key(SOFT_RIGHT);
                break;
            default:
                frames(1);
            }
        }
    }

    /** The sending screen 124 as each paint of it showed it: "第N条发送中...". */
    static final Vector sending = new Vector();

    /** Records every paint of the sending screen 124 (see sending). */
    static void watchSending() throws Exception {
        Object display = DeviceFactory.getDevice().getDeviceDisplay();
        Field context = display.getClass().getDeclaredField("context");
        context.setAccessible(true);
        ((EmulatorContext) context.get(display)).getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                if (GameCanvas.screenState == 124) {
                    sending.addElement("第" + SmsSender.sendCount + "条发送中...");
                }
            }
        });
    }

    /**
     * The texts one frame of the current screen draws, joined, so that a text the game wraps reads as
     * one whatever the font's glyph widths. With a colour, only the texts drawn in it whose line
     * stands wholly inside the clip and the 240x320 screen.
     */
    static String drawnTexts(final int color) {
        final StringBuffer sb = new StringBuffer();
        java.awt.Graphics2D awt = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB).createGraphics();
        awt.setClip(0, 0, 240, 320);
        canvas.renderFrame(new J2SEDisplayGraphics(awt, new J2SEMutableImage(240, 320)) {
            public void drawString(String s, int x, int y, int anchor) {
                if (color < 0 || getColor() == color && x >= 0 && y >= Math.max(0, getClipY())
                        && y + getFont().getHeight() <= Math.min(320, getClipY() + getClipHeight())) {
                    sb.append(s);
                }
            }
        });
        return sb.toString();
    }

    /** Test setup only: puts the hero's base box on cell (tx, ty), as the script command "map" does. */
    static void place(int tx, int ty, int dir) {
        GameCanvas.heroActor.posX = tx * 16;
        GameCanvas.heroActor.posY = ty * 16 + 4;
        GameCanvas.heroActor.setDirection(dir);
        canvas.centerCamera();
        frames(1);
    }

    /**
     * Keeps the characters that move on their own still, so that staged walks and touches repeat,
     * on cells out of the way of every spot the tests walk to: a monster on (3, 17), open on both
     * maps, the wanderer (the village's kid) on his cell from /v1.s, (16, 8).
     */
    static void calm() {
        for (int i = 0; i < GameCanvas.entities.size(); i++) {
            Hero h = (Hero) GameCanvas.entities.elementAt(i);
            if (h.type == 1) {
                h.frozen = true;
            } else if (h.type == 6) {
                h.waitTime = 0;
            }
        }
        frames(1); // no step of theirs is under way when they are placed
        for (int i = 0; i < GameCanvas.entities.size(); i++) {
            Hero h = (Hero) GameCanvas.entities.elementAt(i);
            if (h.type == 1) {
                h.posX = 3 * 16;
                h.posY = 17 * 16 + 4;
            } else if (h.type == 6) {
                h.posX = 16 * 16;
                h.posY = 8 * 16 + 4;
            }
        }
    }

    static Hero monster() {
        for (int i = 0;; i++) {
            Hero h = (Hero) GameCanvas.entities.elementAt(i);
            if (h.type == 1) {
                return h;
            }
        }
    }

    /** The hero steps into the map's monster (brought back first if it is down), no one else in the way. */
    static void touchMonster() {
        final Hero m = monster();
        if (m.state == 4) {
            m.deathTime -= 61000;
            waitFor("the monster back", () -> m.state == 1);
        }
        calm();
        // Both maps are open around cell (4, 4): the hero stands there, the monster just up-right.
        Hero h = GameCanvas.heroActor;
        h.posX = 4 * 16;
        h.posY = 4 * 16 + 4;
        m.posX = h.posX + h.sprite.width + 2;
        m.posY = h.posY;
        canvas.keyPressed(UP);
        waitScreen(15);
        canvas.keyReleased(UP);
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
        long end = System.currentTimeMillis() + 30000;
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
