import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scrolling stage of a level.
 */
public class Stage
{
    public void init(short screenWidth, short screenHeight, byte level, Image tileImage)
    {
    }

    public byte getType()
    {
        return 0;
    }

    public byte[][] getMap()
    {
        return null;
    }

    public short getScrollSpeed()
    {
        return 0;
    }

    public int getScrollOffset()
    {
        return 0;
    }

    public void drawBackground(Graphics g, short scrollX, short scrollY, short shakeX, short shakeY)
    {
    }

    public void drawForeground(Graphics g)
    {
    }

    public void drawStill(Graphics g)
    {
    }

    public short[][] getSpawn()
    {
        return null;
    }

    public boolean getEvent()
    {
        return false;
    }

    public void release()
    {
    }
}
