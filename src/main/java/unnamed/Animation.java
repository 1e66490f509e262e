package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames and actions of one sprite. Format of /action/NAME.an: ASCII integers separated by blanks
 * or line breaks. Header: width height depthOffset frameCount actionCount. Then one line per frame:
 * image sx sy w h dx dy bx by bw bh (region of frameImages[image]; drawn at (dx, dy); body box).
 * Then one line per action: n f1 .. fn (frame indexes). All offsets are relative to the base box,
 * width x height, whose bottom centre is the anchor (the unit's feet); outerBox = (dx, dy, w, h).
 */
class Animation {
    Image[] frameImages;
    Frame[] frames;
    Action[] actions;
    int width;
    int height;
    int frameWidth;
    int frameHeight;
    int depthOffset;
    // The names given to load(), kept so that dropped frame images can be loaded again.
    String[] frameNames;
    String[] subNames;

    static class Rect {
        int x;
        int y;
        int width;
        int height;

        Rect(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    static class Frame {
        int image;
        int sx;
        int sy;
        Rect outerBox;
        Rect bodyBox;
    }

    static class Action {
        short frameCount;
        short[] sequence;
    }

    static Animation load(String anPath, String[] frameNames, String[] subNames) {
        int[] v = readNumbers(anPath);
        Animation a = new Animation();
        a.width = v[0];
        a.height = v[1];
        a.depthOffset = v[2];
        a.frames = new Frame[v[3]];
        a.actions = new Action[v[4]];
        int p = 5;
        for (int i = 0; i < a.frames.length; i++) {
            Frame f = new Frame();
            f.image = v[p];
            f.sx = v[p + 1];
            f.sy = v[p + 2];
            f.outerBox = new Rect(v[p + 5], v[p + 6], v[p + 3], v[p + 4]);
            f.bodyBox = new Rect(v[p + 7], v[p + 8], v[p + 9], v[p + 10]);
            p += 11;
            if (f.outerBox.width > a.frameWidth) {
                a.frameWidth = f.outerBox.width;
            }
            if (f.outerBox.height > a.frameHeight) {
                a.frameHeight = f.outerBox.height;
            }
            a.frames[i] = f;
        }
        for (int i = 0; i < a.actions.length; i++) {
            Action act = new Action();
            act.frameCount = (short) v[p++];
            act.sequence = new short[act.frameCount];
            for (int k = 0; k < act.frameCount; k++) {
                act.sequence[k] = (short) v[p++];
            }
            a.actions[i] = act;
        }
        a.frameNames = frameNames;
        a.subNames = subNames;
        a.restoreImages();
        return a;
    }

    // Loads the frame images again after someone set frameImages to null.
    void restoreImages() {
        if (frameImages != null) {
            return;
        }
        Image[] images = new Image[frameNames.length];
        for (int i = 0; i < frameNames.length; i++) {
            images[i] = GameCanvas.loadImage(frameNames[i], 3, subNames == null ? null : subNames[i]);
        }
        frameImages = images;
    }

    void paint(Graphics g, int action, int step, int x, int y, int transform) {
        Frame f = frames[actions[action].sequence[step]];
        Rect r = f.outerBox;
        int left = x - width / 2 + r.x;
        if (transform == 2) {
            // Sprite.TRANS_MIRROR: the frame is mirrored about the anchor's x.
            left = x + width / 2 - r.x - r.width;
        }
        int top = y - height + r.y;
        g.setClip(left, top, r.width, r.height);
        g.drawRegion(frameImages[f.image], f.sx, f.sy, r.width, r.height, transform, left, top,
                Graphics.TOP | Graphics.LEFT);
    }

    // Reads a text resource of blank-separated words (numbers here; TileMap also reads names).
    static String[] readWords(String path) {
        Vector words = new Vector();
        try {
            InputStream in = Animation.class.getResourceAsStream(path);
            StringBuffer word = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                if (c <= ' ') {
                    if (word.length() > 0) {
                        words.addElement(word.toString());
                        word.setLength(0);
                    }
                } else {
                    word.append((char) c);
                }
            }
            if (word.length() > 0) {
                words.addElement(word.toString());
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    private static int[] readNumbers(String path) {
        String[] words = readWords(path);
        int[] v = new int[words.length];
        for (int i = 0; i < words.length; i++) {
            v[i] = Integer.parseInt(words[i]);
        }
        return v;
    }
}
