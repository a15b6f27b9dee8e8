import javax.microedition.lcdui.Graphics;

/**
 * A sprite shot that the hero emits.
 */
public class Enemy
{
    private boolean active;

    public boolean isActive()
    {
        return active;
    }

    public short[] getBounds()
    {
        return new short[4];
    }

    public void draw(Graphics g, short cameraX, short cameraY)
    {
    }

    public void deactivate()
    {
        active = false;
    }
}
