package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list or menu: labels in rows (and columns) of cellWidth x cellHeight from (x, y), rows of
 * them visible at a time, a cursor and scrolling. Labels may hold "{RRGGBB}" colour tags, which
 * are not drawn. handleKeys() moves the cursor and, on confirm, calls
 * game.onMenuAction(this, 0, getSelectedIndex()). A list stays live after a confirm: each key
 * press is consumed once, so a confirm fires once per press.
 */
public class SelectionList {

    /** The canvas that receives confirms; set by GameCanvas when it starts. */
    static GameCanvas game;

    /** Margin of the background box around the rows. */
    private static final int PAD = 5;
    private static final int TEXT_COLOR = 0x623102;
    private static final int CURSOR_COLOR = 0x90E082;
    private static final int BOX_COLOR = 0xF0F9A2;
    private static final int BORDER_COLOR = 0xC4874D;

    public String[] items;
    public int cursor;
    public int x;
    public int y;
    public int cellWidth;
    public int cellHeight;
    /** Gate for key handling; a non-selectable list ignores keys. */
    public boolean selectable = true;
    /** paint(Graphics) draws a box behind the rows. */
    public boolean hasBackground;
    /** paint(Graphics) blacks out the whole screen and draws the box. */
    public boolean fullScreenBg;
    /** Labels may run past their cell (no clipping to the cell). */
    public boolean textOverflow;
    /** Rows packed at font height, without a cursor bar (text panels). */
    public boolean compact;

    private int rows;
    private int cols;
    /** First visible row. */
    private int firstRow;

    public SelectionList(Object first, String[] items, int x, int y, int rows, int cols, int cellWidth) {
        setup(first, items, x, y, rows, cols, cellWidth, 2);
    }

    /**
     * Sets content and geometry: rows visible rows, cols columns, cells cellWidth wide and the
     * font height + 2 + gap high. The cursor goes back to the first entry. first is unused.
     */
    public void setup(Object first, String[] items, int x, int y, int rows, int cols, int cellWidth, int gap) {
        this.items = items;
        this.x = x;
        this.y = y;
        this.rows = rows;
        this.cols = cols;
        this.cellWidth = cellWidth;
        this.cellHeight = GameCanvas.fontHeight + 2 + gap;
        cursor = 0;
        firstRow = 0;
    }

    public int getSelectedIndex() {
        return cursor;
    }

    /** Keeps the cursor on an entry and scrolls so that its row is visible. */
    public void clampCursor() {
        int count = itemCount();
        if (cursor > count - 1) {
            cursor = count - 1;
        }
        if (cursor < 0) {
            cursor = 0;
        }
        int row = cursor / cols;
        if (row < firstRow) {
            firstRow = row;
        }
        if (row >= firstRow + rows) {
            firstRow = row - rows + 1;
        }
    }

    /**
     * Per-frame keys of a selectable list: up/down, left/right when there are columns (both
     * wrap), and confirm (GameCanvas.isCancelHeld) to game.onMenuAction(this, 0, index).
     */
    public void handleKeys() {
        if (!selectable) {
            return;
        }
        handleUpDown();
        int count = itemCount();
        if (cols > 1 && count > 0) {
            if (GameCanvas.isLeftHeld()) {
                cursor = cursor == 0 ? count - 1 : cursor - 1;
                clampCursor();
            } else if (GameCanvas.isRightHeld()) {
                cursor = cursor >= count - 1 ? 0 : cursor + 1;
                clampCursor();
            }
        }
        if (GameCanvas.isCancelHeld()) {
            game.onMenuAction(this, 0, getSelectedIndex());
        }
    }

    /** Up and down only, one row at a time, wrapping at both ends. */
    public void handleUpDown() {
        int count = itemCount();
        if (count == 0) {
            return;
        }
        if (GameCanvas.isUpHeld()) {
            cursor -= cols;
            if (cursor < 0) {
                cursor = count - 1;
            }
            clampCursor();
        } else if (GameCanvas.isDownHeld()) {
            cursor += cols;
            if (cursor > count - 1) {
                cursor = 0;
            }
            clampCursor();
        }
    }

    /** Called when a list is shown or returned to: the cursor is kept valid and in view. */
    public void activate() {
        clampCursor();
    }

    /** Called after a popup over the list or a change of its labels; same as activate(). */
    public void refresh() {
        activate();
    }

    /** Centres the rows horizontally on the 240 px screen. */
    public void centerX() {
        x = (240 - getContentWidth()) / 2;
    }

    /** Centres the rows vertically on the 320 px screen. */
    public void centerY() {
        y = (320 - getHeight()) / 2;
    }

    /** Height of the visible rows. */
    public int getHeight() {
        return rows * rowHeight();
    }

    /** Width of the columns. */
    public int getContentWidth() {
        return cols * cellWidth;
    }

    /** Height of the visible rows plus the box margin above and below. */
    public int getContentHeight() {
        return getHeight() + 2 * PAD;
    }

    /** Draws the background (fullScreenBg, hasBackground), then the rows with scroll arrows. */
    public void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (fullScreenBg) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        if (hasBackground || fullScreenBg) {
            int w = getContentWidth() + 2 * PAD;
            int h = getHeight() + 2 * PAD;
            g.setColor(BOX_COLOR);
            g.fillRect(x - PAD, y - PAD, w, h);
            g.setColor(BORDER_COLOR);
            g.drawRect(x - PAD, y - PAD, w - 1, h - 1);
            g.drawRect(x - PAD + 1, y - PAD + 1, w - 3, h - 3);
        }
        paint(g, true);
    }

    /**
     * Draws the visible rows, the cursor bar (except when compact) and, with arrows, a small
     * triangle right of the top or bottom row when rows are hidden above or below.
     */
    public void paint(Graphics g, boolean arrows) {
        Font font = GameCanvas.smallFont;
        g.setFont(font);
        int count = itemCount();
        int pitch = rowHeight();
        int textDy = (pitch - font.getHeight()) / 2;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int i = (firstRow + r) * cols + c;
                if (i >= count || items[i] == null) {
                    continue;
                }
                int cx = x + c * cellWidth;
                int cy = y + r * pitch;
                if (textOverflow) {
                    g.setClip(0, 0, 240, 320);
                } else {
                    g.setClip(cx, cy, cellWidth, pitch);
                }
                if (i == cursor && !compact) {
                    g.setColor(CURSOR_COLOR);
                    g.fillRect(cx, cy, cellWidth, pitch);
                }
                drawLabel(g, font, items[i], cx + 2, cy + textDy);
            }
        }
        if (arrows) {
            g.setClip(0, 0, 240, 320);
            g.setColor(TEXT_COLOR);
            int ax = x + getContentWidth() + 1;
            if (firstRow > 0) {
                g.fillTriangle(ax, y + 5, ax + 6, y + 5, ax + 3, y + 1);
            }
            int totalRows = (count + cols - 1) / cols;
            if (firstRow + rows < totalRows) {
                int by = y + getHeight();
                g.fillTriangle(ax, by - 5, ax + 6, by - 5, ax + 3, by - 1);
            }
        }
    }

    private int itemCount() {
        return items == null ? 0 : items.length;
    }

    private int rowHeight() {
        return compact ? GameCanvas.fontHeight : cellHeight;
    }

    /** Draws a label in the text colour, switching colour at each "{RRGGBB}" tag. */
    private static void drawLabel(Graphics g, Font font, String s, int lx, int ly) {
        int color = TEXT_COLOR;
        int i = 0;
        int len = s.length();
        while (i < len) {
            if (s.charAt(i) == '{') {
                int end = s.indexOf('}', i);
                if (end > i) {
                    try {
                        color = Integer.parseInt(s.substring(i + 1, end), 16);
                    } catch (NumberFormatException e) {
                        // not a colour: the tag only hides its text
                    }
                    i = end + 1;
                    continue;
                }
            }
            int j = s.indexOf('{', i + 1);
            if (j < 0) {
                j = len;
            }
            String run = s.substring(i, j);
            g.setColor(color);
            g.drawString(run, lx, ly, Graphics.TOP | Graphics.LEFT);
            lx += font.stringWidth(run);
            i = j;
        }
    }
}
