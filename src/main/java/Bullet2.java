import javax.microedition.lcdui.Graphics;

/**
 * A line attack that the hero emits: a line of a given thickness that lasts a number of ticks.
 */
public class Bullet2
{
    private boolean active;
    private short[][] line = new short[1][4]; //row 0: x1, y1, x2, y2
    private byte thickness;
    private int color;
    private byte ticks;
    private byte layout;
    private short power;

    public void init(short x1, short y1, short x2, short y2, byte thickness, int color, byte ticks, byte layout, short power)
    {
        line[0][0] = x1;
        line[0][1] = y1;
        line[0][2] = x2;
        line[0][3] = y2;
        this.thickness = thickness;
        this.color = color;
        this.ticks = ticks;
        this.layout = layout;
        this.power = power;
        this.active = true;
    }

    public boolean isActive()
    {
        return active;
    }

    public short getPower()
    {
        return power;
    }

    public short[][] getLine()
    {
        return line;
    }

    /**
     * Draws the line, then counts down its ticks.
     */
    public void draw(Graphics g, short cameraX, short cameraY)
    {
        int dx = layout == 0 ? cameraX : 0;
        int dy = layout == 0 ? 0 : cameraY;
        int x1 = Math.min(line[0][0], line[0][2]) - dx;
        int y1 = Math.min(line[0][1], line[0][3]) - dy;
        int x2 = Math.max(line[0][0], line[0][2]) - dx;
        int y2 = Math.max(line[0][1], line[0][3]) - dy;
        g.setColor(color);
        // The line is widened across its own direction.
        if (x1 == x2)
        {
            g.fillRect(x1 - thickness / 2, y1, thickness, y2 - y1 + 1);
        }
        else
        {
            g.fillRect(x1, y1 - thickness / 2, x2 - x1 + 1, thickness);
        }
        ticks--;
        if (ticks <= 0)
        {
            active = false;
        }
    }

    public void deactivate()
    {
        active = false;
    }
}
