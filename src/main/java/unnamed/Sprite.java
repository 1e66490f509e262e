package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animated object of the battle scene and base of Fighter and MagicData. It plays one action of
 * its Animation: frame is the step within the action, and it moves on once every frameDelay + 1
 * updates (frameTick counts the updates in between). (x, y) is the anchor, the bottom centre of
 * the drawn frame.
 */
class Sprite {
    // The NPC table of /npc.tbd, indexed by NPC id; map entities (Hero) take their name and type from it.
    static String[] names;
    static String[] talks;
    static String[] descriptions;
    static byte[] types;
    static byte[] groups;
    static byte[] modes;

    Animation anim;
    int x;
    int y;
    int action;
    int frame;
    int frameTick;
    int frameDelay;

    Sprite(int id) {
        frameDelay = 1;
    }

    // Animation /action/<animName>.an with the single frame image /action/<frameName>.p.
    void load(String animName, String frameName, String[] sub) {
        anim = GameCanvas.loadAnimation(animName, new String[] { frameName }, sub);
        action = 0;
        frame = 0;
        frameTick = 0;
    }

    void setAction(int newAction) {
        action = newAction;
        frame = 0;
        frameTick = 0;
    }

    // Advances the current action and starts it again after its last step.
    void update() {
        if (frameTick < frameDelay) {
            frameTick++;
            return;
        }
        frameTick = 0;
        frame++;
        if (frame >= anim.actions[action].frameCount) {
            frame = 0;
        }
    }

    void paint(Graphics g) {
        paintAt(g, x, y);
    }

    // Callers may count frame past the end of the action (skills 25 and 27), so the step wraps.
    void paintAt(Graphics g, int px, int py) {
        anim.paint(g, action, frame % anim.actions[action].frameCount, px, py, 0);
    }

    // Drops the frame images; GameCanvas.loadAnimation reloads them for the next user of the
    // cached animation.
    void release() {
        anim.frameImages = null;
        anim = null;
    }
}
