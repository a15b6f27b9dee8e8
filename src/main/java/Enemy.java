import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite shot that the hero emits: one region of the hero's image, centred on its position,
 * moving by a fixed step per tick. Positions use the world's coordinates, which are the drawing
 * coordinates when the camera is at 0.
 */
public class Enemy
{
    private boolean active;
    private Image image;
    private short[] region; //srcX, srcY, width, height
    private short posX, posY;
    private byte velX, velY;
    private byte layout;
    private short power;

    public void init(Image image, short[] region, short posX, short posY, byte velX, byte velY, byte layout, short power)
    {
        this.image = image;
        this.region = region;
        this.posX = posX;
        this.posY = posY;
        this.velX = velX;
        this.velY = velY;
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

    /**
     * Returns x, y, w, h of the shot.
     */
    public short[] getBounds()
    {
        return new short[] {(short) (posX - region[2] / 2), (short) (posY - region[3] / 2), region[2], region[3]};
    }

    /**
     * Draws the shot, then moves it one step. Layout 0 subtracts only cameraX, other layouts only
     * cameraY, as EnemyActor does.
     */
    public void draw(Graphics g, short cameraX, short cameraY)
    {
        int x = posX - region[2] / 2 - (layout == 0 ? cameraX : 0);
        int y = posY - region[3] / 2 - (layout == 0 ? 0 : cameraY);
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x, y, region[2], region[3]);
        g.drawImage(image, x - region[0], y - region[1], Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
        posX += velX;
        posY += velY;
    }

    public void deactivate()
    {
        active = false;
        image = null;
    }
}
