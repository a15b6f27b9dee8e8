/*
 * Writes a save record before the menu appears, picks menu item 1 and expects the intro of the
 * saved level with the saved hero; score bytes 0, 0, 4, 0xD2 give 4 × 256 + 210 = 1234.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest extends MidletHarness
{
    @Test
    public void continueOpensTheSavedLevelsIntro() throws Exception
    {
        // level 2, score 1234, hero 1, name letters 0, 1, 2 and two empty slots
        byte[] save = {2, 0, 0, 4, (byte) 0xD2, 1, 0, 1, 2, -1, -1};
        startToMenu(() -> canvas.writeRecord("save", save, 1));
        chooseMenuItem(1);
        waitState(GameCanvas.STATE_LEVEL_INTRO);
        assertEquals(2, (byte) (Byte) get("level"));
        assertEquals(1, (byte) (Byte) get("heroType"));
    }
}
