package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A burst of weather particles (snow, slanted rain). Each particle drifts diagonally down-left
 * by |v| pixels per frame on both axes for its life in frames. A particle is drawn as a frame
 * image when the effect has frames, otherwise as a white dot of its size.
 */
public class ParticleEffect {

    private final Image[] frames;
    private final int[] px;
    private final int[] py;
    private final int[] speed;
    private final int[] size;
    private final int[] life;

    /** True once every particle has expired; the owner then drops the effect. */
    public boolean finished;

    /** count particles drawn with frames; kind 0 (the only kind created) is this drift. */
    public ParticleEffect(Image[] frames, int count, int kind) {
        this.frames = frames;
        px = new int[count];
        py = new int[count];
        speed = new int[count];
        size = new int[count];
        life = new int[count];
    }

    /** Starts particle i at (x, y) with step v (negative: leftwards and down), size and life. */
    public void setParticle(int i, int x, int y, int v, int particleSize, int frames) {
        px[i] = x;
        py[i] = y;
        speed[i] = v;
        size[i] = particleSize;
        life[i] = frames;
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < px.length; i++) {
            if (life[i] <= 0) {
                continue;
            }
            if (frames != null && frames.length > 0) {
                g.drawImage(frames[i % frames.length], px[i], py[i], Graphics.TOP | Graphics.LEFT);
            } else {
                g.fillArc(px[i], py[i], size[i], size[i], 0, 360);
            }
        }
    }

    public void update() {
        boolean alive = false;
        for (int i = 0; i < px.length; i++) {
            if (life[i] <= 0) {
                continue;
            }
            px[i] += speed[i];
            py[i] -= speed[i];
            life[i]--;
            // Moving down-left, a particle below the screen or past its left edge never comes back.
            if (py[i] > 320 || px[i] + size[i] < 0) {
                life[i] = 0;
            }
            if (life[i] > 0) {
                alive = true;
            }
        }
        finished = !alive;
    }
}
