package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing and loading helpers: clipped region and image drawing, outlined text,
 * translucent fills, image resources, one random number source, garbage collection and a frame
 * tick counter.
 */
public class DrawUtil {

    /** Anchor of the top text pass of GameCanvas.drawOutlinedText: TOP | LEFT. */
    static final int textAnchor = Graphics.TOP | Graphics.LEFT;

    /** Frames counted by tick() since the last reset(). */
    private static int frameTick;

    private static final Random rnd = new Random();

    /** CRC-32 table for the PNG chunk checksums, built on first use. */
    private static int[] crcTable;

    /**
     * Copies the region (srcX, srcY, w, h) of img to (x, y), top-left anchor, with a
     * javax.microedition.lcdui.game.Sprite TRANS_* code. The clip is reset to the whole screen
     * first, because callers draw right after code that leaves a small clip behind. Only the
     * part of the region that lies inside the image is copied (MIDP's drawRegion would throw).
     */
    static void drawRegion(Graphics g, Image img, int srcX, int srcY, int w, int h, int transform, int x, int y) {
        g.setClip(0, 0, 240, 320);
        w = Math.min(w, img.getWidth() - srcX);
        h = Math.min(h, img.getHeight() - srcY);
        if (w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(img, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the whole image at (x, y), top-left anchor, with a TRANS_* code. */
    static void drawImage(Graphics g, Image img, int x, int y, int transform) {
        drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
    }

    /** Draws s at (x, y) in fg with a one-pixel border in border on all four sides. */
    static void drawString(Graphics g, String s, int x, int y, int border, int fg) {
        g.setClip(0, 0, 240, 320);
        g.setColor(border);
        g.drawString(s, x - 1, y, textAnchor);
        g.drawString(s, x + 1, y, textAnchor);
        g.drawString(s, x, y - 1, textAnchor);
        g.drawString(s, x, y + 1, textAnchor);
        g.setColor(fg);
        g.drawString(s, x, y, textAnchor);
    }

    /**
     * Draws s at (x, y) in color. Style 2 adds a one-pixel border in borderColor on all four
     * sides; any other style draws the text alone.
     */
    static void drawText(Graphics g, String s, int x, int y, int color, int borderColor, int style) {
        if (style == 2) {
            drawString(g, s, x, y, borderColor, color);
        } else {
            g.setClip(0, 0, 240, 320);
            g.setColor(color);
            g.drawString(s, x, y, textAnchor);
        }
    }

    /** Fills the rectangle with one ARGB colour; the top byte is the alpha. */
    static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        g.setClip(0, 0, 240, 320);
        // Scan length 0 repeats the same row for every line.
        g.drawRGB(row, 0, 0, x, y, w, h, true);
    }

    /** Loads an image resource. A ".p" file holds plain PNG bytes. */
    static Image readImage(String path) throws IOException {
        InputStream in = DrawUtil.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing resource " + path);
        }
        try {
            return Image.createImage(in);
        } finally {
            in.close();
        }
    }

    /**
     * Loads the PNG at path and, when the resource palettePath exists, uses its bytes (RGB
     * triplets) as the data of the PNG's PLTE chunk before decoding. Without the palette
     * resource, or when the PNG has no PLTE chunk, the image is decoded unchanged.
     */
    static Image readImagePair(String path, String palettePath) throws IOException {
        byte[] png = readBytes(path);
        InputStream in = DrawUtil.class.getResourceAsStream(palettePath);
        if (in != null) {
            byte[] palette = readAll(in);
            png = replacePalette(png, palette);
        }
        return Image.createImage(png, 0, png.length);
    }

    /** Returns a random int in [a, b). */
    static int random(int a, int b) {
        return a + rnd.nextInt(b - a);
    }

    /** Logs the exception and returns. */
    static void handleException(Exception e) {
        e.printStackTrace();
    }

    /** Asks the VM to reclaim memory after callers have dropped images, menus or maps. */
    static void collectGarbage() {
        System.gc();
    }

    /** DrawUtil keeps no decoded images of its own; this drops the PNG checksum table and collects. */
    static void clearCache() {
        crcTable = null;
        collectGarbage();
    }

    /** Screen change back to the menu or a new game: restarts the frame tick and collects. */
    static void reset() {
        frameTick = 0;
        collectGarbage();
    }

    /** Counts one game-loop frame. */
    static void tick() {
        frameTick++;
    }

    private static byte[] readBytes(String path) throws IOException {
        InputStream in = DrawUtil.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing resource " + path);
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Rebuilds the PNG with palette as the data of its PLTE chunk and a new CRC. Chunks are
     * length (4) + type (4) + data + CRC (4), after the 8-byte signature.
     */
    private static byte[] replacePalette(byte[] png, byte[] palette) {
        int pos = 8;
        while (pos + 8 <= png.length) {
            int len = ((png[pos] & 0xFF) << 24) | ((png[pos + 1] & 0xFF) << 16)
                    | ((png[pos + 2] & 0xFF) << 8) | (png[pos + 3] & 0xFF);
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                int end = pos + 12 + len;
                byte[] out = new byte[png.length - len + palette.length];
                System.arraycopy(png, 0, out, 0, pos);
                int p = pos;
                out[p++] = (byte) (palette.length >>> 24);
                out[p++] = (byte) (palette.length >>> 16);
                out[p++] = (byte) (palette.length >>> 8);
                out[p++] = (byte) palette.length;
                out[p++] = 'P';
                out[p++] = 'L';
                out[p++] = 'T';
                out[p++] = 'E';
                System.arraycopy(palette, 0, out, p, palette.length);
                p += palette.length;
                int crc = crc32(out, pos + 4, 4 + palette.length);
                out[p++] = (byte) (crc >>> 24);
                out[p++] = (byte) (crc >>> 16);
                out[p++] = (byte) (crc >>> 8);
                out[p++] = (byte) crc;
                System.arraycopy(png, end, out, p, png.length - end);
                return out;
            }
            pos += 12 + len;
        }
        return png;
    }

    private static int crc32(byte[] data, int off, int len) {
        if (crcTable == null) {
            int[] table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
            crcTable = table;
        }
        int c = 0xFFFFFFFF;
        for (int i = off; i < off + len; i++) {
            c = crcTable[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
        }
        return c ^ 0xFFFFFFFF;
    }
}
