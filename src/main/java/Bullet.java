import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy bullet, drawn from row id of Level.layerParts in the bullet sheet and moving by a fixed
 * step per tick. Layout 0 offsets by cameraX and other layouts by cameraY, as EnemyActor does.
 */
public class Bullet
{
    private boolean active;
    private short screenWidth, screenHeight;
    private byte id, layout;
    private short power;
    private short posX, posY;
    private byte velX, velY;
    private Image sheet;

    public void init(short screenWidth, short screenHeight, byte id, byte layout, short power, short posX, short posY, byte velX, byte velY, Image sheet)
    {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.id = id;
        this.layout = layout;
        this.power = power;
        this.posX = posX;
        this.posY = posY;
        this.velX = velX;
        this.velY = velY;
        this.sheet = sheet;
        this.active = true;
    }

    public boolean isActive()
    {
        return active;
    }

    public short getX()
    {
        return posX;
    }

    public short getY()
    {
        return posY;
    }

    public short getPower()
    {
        return power;
    }

    /**
     * Returns x, y, w, h of the bullet.
     */
    public short[] getBounds()
    {
        short[] part = Level.layerParts[id];
        return new short[] {(short) (posX - part[4]), (short) (posY - part[5]), part[2], part[3]};
    }

    /**
     * Draws the bullet, then moves it one step.
     */
    public void draw(Graphics g, short cameraX, short cameraY)
    {
        short[] part = Level.layerParts[id];
        int x = posX - part[4] - (layout == 0 ? cameraX : 0);
        int y = posY - part[5] - (layout == 0 ? 0 : cameraY);
        g.setClip(x, y, part[2], part[3]);
        g.drawImage(sheet, x - part[0], y - part[1], Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
        posX += velX;
        posY += velY;
    }

    public void deactivate()
    {
        active = false;
        sheet = null;
    }
}
