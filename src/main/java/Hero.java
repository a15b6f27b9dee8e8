import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's craft. Heroes 0 to 3 draw from their image with acts, frames and cmu; hero 4 is
 * the player's drawing from the editor, one pixel per painted cell. Hero 3, the Titan, fires a
 * laser saber (a short Bullet2 line ahead of it); the others fire Enemy shots forward, up on stage
 * type 0 and right on type 1. A controlled hero follows the world's keys; one that is not
 * controlled (hero selection, ending) acts on its own each time it is drawn.
 */
public class Hero
{
    /** Shots per volley for heroes 0 to 4; hero 3 fires its saber instead. */
    private static final byte[] SHOTS = {1, 2, 3, 0, 1};
    private static final byte SPEED = 5;
    private static final byte SHOT_SPEED = 10;
    private static final byte FIRE_PERIOD = 4;
    private static final byte SABER_LENGTH = 36;
    private static final short SHOT_POWER = 1;
    private static final short SABER_POWER = 2;

    private Enemy[] shots;
    private byte shotCount;
    private Bullet2[] lines;
    private byte lineCount;
    private SceneListener world;

    private short screenWidth, screenHeight;
    private byte heroType, stageType;
    /** The map's extent across the scroll: the width on type 0, the height on type 1. */
    private short areaWidth;
    private short offsetX, offsetY;
    private int[][] mineGrid;
    private Image image, chargeImage;
    private byte[][] acts;
    private short[][][] frames;
    private short[][] cmu;
    private boolean controlled;

    private short posX, posY;
    private byte action, frameIndex, frameTick;
    private int tick;
    private byte fireWait;
    private short blinkTicks;
    private short chargeTicks;
    private boolean autoMove;

    public Hero(Enemy[] shots, byte shotCount, Bullet2[] lines, byte lineCount, SceneListener world)
    {
        this.shots = shots;
        this.shotCount = shotCount;
        this.lines = lines;
        this.lineCount = lineCount;
        this.world = world;
    }

    public void init(short screenWidth, short screenHeight, byte heroType, byte stageType, short areaWidth, int[][] mineGrid, Image image, Image chargeImage, byte[][] acts, short[][][] frames, short[][] cmu, boolean controlled)
    {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.heroType = heroType;
        this.stageType = stageType;
        this.areaWidth = areaWidth;
        this.mineGrid = mineGrid;
        this.image = image;
        this.chargeImage = chargeImage;
        this.acts = acts;
        this.frames = frames;
        this.cmu = cmu;
        this.controlled = controlled;
        this.offsetX = 0;
        this.offsetY = 0;
        this.autoMove = false;
        reset();
    }

    /**
     * Places the hero and starts the given action set; blinking makes it blink a while unhurt.
     */
    public void setPosition(short x, short y, byte action, boolean blinking)
    {
        this.posX = x;
        this.posY = y;
        this.action = action;
        this.frameIndex = 0;
        this.frameTick = 0;
        this.blinkTicks = (short) (blinking ? 30 : 0);
    }

    /**
     * Sets the top-left corner of the area the hero is kept inside.
     */
    public void setOffset(short x, short y)
    {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void reset()
    {
        tick = 0;
        fireWait = 0;
        frameIndex = 0;
        frameTick = 0;
        chargeTicks = 0;
    }

    public short getX()
    {
        return posX;
    }

    public short getY()
    {
        return posY;
    }

    public boolean isBlinking()
    {
        return blinkTicks > 0;
    }

    /**
     * Shows the charge image (hero 3) for the given ticks.
     */
    public void startCharge(short ticks)
    {
        chargeTicks = ticks;
    }

    public void startAutoMove()
    {
        autoMove = true;
    }

    /**
     * One step: moves, fires and advances the animation.
     */
    public void update()
    {
        if (autoMove)
        {
            if (stageType == 0)
            {
                posY -= SPEED;
            }
            else
            {
                posX += SPEED;
            }
        }
        else if (controlled)
        {
            byte keys = world.getKeys();
            if ((keys & 1) != 0) posY -= SPEED;
            if ((keys & 2) != 0) posY += SPEED;
            if ((keys & 4) != 0) posX -= SPEED;
            if ((keys & 8) != 0) posX += SPEED;
            short right = (short) (offsetX + (stageType == 0 ? areaWidth : screenWidth));
            short bottom = (short) (offsetY + (stageType == 0 ? screenHeight : areaWidth));
            posX = (short) Math.max(offsetX + 12, Math.min(right - 12, posX));
            posY = (short) Math.max(offsetY + 12, Math.min(bottom - 12, posY));
            if ((keys & 0x10) != 0)
            {
                fire();
            }
        }
        else
        {
            fire();
        }
        if (fireWait > 0) fireWait--;
        if (blinkTicks > 0) blinkTicks--;
        if (chargeTicks > 0) chargeTicks--;
        if (acts != null)
        {
            frameTick++;
            if (frameTick >= acts[action][frameIndex * 4 + 1])
            {
                frameTick = 0;
                frameIndex++;
                if (frameIndex >= acts[action].length / 4)
                {
                    frameIndex = 0;
                }
            }
        }
        tick++;
    }

    private void fire()
    {
        if (fireWait > 0)
        {
            return;
        }
        fireWait = FIRE_PERIOD;
        if (heroType == 3)
        {
            for (int i = 0; i < lineCount; i++)
            {
                if (!lines[i].isActive())
                {
                    if (stageType == 0)
                    {
                        lines[i].init(posX, (short) (posY - 14), posX, (short) (posY - 14 - SABER_LENGTH), (byte) 3, 0x80FFFF, FIRE_PERIOD, stageType, SABER_POWER);
                    }
                    else
                    {
                        lines[i].init((short) (posX + 14), posY, (short) (posX + 14 + SABER_LENGTH), posY, (byte) 3, 0x80FFFF, FIRE_PERIOD, stageType, SABER_POWER);
                    }
                    return;
                }
            }
            return;
        }
        int n = SHOTS[heroType];
        int fired = 0;
        for (int i = 0; i < shotCount && fired < n; i++)
        {
            if (!shots[i].isActive())
            {
                // Shots sit 8 pixels apart across the flight, and hero 2's spread outwards.
                int side = (2 * fired - (n - 1)) * 4;
                int drift = heroType == 2 ? side / 4 : 0;
                if (stageType == 0)
                {
                    shots[i].init(image, cmu[1], (short) (posX + side), (short) (posY - 12), (byte) drift, (byte) -SHOT_SPEED, stageType, SHOT_POWER);
                }
                else
                {
                    shots[i].init(image, cmu[1], (short) (posX + 12), (short) (posY + side), (byte) SHOT_SPEED, (byte) drift, stageType, SHOT_POWER);
                }
                fired++;
            }
        }
    }

    /**
     * Draws the hero; one that is not controlled then takes its own step.
     */
    public void draw(Graphics g, short cameraX, short cameraY, byte layout)
    {
        int x = posX - (layout == 0 ? cameraX : 0);
        int y = posY - (layout == 0 ? 0 : cameraY);
        // A blinking hero shows on every other tick.
        if (blinkTicks == 0 || (tick & 1) == 0)
        {
            if (heroType == 4)
            {
                drawMine(g, x, y);
            }
            else
            {
                int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
                short[][] frame = frames[acts[action][frameIndex * 4]];
                for (int i = 0; i < frame.length; i++)
                {
                    short[] region = cmu[frame[i][0]];
                    g.setClip(clipX, clipY, clipW, clipH);
                    g.clipRect(x + frame[i][1], y + frame[i][2], region[2], region[3]);
                    g.drawImage(image, x + frame[i][1] - region[0], y + frame[i][2] - region[1], Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(clipX, clipY, clipW, clipH);
                if (heroType == 3 && chargeTicks > 0 && chargeImage != null)
                {
                    g.drawImage(chargeImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        if (!controlled)
        {
            update();
        }
    }

    /**
     * Draws drawing area 0 (25x35 cells) on stage type 0 and area 1 (35x25) on type 1, one pixel
     * per painted cell, centred on (x, y).
     */
    private void drawMine(Graphics g, int x, int y)
    {
        int columns = stageType == 0 ? 25 : 35;
        int rows = 875 / columns;
        int[] cells = mineGrid[stageType];
        for (int i = 0; i < 875; i++)
        {
            if ((cells[i] & 0xFFFFFF) > 0)
            {
                g.setColor(cells[i]);
                g.fillRect(x - columns / 2 + i % columns, y - rows / 2 + i / columns, 1, 1);
            }
        }
    }

    public void release()
    {
        image = null;
        chargeImage = null;
        acts = null;
        frames = null;
        cmu = null;
        mineGrid = null;
    }
}
