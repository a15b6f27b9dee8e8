/*
 * Drives the running MIDlet from its main menu into the options, help, high-score, hero-editor,
 * hero-selection, name-entry and continue screens, and each test ends back at the main menu so the
 * next one can start from chooseMenuItem. All tests share the one MIDlet started in start(), so
 * game state and stored records carry over between tests in whatever order JUnit runs them.
 * Screens are reached with key presses and read by reflection on GameCanvas fields, with waits
 * because the game thread acts on keys in its own frames.
 */
import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu jobs that start and end at the main menu, in one MIDlet run. */
public class MenuTest extends MidletHarness
{
    /** hitCell codes of the editor's erase, save and exit buttons (editorRects 4 to 6). */
    static final int ERASE = 1783, SAVE = 1784, EXIT = 1785;

    /**
     * Runs once for the class, so every test here shares one MIDlet run.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        startToMenu();
    }

    @Test
    public void optionsApplyOnOkAndAreStoredOnReturn()
    {
        chooseMenuItem(4);
        waitState(GameCanvas.STATE_OPTIONS);
        press(RIGHT); // sound off
        press(DOWN);
        for (int i = 0; i < 6; i++)
        {
            press(LEFT); // speed down to 1, no lower
        }
        press(RIGHT);
        press(DOWN);
        press(LEFT); // hard mode on
        // With three rows, DOWN from the last row wraps to 0 and UP from 0 wraps back to 2, as the
        // two asserts check.
        press(DOWN);
        assertEquals(0, num("cursor"));
        press(UP);
        assertEquals(2, num("cursor"));
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_MENU);
        // Speed ends at 2: six LEFTs stop at the floor of 1 and the single RIGHT adds one.
        assertArrayEquals(new byte[] {0, 2, 1}, canvas.readRecord("config", 1));

        chooseMenuItem(4); // Back drops this edit and stores what OK applied
        waitState(GameCanvas.STATE_OPTIONS);
        press(LEFT);
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_MENU);
        // The LEFT pressed before Back is not stored.
        assertArrayEquals(new byte[] {0, 2, 1}, canvas.readRecord("config", 1));
    }

    @Test
    public void helpScrollsBetweenItsEnds()
    {
        chooseMenuItem(5);
        waitState(GameCanvas.STATE_HELP);
        // Each help line takes the font height plus 4 px.
        int line = num("fontHeight") + 4;
        int bottom = 165 / line * line - ((String[]) get("helpText")).length * line;
        press(DOWN);
        // Waiting for scrollSpeed 0 as well checks that the scroll stops at its end rather than
        // passing it.
        waitFor(() -> num("frameCounter") == bottom && num("scrollSpeed") == 0, 20000);
        press(UP);
        waitFor(() -> num("frameCounter") == 0 && num("scrollSpeed") == 0, 20000);
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_MENU);
    }

    @Test
    public void highScoresGoBackWithFireOrBack()
    {
        // Each key gets its own round trip, so both FIRE and Back must return to the menu.
        for (int key : new int[] {FIRE, SOFT_RIGHT})
        {
            chooseMenuItem(3);
            waitState(GameCanvas.STATE_HIGHSCORE);
            press(key);
            waitState(GameCanvas.STATE_MENU);
        }
    }

    @Test
    public void heroEditorPaintsAndErasesAndExitsWithoutSaving()
    {
        // Taken before editing, so leaving without saving can be compared byte for byte.
        byte[] stored = canvas.readRecord("mine", 1);
        chooseMenuItem(2);
        waitState(GameCanvas.STATE_HERO_EDITOR);
        fire(); // the cursor starts on swatch 20
        assertEquals(20, num("colorIndex"));
        stepX(RIGHT, 5); // 5 px outside the drawing areas
        hold(DOWN, () -> num("hitCell") == ERASE);
        hold(LEFT, () -> inArea(0));
        fire();
        // hitCell minus 32 gives the cell's index inside the drawing areas.
        int kept = num("hitCell") - 32;
        stepX(LEFT, -2); // one 2-px cell inside
        fire();
        int erased = num("hitCell") - 32;
        int[] area = ((int[][]) get("mineGrid"))[0];
        // area is the field's array itself, so the later asserts see the erase made after this
        // line.
        assertEquals(LevelData.palette[20], area[erased]);
        hold(RIGHT, () -> num("hitCell") == ERASE);
        fire();
        hold(LEFT, () -> inArea(0)); // back on the same row and column
        fire();
        assertEquals(0, area[erased]);
        // Only the cell under the cursor is erased; its neighbour keeps swatch 20.
        assertEquals(LevelData.palette[20], area[kept]);
        hold(RIGHT, () -> num("cursorX") >= 96);
        hold(DOWN, () -> num("hitCell") == EXIT);
        fire();
        waitState(GameCanvas.STATE_MENU);
        assertArrayEquals(stored, canvas.readRecord("mine", 1));
    }

    @Test
    public void heroEditorSaveButtonStoresBothAreas()
    {
        chooseMenuItem(2);
        waitState(GameCanvas.STATE_HERO_EDITOR);
        hold(LEFT, () -> inArea(0));
        fire();
        int a = num("hitCell") - 32;
        hold(DOWN, () -> inArea(1));
        fire();
        // Area 1's cells follow area 0's, so b is 875 or more and indexes the record directly.
        int b = num("hitCell") - 32;
        hold(RIGHT, () -> num("cursorX") >= 96);
        hold(DOWN, () -> num("hitCell") == SAVE);
        fire();
        waitState(GameCanvas.STATE_MENU);
        // The record holds every cell of both areas as 4-byte ints: 2 × 875 × 4 = 7000 bytes, with
        // cell n at byte 4n.
        ByteBuffer mine = ByteBuffer.wrap(canvas.readRecord("mine", 1));
        assertEquals(7000, mine.capacity());
        assertEquals(LevelData.palette[0], mine.getInt(4 * a));
        assertEquals(LevelData.palette[0], mine.getInt(4 * b));
    }

    @Test
    public void heroSelectionPreviewsEachHeroFiring()
    {
        chooseMenuItem(0);
        waitState(GameCanvas.STATE_HERO_SELECT);
        press(UP);
        assertEquals(0, num("cursor"));
        Hero hero = ((Hero[]) get("heroSprites"))[0];
        int start = (Integer) get(hero, "tick");
        // Waits more than 20 animation ticks so the preview has had time to fire.
        waitFor(() -> (Integer) get(hero, "tick") > start + 20, 20000);
        Enemy[] shots = (Enemy[]) get("shotObjects");
        assertTrue(live(shots) > 0);
        for (Enemy shot : shots)
        {
            // culled at the frame's top (y 8) before drawing, which then moves a shot 10 px
            assertTrue(!shot.isActive() || shot.getBounds()[1] >= 8 - 10);
        }
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(3, num("cursor"));
        Bullet2[] lines = (Bullet2[]) get("bulletObjects");
        // Hero 3's preview must fire through the Bullet2 pool while the Enemy shot pool empties.
        waitFor(() -> live(lines) > 0 && live(shots) == 0, 20000);
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_MENU);
    }

    @Test
    public void nameEntryWritesLettersAndGoesBack()
    {
        chooseMenuItem(0);
        waitState(GameCanvas.STATE_HERO_SELECT);
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_NAME_ENTRY);
        press(SOFT_LEFT); // ignored without a letter
        assertEquals(GameCanvas.STATE_NAME_ENTRY, num("nextState"));
        press(RIGHT);
        press(DOWN);
        press(FIRE);
        // Letter 8 fills slot 0, the unwritten slots stay -1, and the cursor moves on to slot 1.
        assertArrayEquals(new byte[] {8, -1, -1, -1, -1}, (byte[]) get("nameLetters"));
        assertEquals(1, num("cursor"));
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_HERO_SELECT);
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_MENU);
    }

    @Test
    public void continueWithoutASaveGoesToHeroSelection()
    {
        chooseMenuItem(1);
        waitState(GameCanvas.STATE_HERO_SELECT);
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_MENU);
    }

    /**
     * Reads byte, short and int fields alike as int through Number.
     */
    static int num(String field)
    {
        return ((Number) get(field)).intValue();
    }

    static void fire()
    {
        // Holds FIRE until the game thread has cleared the fire bit (0x10) of keysHeld, that is,
        // until it has acted on the press.
        hold(FIRE, () -> (num("keysHeld") & 0x10) == 0);
    }

    /** Moves the editor cursor one step and checks the step's size. */
    static void stepX(int key, int dx)
    {
        int x = num("cursorX");
        // Holding until cursorX changes makes the key act exactly once before the step size is
        // checked.
        hold(key, () -> num("cursorX") != x);
        assertEquals(x + dx, num("cursorX"));
    }

    /** Whether the editor cursor is over drawing area 0 or 1. */
    static boolean inArea(int area)
    {
        // Cells count from hitCell 32, with 875 per area; hitCell 1000, for example, gives 1000 -
        // 32 - 875 = 93, which is inside area 1.
        int cell = num("hitCell") - 32 - 875 * area;
        return cell >= 0 && cell < 875;
    }

    static int live(Object[] pool)
    {
        int n = 0;
        for (Object o : pool)
        {
            // Counts pool entries whose active flag is set, whatever the pool's element type.
            n += (Boolean) get(o, "active") ? 1 : 0;
        }
        return n;
    }
}
