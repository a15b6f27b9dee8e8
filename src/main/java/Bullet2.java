import javax.microedition.lcdui.Graphics;

/**
 * A line attack that the hero emits.
 */
public class Bullet2
{
    private boolean active;

    public boolean isActive()
    {
        return active;
    }

    public short[][] getLine()
    {
        return new short[1][4];
    }

    public void draw(Graphics g, short cameraX, short cameraY)
    {
    }

    public void deactivate()
    {
        active = false;
    }
}
