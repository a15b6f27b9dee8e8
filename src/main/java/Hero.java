import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's craft.
 */
public class Hero
{
    public Hero(Enemy[] shots, byte shotCount, Bullet2[] lines, byte lineCount, SceneListener world)
    {
    }

    public void init(short screenWidth, short screenHeight, byte heroType, byte stageType, short areaWidth, int[][] mineGrid, Image image, Image chargeImage, byte[][] acts, short[][][] frames, short[][] cmu, boolean controlled)
    {
    }

    public void setPosition(short x, short y, byte action, boolean blinking)
    {
    }

    public void setOffset(short x, short y)
    {
    }

    public void reset()
    {
    }

    public void update()
    {
    }

    public void draw(Graphics g, short cameraX, short cameraY, byte layout)
    {
    }

    public void startAutoMove()
    {
    }

    public void release()
    {
    }
}
