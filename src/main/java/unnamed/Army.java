package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box: text wrapped to the box width (GameCanvas.wrapText), drawn top-left and clipped to
 * the box. "{RRGGBB}" tags set the colour of the text after them and are not drawn. Text taller
 * than the box scrolls by itself (update()). With a typewriter draw only the characters revealed
 * by advance() are shown; in mode 1 the box scrolls to keep the last revealed line in view.
 */
public class Army {

    /** Frames the auto-scroll waits at the top and at the bottom. */
    private static final int SCROLL_PAUSE = 20;

    /** 0: auto-scroll text taller than the box; 1: follow the typewriter. */
    public int mode;

    private String[] lines;
    /** Visible characters (no tags, no line feeds) on each line. */
    private int[] lineChars;
    private int totalChars;
    private int width;
    private int height;
    private int pitch;
    private Font font;

    private int scrollY;
    private int pauseTimer;
    private int revealed;

    public Army(String text, int width, int height, int lineHeight, int spacing, Font font) {
        setText(text, width, height, lineHeight, spacing, font);
    }

    /** Replaces the text and geometry; scroll and typewriter start again. */
    public void setText(String text, int width, int height, int lineHeight, int spacing, Font font) {
        this.width = width;
        this.height = height;
        this.pitch = lineHeight + spacing;
        this.font = font;
        lines = GameCanvas.wrapText(text, width);
        lineChars = new int[lines.length];
        totalChars = 0;
        for (int i = 0; i < lines.length; i++) {
            lineChars[i] = countChars(lines[i]);
            totalChars += lineChars[i];
        }
        scrollY = 0;
        pauseTimer = 0;
        revealed = 0;
    }

    /** Draws the text at (x, y) in color. */
    public void draw(Graphics g, int x, int y, int color) {
        g.setClip(x, y, width, height);
        paintLines(g, x, y, color, 0, false, -1);
    }

    /**
     * Draws the text at (x, y) in fg with a one-pixel border in borderColor. With typewriter only
     * the characters revealed so far are drawn.
     */
    public void drawStyled(Graphics g, int x, int y, int fg, int borderColor, boolean typewriter) {
        g.setClip(x - 1, y - 1, width + 2, height + 2);
        paintLines(g, x, y, fg, borderColor, true, typewriter ? revealed : -1);
    }

    /** Reveals one more character for the typewriter. */
    public void advance() {
        if (revealed < totalChars) {
            revealed++;
        }
    }

    /** Per frame: scrolls text taller than the box (mode 0) or follows the typewriter (mode 1). */
    public void update() {
        int textHeight = lines.length * pitch;
        if (textHeight <= height) {
            return;
        }
        int maxScroll = textHeight - height;
        if (mode == 1) {
            int chars = 0;
            int line = 0;
            while (line < lines.length - 1 && chars + lineChars[line] < revealed) {
                chars += lineChars[line];
                line++;
            }
            int bottom = (line + 1) * pitch;
            if (bottom - scrollY > height) {
                scrollY = Math.min(bottom - height, maxScroll);
            }
            return;
        }
        if (pauseTimer < SCROLL_PAUSE) {
            pauseTimer++;
        } else if (scrollY < maxScroll) {
            scrollY++;
        } else if (pauseTimer < 2 * SCROLL_PAUSE) {
            pauseTimer++;
        } else {
            scrollY = 0;
            pauseTimer = 0;
        }
    }

    /** Scrolls back to the top. */
    public void reset() {
        scrollY = 0;
        pauseTimer = 0;
    }

    /** Hides the typewriter text again; the text itself is kept. */
    public void clear() {
        revealed = 0;
    }

    /**
     * Draws the lines from (x, y - scrollY), honouring colour tags. limit is the number of
     * characters to draw, or -1 for all.
     */
    private void paintLines(Graphics g, int x, int y, int color, int borderColor, boolean outlined, int limit) {
        g.setFont(font);
        int left = limit;
        int top = y - scrollY;
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            int lineY = top + n * pitch;
            boolean visible = lineY + pitch > y && lineY < y + height;
            int cx = x;
            int i = 0;
            int len = line.length();
            while (i < len) {
                char ch = line.charAt(i);
                if (ch == '{') {
                    int end = line.indexOf('}', i);
                    if (end > i) {
                        try {
                            color = Integer.parseInt(line.substring(i + 1, end), 16);
                        } catch (NumberFormatException e) {
                            // not a colour: the tag only hides its text
                        }
                        i = end + 1;
                        continue;
                    }
                }
                if (ch == '\n') {
                    i++;
                    continue;
                }
                int j = i + 1;
                while (j < len && line.charAt(j) != '{' && line.charAt(j) != '\n') {
                    j++;
                }
                if (limit >= 0) {
                    if (left <= 0) {
                        return;
                    }
                    if (j - i > left) {
                        j = i + left;
                    }
                    left -= j - i;
                }
                String run = line.substring(i, j);
                if (visible) {
                    if (outlined) {
                        g.setColor(borderColor);
                        g.drawString(run, cx - 1, lineY, Graphics.TOP | Graphics.LEFT);
                        g.drawString(run, cx + 1, lineY, Graphics.TOP | Graphics.LEFT);
                        g.drawString(run, cx, lineY - 1, Graphics.TOP | Graphics.LEFT);
                        g.drawString(run, cx, lineY + 1, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(color);
                    g.drawString(run, cx, lineY, Graphics.TOP | Graphics.LEFT);
                }
                cx += font.stringWidth(run);
                i = j;
            }
        }
    }

    /** Characters of line that are drawn: everything but colour tags and line feeds. */
    private static int countChars(String line) {
        int count = 0;
        int i = 0;
        while (i < line.length()) {
            char ch = line.charAt(i);
            if (ch == '{') {
                int end = line.indexOf('}', i);
                if (end > i) {
                    i = end + 1;
                    continue;
                }
            }
            if (ch != '\n') {
                count++;
            }
            i++;
        }
        return count;
    }
}
