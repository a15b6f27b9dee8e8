import java.io.InputStream;

/**
 * Reads the sprite data files through GameCanvas.resourceStream. They are plain text,
 * whitespace-separated decimal integers:
 * .cmu regions: count, then per region srcX srcY width height.
 * .frm frames: count, then per frame a row count and per row region x y.
 * .act action sets: count, then per set a value count and the values, four per frame (frame
 * duration dx dy). The file may go on with a box section: count of sets, per set a row count,
 * per row a value count and the values, four per box (x y w h).
 * A file that cannot be read yields null, as loadImage does for images.
 */
public class AnimationLoader
{
    public static short[][] loadCmu(String path)
    {
        try
        {
            InputStream in = GameCanvas.resourceStream(AnimationLoader.class, path);
            short[][] regions = new short[readInt(in)][4];
            for (int i = 0; i < regions.length; i++)
            {
                for (int j = 0; j < 4; j++)
                {
                    regions[i][j] = (short) readInt(in);
                }
            }
            in.close();
            return regions;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static short[][][] loadFrames(String path)
    {
        try
        {
            InputStream in = GameCanvas.resourceStream(AnimationLoader.class, path);
            short[][][] frames = new short[readInt(in)][][];
            for (int i = 0; i < frames.length; i++)
            {
                frames[i] = new short[readInt(in)][3];
                for (int j = 0; j < frames[i].length; j++)
                {
                    for (int k = 0; k < 3; k++)
                    {
                        frames[i][j][k] = (short) readInt(in);
                    }
                }
            }
            in.close();
            return frames;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[][] loadActions(String path)
    {
        try
        {
            InputStream in = GameCanvas.resourceStream(AnimationLoader.class, path);
            byte[][] sets = readSets(in);
            in.close();
            return sets;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[][][] loadBoxes(String path)
    {
        try
        {
            InputStream in = GameCanvas.resourceStream(AnimationLoader.class, path);
            // The action sets come first and are skipped.
            readSets(in);
            byte[][][] boxes = new byte[readInt(in)][][];
            for (int i = 0; i < boxes.length; i++)
            {
                boxes[i] = readSets(in);
            }
            in.close();
            return boxes;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a count, then that many rows, each a value count and the values.
     */
    private static byte[][] readSets(InputStream in) throws Exception
    {
        byte[][] sets = new byte[readInt(in)][];
        for (int i = 0; i < sets.length; i++)
        {
            sets[i] = new byte[readInt(in)];
            for (int j = 0; j < sets[i].length; j++)
            {
                sets[i][j] = (byte) readInt(in);
            }
        }
        return sets;
    }

    private static int readInt(InputStream in) throws Exception
    {
        int c = in.read();
        while (c == ' ' || c == '\t' || c == '\r' || c == '\n')
        {
            c = in.read();
        }
        boolean negative = c == '-';
        if (negative)
        {
            c = in.read();
        }
        if (c < '0' || c > '9')
        {
            throw new Exception("number expected");
        }
        int value = 0;
        while (c >= '0' && c <= '9')
        {
            value = value * 10 + (c - '0');
            c = in.read();
        }
        return negative ? -value : value;
    }
}
