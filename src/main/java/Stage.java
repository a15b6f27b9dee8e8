import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scrolling stage of a level: a tile map that repeats along the scroll, moving forward a few
 * pixels a frame until the level's end, and the level's spawn list read at the distance scrolled.
 * Even levels (type 0) scroll down the 176x320 view over a map 240 pixels wide; odd levels (type
 * 1) scroll left over the 240x208 view and a map 320 pixels tall. Cells hold 0 (empty), 1 (a
 * ground tile) or 2 (a tile of the top layer, drawn over the sprites).
 */
public class Stage
{
    private static final byte TILE = 16;
    private static final byte SPEED = 2;
    /** The map's length along the scroll, in tiles; it repeats. */
    private static final byte PATTERN = 32;

    private short screenWidth, screenHeight;
    private byte type;
    private Image tileImage;
    private byte[][] map;
    private short[][] spawns;
    private int length;
    private int scrollOffset;
    private int spawnIndex;
    private short[][] spawn;
    private boolean eventRaised, event;
    private short scrollX, scrollY, shakeX, shakeY;

    public void init(short screenWidth, short screenHeight, byte level, Image tileImage)
    {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.type = (byte) (level % 2);
        this.tileImage = tileImage;
        // Type 0: 15 columns (240 px) by PATTERN rows; type 1: 20 rows (320 px) by PATTERN columns.
        int rows = type == 0 ? PATTERN : 20;
        int columns = type == 0 ? 15 : PATTERN;
        map = new byte[rows][columns];
        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < columns; c++)
            {
                map[r][c] = (byte) ((r + c) % 2 == 0 ? 1 : 0);
                if (r % 7 == 3 && c % 5 == 2)
                {
                    map[r][c] = 2;
                }
            }
        }
        spawns = Level.spawns[level];
        length = spawns[spawns.length - 1][0] + 200;
        scrollOffset = 0;
        spawnIndex = 0;
        spawn = null;
        eventRaised = false;
        event = false;
        scrollX = scrollY = shakeX = shakeY = 0;
    }

    public byte getType()
    {
        return type;
    }

    public byte[][] getMap()
    {
        return map;
    }

    public short getScrollSpeed()
    {
        return (short) (scrollOffset < length ? SPEED : 0);
    }

    public int getScrollOffset()
    {
        return scrollOffset;
    }

    /**
     * Advances one frame, collecting the spawn rows passed and the end event, then draws the
     * tiles under the sprites.
     */
    public void drawBackground(Graphics g, short scrollX, short scrollY, short shakeX, short shakeY)
    {
        int speed = getScrollSpeed();
        scrollOffset += speed;
        int first = spawnIndex;
        while (spawnIndex < spawns.length && spawns[spawnIndex][0] <= scrollOffset)
        {
            spawnIndex++;
        }
        spawn = null;
        if (spawnIndex > first)
        {
            spawn = new short[spawnIndex - first][];
            System.arraycopy(spawns, first, spawn, 0, spawn.length);
        }
        event = !eventRaised && scrollOffset >= length;
        eventRaised |= event;

        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.shakeX = shakeX;
        this.shakeY = shakeY;
        drawLayer(g, 1);
    }

    public void drawForeground(Graphics g)
    {
        drawLayer(g, 2);
    }

    /**
     * The same picture as the last frame, without advancing.
     */
    public void drawStill(Graphics g)
    {
        drawLayer(g, 1);
        drawLayer(g, 2);
    }

    /**
     * This frame's spawn rows (offset type variant x y velX velY dirX dirY delay maxShots), or null.
     */
    public short[][] getSpawn()
    {
        return spawn;
    }

    /**
     * True on the one frame the map's end is reached.
     */
    public boolean getEvent()
    {
        return event;
    }

    private void drawLayer(Graphics g, int cell)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        int step = scrollOffset / TILE;
        int shift = scrollOffset % TILE;
        if (type == 0)
        {
            // The map moves down: view row i shows map row (i - step) and sits shift pixels lower.
            for (int i = -1; i <= screenHeight / TILE; i++)
            {
                byte[] row = map[((i - step) % PATTERN + PATTERN) % PATTERN];
                for (int c = 0; c < row.length; c++)
                {
                    if (row[c] == cell)
                    {
                        g.drawImage(tileImage, c * TILE - scrollX + shakeX, i * TILE + shift + shakeY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        else
        {
            // The map moves left: view column i shows map column (i + step), shift pixels further left.
            for (int i = 0; i <= screenWidth / TILE + 1; i++)
            {
                int c = (i + step) % PATTERN;
                for (int r = 0; r < map.length; r++)
                {
                    if (map[r][c] == cell)
                    {
                        g.drawImage(tileImage, i * TILE - shift + shakeX, r * TILE - scrollY + shakeY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    public void release()
    {
        tileImage = null;
        map = null;
        spawns = null;
        spawn = null;
    }
}
