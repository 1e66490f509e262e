package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The flying carpet a map entity rides on (Hero.mount). type picks the carpet colour, active is
 * saved with the game, state != 0 makes the map draw it, count != 0 shows it on the status page.
 */
class Mount {
    private static final int[] COLORS = {0xB03030, 0x3050B0, 0x30A050, 0xC09020, 0x8040A0};

    int type;
    int active;
    int state;
    int facing;
    int count;
    private final Hero owner;

    Mount(Hero owner) {
        this.owner = owner;
    }

    // restore is true when the carpet is put back on map entry (the caller seats the party
    // itself) and false when an item gives it now, which also seats the followers.
    void attach(boolean restore, int type, boolean on) {
        this.type = type;
        active = on ? 1 : 0;
        state = active;
        count = active;
        if (!restore && on) {
            Vector party = GameCanvas.heroes;
            for (int i = 1; i < party.size(); i++) {
                ((Hero) party.elementAt(i)).mount.setSlot(i == 1 ? 3 : 6);
            }
        }
    }

    // Seats a follower on the leader's carpet; slot is the seat (3 or 6), non-zero so it is drawn.
    void setSlot(int slot) {
        state = slot;
        active = 1;
        count = 1;
    }

    // (x, y) is the owner's box corner on screen; the carpet lies under its feet, fringe in front.
    void paint(Graphics g, int x, int y) {
        int w = owner.sprite.width + 8;
        int left = x - 4;
        int top = y + owner.sprite.height - 4;
        g.setClip(0, 0, 240, 320);
        g.setColor(COLORS[type % COLORS.length]);
        g.fillRect(left, top, w, 6);
        g.setColor(0xF0D060);
        g.drawRect(left, top, w - 1, 5);
        int fringe = facing == 0 || facing == 3 ? left + w : left - 3;
        g.drawLine(fringe, top + 1, fringe + 2, top + 1);
        g.drawLine(fringe, top + 4, fringe + 2, top + 4);
    }
}
