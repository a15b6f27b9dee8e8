import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world of a level: the hero, the enemies, their shots and the boss.
 */
public class SceneListener
{
    public SceneListener(Stage stage)
    {
    }

    public void init(short screenWidth, short screenHeight, byte level, int score, byte stageType, byte heroType, byte[][] map, int[][] mineGrid,
                     Image heroImage, Image chargeImage, Image[] blastImages, Image itemImage, Image[] enemyImages, Image bulletImage, Image bossImage,
                     byte[][] heroActs, short[][][] heroFrames, short[][] heroCmu, byte[][][] enemyActs, short[][][][] enemyFrames, short[][][] enemyCmu,
                     byte[][] bossActs, short[][][] bossFrames, short[][] bossCmu, byte[][][] bossBoxes)
    {
    }

    public byte getKeys()
    {
        return 0;
    }

    public void update(Graphics g, byte keys, short scrollSpeed, int scrollOffset)
    {
    }

    public void handleSpawn(short[][] rows)
    {
    }

    public void handleEvent(boolean event)
    {
    }

    public void spawnEnemy(byte type, byte variant, short x, short y, byte velX, byte velY, byte dirX, byte dirY, short delay, short maxShots)
    {
    }

    public void onPhaseEvent(byte event, short x, short y)
    {
    }

    public void useBomb()
    {
    }

    public void useChargeAttack()
    {
    }

    public short getScrollX()
    {
        return 0;
    }

    public short getScrollY()
    {
        return 0;
    }

    public short getShakeX()
    {
        return 0;
    }

    public short getShakeY()
    {
        return 0;
    }

    public byte getResult()
    {
        return 0;
    }

    public int getScore()
    {
        return 0;
    }

    public byte getHealth()
    {
        return 0;
    }

    public int getLives()
    {
        return 0;
    }

    public int getEnergy()
    {
        return 0;
    }

    public int getBombs()
    {
        return 0;
    }

    public void release()
    {
    }
}
