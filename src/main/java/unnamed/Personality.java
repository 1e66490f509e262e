package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A unit's personality type, 0 (none) or 1..7. FightScene.getTypeMultiplier orders the types:
 * each one beats the type just below it, 1 is weak against all and 7 strong against all.
 */
public class Personality {

    /** Names shown as "性格：" + name, indexed by type. */
    static String[] typeNames = {"无", "胆小", "谨慎", "温和", "冷静", "勇敢", "暴躁", "自大"};

    /** Icon colour per type. */
    private static final int[] typeColors = {
        0x808080, 0x6FA8DC, 0x93C47D, 0xF0F9A2, 0x76A5AF, 0xFE9900, 0xE06666, 0xA64DFF};

    private static final int ICON_SIZE = 14;

    public int type;

    /** Draws the type icon (a framed square with the name's first character); x is the unit's left edge, y its feet. */
    public void draw(Graphics g, int x, int y) {
        Font font = GameCanvas.smallFont;
        int top = y - ICON_SIZE;
        g.setClip(0, 0, 240, 320);
        g.setColor(typeColors[type]);
        g.fillRect(x, top, ICON_SIZE, ICON_SIZE);
        g.setColor(0);
        g.drawRect(x, top, ICON_SIZE - 1, ICON_SIZE - 1);
        String mark = typeNames[type].substring(0, 1);
        g.setFont(font);
        g.drawString(mark, x + ((ICON_SIZE - font.stringWidth(mark)) >> 1),
                top + ((ICON_SIZE - font.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
    }
}
