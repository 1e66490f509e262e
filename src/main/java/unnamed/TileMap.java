package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map. Format of /mapID: blank-separated ASCII words. Header: tileset tileWidth tileHeight
 * columns rows (tileset image = /map + tileset, i.e. GameCanvas.loadImage(tileset, 2, null)).
 * Then columns x rows tile numbers of the back layer, the same for the front layer (-1 = none),
 * the same of walkable flags (1 walkable, 0 blocked), then a count n and n lines "tx ty name"
 * naming the script run when the hero enters cell (tx, ty). Tile t is cut from the tileset at
 * column t % (image width / tileWidth), row t / (image width / tileWidth).
 */
class TileMap {
    // The map loaded last; Hero reads its tile size to know which cell it stands on.
    static TileMap current;

    int tileWidth;
    int tileHeight;
    int columns;
    int pixelWidth;
    int pixelHeight;
    int effectTimer;
    private int rows;
    private final int viewWidth;
    private final int viewHeight;
    private int viewX;
    private int viewY;
    private String tilesetName;
    private Image tileset;
    private int[] back;
    private int[] front;
    private boolean[] walkable;
    private String[] scripts;

    TileMap(String path, int viewWidth, int viewHeight, boolean reloadTileset) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        load(path, reloadTileset);
    }

    // reloadTileset false keeps the tileset image when the new map names the same one.
    void load(String path, boolean reloadTileset) {
        String[] w = Animation.readWords(path);
        String name = w[0];
        tileWidth = Integer.parseInt(w[1]);
        tileHeight = Integer.parseInt(w[2]);
        columns = Integer.parseInt(w[3]);
        rows = Integer.parseInt(w[4]);
        pixelWidth = columns * tileWidth;
        pixelHeight = rows * tileHeight;
        int cells = columns * rows;
        back = new int[cells];
        front = new int[cells];
        walkable = new boolean[cells];
        scripts = new String[cells];
        int p = 5;
        for (int i = 0; i < cells; i++) {
            back[i] = Integer.parseInt(w[p + i]);
            front[i] = Integer.parseInt(w[p + cells + i]);
            walkable[i] = w[p + 2 * cells + i].equals("1");
        }
        p += 3 * cells;
        int n = Integer.parseInt(w[p++]);
        for (int i = 0; i < n; i++) {
            int tx = Integer.parseInt(w[p++]);
            int ty = Integer.parseInt(w[p++]);
            scripts[ty * columns + tx] = w[p++];
        }
        if (reloadTileset || tileset == null || !name.equals(tilesetName)) {
            tileset = null;
            tileset = GameCanvas.loadImage(name, 2, null);
            tilesetName = name;
        }
        effectTimer = 0;
        viewX = 0;
        viewY = 0;
        current = this;
    }

    // (x, y) is the map pixel shown at the top-left corner of the view.
    void scrollTo(int x, int y) {
        viewX = x;
        viewY = y;
    }

    void drawBackLayer(Graphics g, int x, int y) {
        drawLayer(g, back, x, y);
    }

    void drawFrontLayer(Graphics g, int x, int y) {
        drawLayer(g, front, x, y);
    }

    private void drawLayer(Graphics g, int[] layer, int x, int y) {
        g.setClip(x, y, viewWidth, viewHeight);
        int perRow = tileset.getWidth() / tileWidth;
        int c0 = Math.max(0, viewX / tileWidth);
        int r0 = Math.max(0, viewY / tileHeight);
        int c1 = Math.min(columns - 1, (viewX + viewWidth - 1) / tileWidth);
        int r1 = Math.min(rows - 1, (viewY + viewHeight - 1) / tileHeight);
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                int t = layer[r * columns + c];
                if (t >= 0) {
                    g.drawRegion(tileset, (t % perRow) * tileWidth, (t / perRow) * tileHeight, tileWidth, tileHeight,
                            0, x + c * tileWidth - viewX, y + r * tileHeight - viewY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    boolean isWalkableAt(int px, int py) {
        if (px < 0 || py < 0) {
            return false;
        }
        return isTileWalkable(px / tileWidth, py / tileHeight);
    }

    boolean isTileWalkable(int tx, int ty) {
        if (tx < 0 || ty < 0 || tx >= columns || ty >= rows) {
            return false;
        }
        return walkable[ty * columns + tx];
    }

    // Name of the script of cell (tx, ty), without the leading "/", or null.
    String scriptAt(int tx, int ty) {
        if (tx < 0 || ty < 0 || tx >= columns || ty >= rows) {
            return null;
        }
        return scripts[ty * columns + tx];
    }
}
