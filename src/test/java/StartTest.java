/*
 * Checks that start-up reaches the main menu with the arrow on item 0 and that the arrow wraps,
 * then checks that AnimationLoader's four readers parse one boss's files into the shapes and
 * values asserted. Both tests share one MIDlet run started once for the class.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends MidletHarness
{
    @BeforeClass
    public static void start() throws Exception
    {
        startToMenu();
    }

    @Test
    public void reachesTheMainMenuBehindTheSplash()
    {
        assertEquals(GameCanvas.STATE_MENU, state());
        assertFalse(GameCanvas.checkKeyA1());
        assertEquals(0, (byte) (Byte) get("menuIndex"));
        press(DOWN);
        assertEquals(1, (byte) (Byte) get("menuIndex"));
        press(UP);
        press(UP);
        // From item 1, one UP reaches 0 and the next wraps to the last item, 6.
        assertEquals(6, (byte) (Byte) get("menuIndex"));
    }

    @Test
    public void loadsEveryAnimationFormat()
    {
        short[][] cmu = AnimationLoader.loadCmu("/game/enemy/boss0.cmu");
        assertEquals(6, cmu.length);
        assertArrayEquals(new short[] {0, 0, 40, 40}, cmu[4]);

        short[][][] frames = AnimationLoader.loadFrames("/game/enemy/boss0.frm");
        assertEquals(6, frames.length);
        assertEquals(2, frames[4].length);
        assertArrayEquals(new short[] {4, 10, 30}, frames[4][1]);

        byte[][] acts = AnimationLoader.loadActions("/game/enemy/boss0.act");
        assertEquals(11, acts.length);
        assertArrayEquals(new byte[] {4, 20, 0, 0}, acts[4]);

        // Boxes come from the same .act file as the actions.
        byte[][][] boxes = AnimationLoader.loadBoxes("/game/enemy/boss0.act");
        assertEquals(1, boxes.length);
        assertArrayEquals(new byte[] {-20, -20, 40, 40}, boxes[0][0]);

        // A missing resource yields null rather than an exception.
        assertNull(AnimationLoader.loadCmu("/missing.cmu"));
    }
}
