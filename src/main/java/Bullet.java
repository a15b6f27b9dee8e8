import javax.microedition.lcdui.Image;

/**
 * An enemy bullet.
 */
public class Bullet
{
    private boolean active;

    public void init(short screenWidth, short screenHeight, byte id, byte layout, short power, short posX, short posY, byte velX, byte velY, Image sheet)
    {
    }

    public boolean isActive()
    {
        return active;
    }
}
