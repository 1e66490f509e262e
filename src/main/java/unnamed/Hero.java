package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An entity on the map: the lead hero, a party follower, an NPC or a wandering monster.
 * (posX, posY) is the top-left corner of its base box, sprite.width x sprite.height, in map pixels;
 * the sprite is drawn with its feet at the bottom centre of that box. Directions: 0 up-right,
 * 1 down-left, 2 up-left, 3 down-right; a step moves speed px across and speed / 2 px up or down.
 * Map sprites have actions 0..3 = standing and 4..7 = walking, one per direction.
 */
class Hero {
    // Walking sprites of party roles 0..2 (/action/r001 .. r003).
    static String[] defaultSprites = {"r001", "r002", "r003"};
    static String[][] defaultAnimations = {{"r001"}, {"r002"}, {"r003"}};

    private static final int SIGHT = 96;
    private static final int WALK_TICKS = 3;

    int posX;
    int posY;
    int speed;
    int tileX;
    int tileY;
    int frameIndex;
    int boxWidth;
    int boxHeight;
    // Screen-test box origin, written by GameCanvas.computeBox.
    int x;
    int y;
    int id;
    int type;
    int state;
    int stepCount;
    int stepLimit;
    int chaseTick;
    int chaseDelay;
    int waitTime;
    int waitCounter;
    int cooldown;
    int homeX;
    int homeY;
    int hp;
    int mp;
    int requestedDirection;
    int moveDir;
    byte direction;
    boolean moved;
    boolean active;
    boolean triggered;
    boolean scripted;
    boolean scriptBusy;
    boolean looping;
    boolean frozen;
    boolean cooling;
    boolean turned;
    // Time of defeat; the respawn waits 60 s of play, timeOffset being the time spent paused.
    long deathTime;
    long timeOffset;
    String name;
    String script;
    Animation sprite;
    Personality personality;
    Mount mount;

    private int action;
    private int animStep;
    private int animTick;

    Hero(int id) {
        this.id = id;
        if (Sprite.names != null && id < Sprite.names.length) {
            name = Sprite.names[id];
            type = Sprite.types[id];
        }
        speed = 4;
        direction = 1;
        state = 1;
        active = true;
        chaseDelay = 10;
        homeX = -1;
        homeY = -1;
        personality = new Personality();
        mount = new Mount(this);
        if (id < defaultSprites.length) {
            setAnimation(defaultSprites[id], defaultAnimations[id], null);
        }
    }

    // Called when the hero enters a map.
    void init() {
        moved = false;
        scripted = false;
        scriptBusy = false;
        stepCount = 0;
        triggered = false;
        if (sprite == null) {
            setAnimation(defaultSprites[0], defaultAnimations[0], null);
        }
        sprite.restoreImages();
        standStill(direction);
    }

    void setAnimation(String animName, String[] frameNames, String[] subNames) {
        sprite = GameCanvas.loadAnimation(animName, frameNames, subNames);
        action = -1;
        standStill(direction);
    }

    void releaseAnimation() {
        releaseImages();
    }

    void releaseImages() {
        if (sprite != null) {
            sprite.frameImages = null;
        }
    }

    void reloadImages() {
        if (sprite != null) {
            sprite.restoreImages();
        }
    }

    void dispose() {
        releaseImages();
    }

    void setDirection(int d) {
        direction = (byte) d;
        if (sprite != null) {
            show(action >= 4 ? 4 + d : d, false);
        }
    }

    void step(int d) {
        switch (d) {
            case 0:
                posX += speed;
                posY -= speed / 2;
                break;
            case 1:
                posX -= speed;
                posY += speed / 2;
                break;
            case 2:
                posX -= speed;
                posY -= speed / 2;
                break;
            case 3:
                posX += speed;
                posY += speed / 2;
                break;
        }
        moved = true;
        updateTile();
    }

    void animateWalk(int d) {
        show(4 + d, true);
        updateTile();
    }

    void standStill(int d) {
        show(d, false);
        updateTile();
    }

    // Switches to action a (restarting it) or, if it is already shown and advance is set, moves
    // it on by one step every WALK_TICKS calls.
    private void show(int a, boolean advance) {
        a = a % sprite.actions.length;
        if (a != action) {
            action = a;
            animStep = 0;
            animTick = 0;
        } else if (advance && ++animTick >= WALK_TICKS) {
            animTick = 0;
            animStep = (animStep + 1) % sprite.actions[action].frameCount;
        }
        frameIndex = sprite.actions[action].sequence[animStep];
    }

    private void updateTile() {
        if (TileMap.current != null && sprite != null) {
            tileX = (posX + sprite.width / 2) / TileMap.current.tileWidth;
            tileY = (posY + sprite.height / 2) / TileMap.current.tileHeight;
        }
    }

    // Looping scripted walks go back and forth.
    int nextDirection(int d) {
        return d ^ 1;
    }

    // Direction from this entity towards cell (tx, ty); on the same cell, the opposite of facing.
    int directionTo(int tx, int ty, int facing) {
        updateTile();
        int dx = tx - tileX;
        int dy = ty - tileY;
        if (dx == 0 && dy == 0) {
            return facing ^ 1;
        }
        return quadrant(dx, dy);
    }

    private static int quadrant(int dx, int dy) {
        if (dy < 0) {
            return dx >= 0 ? 0 : 2;
        }
        return dx < 0 ? 1 : 3;
    }

    // Points direction at map point (tx, ty) from the centre of the base box.
    void setTarget(int tx, int ty) {
        setDirection(quadrant(tx - (posX + sprite.width / 2), ty - (posY + sprite.height / 2)));
    }

    // True while a home point is set and not yet reached; reaching it clears it.
    boolean hasHome() {
        if (homeX < 0) {
            return false;
        }
        int dx = homeX - (posX + sprite.width / 2);
        int dy = homeY - (posY + sprite.height / 2);
        if (Math.abs(dx) <= speed && Math.abs(dy) <= speed) {
            homeX = -1;
            homeY = -1;
            return false;
        }
        return true;
    }

    boolean isNear(Hero h) {
        return Math.abs(h.posX - posX) < SIGHT && Math.abs(h.posY - posY) < SIGHT;
    }

    // h lies in the quarter of the map this entity faces.
    boolean canSee(Hero h) {
        int dx = h.posX - posX;
        int dy = h.posY - posY;
        boolean right = direction == 0 || direction == 3;
        boolean up = direction == 0 || direction == 2;
        return (right ? dx >= 0 : dx <= 0) && (up ? dy <= 0 : dy >= 0);
    }

    // Whether the base box overlaps (ox, oy, w, h); a removed entity (state 4) overlaps nothing.
    boolean intersects(int ox, int oy, int w, int h) {
        if (state == 4) {
            return false;
        }
        return posX < ox + w && ox < posX + sprite.width && posY < oy + h && oy < posY + sprite.height;
    }

    // (sx, sy) is the base box corner on screen. Removed entities (state 4) are not drawn.
    void draw(Graphics g, int sx, int sy) {
        if (state == 4) {
            return;
        }
        if (sprite.frameImages == null) {
            sprite.restoreImages();
        }
        sprite.paint(g, action, animStep, sx + sprite.width / 2, sy + sprite.height, 0);
    }
}
