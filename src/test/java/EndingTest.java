/*
 * Clears level 0 through the running loop, checks the wide HUD of level 1, then loads the last
 * level from a save and clears it into the ending. One shared game carries over between tests, and
 * the name prefixes fix their order.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Clearing levels through the running loop, the drop into the HUD on a wide layout, and the
 * ending.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest extends GameHarness
{
    @BeforeClass
    public static void play() throws Exception
    {
        startToMenu();
        startLevel(0);
    }

    /**
     * Pausing lets score and result change between frames; showNotify resumes the loop, which then
     * acts on result 1.
     */
    private static void clearTheLevel(int score)
    {
        pause();
        set(world(), "score", score);
        set(world(), "result", (byte) 1);
        canvas.showNotify();
    }

    @Test
    public void a_aClearedLevelIsSavedWithItsScoreFreedAndTheNextOneFollows() throws Exception
    {
        clearTheLevel(500);
        waitState(GameCanvas.STATE_LEVEL_INTRO);
        waitState(GameCanvas.STATE_PLAY);
        assertEquals(1, (byte) (Byte) get("level"));
        // The save starts with the next level, 1, then the score 500 as a big-endian int.
        DataInputStream save = new DataInputStream(new ByteArrayInputStream(canvas.readRecord("save", 1)));
        assertEquals(1, save.readByte());
        assertEquals(500, save.readInt());
        assertEquals(500, world().getScore());
        Image[] enemies = (Image[]) get("enemyImages");
        assertNull(enemies[0]);
        assertNotNull(enemies[5]);
    }

    @Test
    public void b_thePickedItemDropsIntoTheSlotOfTheWideHud()
    {
        pause();
        GameCanvas.resetEffect();
        step(3, 0);
        int[] pixel = new int[1];
        ((Image) get(screen, "image")).getRGB(pixel, 0, 1, 240 - 10, 208 - 10, 1, 1);
        // Level 1 is odd, so the view is 240 by 208; the pixel 10 in from its lower right corner
        // must show the expected colour.
        assertEquals(0xFF4040, pixel[0] & 0xFFFFFF);
        canvas.showNotify();
    }

    @Test
    public void c_clearingTheLastLevelFreesItAndPlaysTheEndingThenTheMenu() throws Exception
    {
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_PAUSE);
        press(UP);
        press(FIRE);
        waitState(GameCanvas.STATE_MENU);
        // Level byte 4 is the last of the five, so clearing it leads to the story instead of
        // another intro.
        canvas.writeRecord("save", new byte[] {4, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1}, 1);
        chooseMenuItem(1);
        waitState(GameCanvas.STATE_PLAY);
        clearTheLevel(9000);
        waitState(GameCanvas.STATE_STORY);
        assertEquals(GameCanvas.STATE_PLAY, (byte) (Byte) get("prevState"));
        assertEquals(9000, ((int[]) get("highScores"))[0]);
        assertNull(((Image[]) get("enemyImages"))[10]);
        Hero hero = ((Hero[]) get("heroSprites"))[0];
        short y = hero.getY();
        frames(5);
        assertTrue(hero.getY() < y);
        waitState(GameCanvas.STATE_MENU);
    }
}
