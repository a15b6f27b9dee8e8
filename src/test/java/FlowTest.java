/*
 * Runs one game through its pause menu, hiding and resuming, quitting, game over and a load of
 * each of the five levels. The tests share the game started once; the name prefixes run them in
 * order, and each ends in play or at the menu where the next begins.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game's transitions through the running loop: pause menu, hiding, quitting, game over, and
 * every level loading.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest extends GameHarness
{
    @BeforeClass
    public static void play() throws Exception
    {
        startToMenu();
        startLevel(1);
    }

    @Test
    public void a_thePauseMenuResumesAndShowsHelp()
    {
        // One step down in the pause menu leads to help, the right soft key comes back, and one
        // step up resumes play.
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_PAUSE);
        press(DOWN);
        press(FIRE);
        waitState(GameCanvas.STATE_HELP);
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_PAUSE);
        press(UP);
        press(FIRE);
        waitState(GameCanvas.STATE_PLAY);
    }

    @Test
    public void b_hidingPausesTheLoopAndTheMusic() throws Exception
    {
        Object sound = get("sound");
        assertNotNull(get(sound, "player"));
        // While hidden the scroll offset must hold for 300 ms and the music player be released;
        // after showNotify both must come back within 5 s.
        pause();
        int offset = stage().getScrollOffset();
        Thread.sleep(300);
        assertEquals(offset, stage().getScrollOffset());
        assertNull(get(sound, "player"));
        canvas.showNotify();
        waitFor(() -> stage().getScrollOffset() > offset, 5000);
        assertNotNull(get(sound, "player"));
    }

    @Test
    public void c_quittingWritesTheRecordsAndContinueResumesThere()
    {
        set(world(), "score", 1234);
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_PAUSE);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitState(GameCanvas.STATE_MENU);
        // The quit record holds level 0, the score 1234 as bytes 0, 0, 4, 210, hero 1 and five
        // name bytes, so Continue restores that score and hero.
        assertArrayEquals(new byte[] {0, 0, 0, 4, (byte) 210, 1, 0, -1, -1, -1, -1}, canvas.readRecord("save", 1));
        assertEquals(1234, ((int[]) get("highScores"))[0]);
        assertNotNull(canvas.readRecord("highScore", 1));
        chooseMenuItem(1);
        waitState(GameCanvas.STATE_PLAY);
        assertEquals(1234, world().getScore());
        assertEquals(1, (byte) (Byte) get("heroType"));
    }

    @Test
    public void d_gameOverReplaysOnYesAndLeavesOnNo()
    {
        // After a loss the left soft key replays with 3 lives, and the right one returns to the
        // menu with the save kept.
        loseTheLevel();
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_PLAY);
        assertEquals(3, world().getLives());
        loseTheLevel();
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_MENU);
        assertNotNull(canvas.readRecord("save", 1));
    }

    private static void loseTheLevel()
    {
        pause();
        set(world(), "lives", 1);
        set(world(), "health", (byte) 1);
        // With one life and one health point, a bullet placed on the hero gives result -1 in one
        // frame.
        Bullet bullet = ((Bullet[]) get(world(), "bullets"))[0];
        bullet.init((short) 176, (short) 320, (byte) 0, (byte) 0, (short) 5, hero().getX(), hero().getY(), (byte) 0, (byte) 0, (Image) get("bulletImage"));
        step(1, 0);
        assertEquals(-1, world().getResult());
        canvas.showNotify();
        waitState(GameCanvas.STATE_GAME_OVER);
    }

    @Test
    public void e_everyLevelLoadsItsEnemiesMusicAndHud() throws Exception
    {
        int[][] types = {{0, 1, 2, 3, 4}, {5, 6, 7, 8}, {9, 10, 11, 12, 13}, {14, 15}, {10}};
        for (int level = 0; level < 5; level++)
        {
            // Each pass saves the level with score 0, hero 0 and one name byte then four empty
            // ones, and continues into it.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(level);
            out.writeInt(0);
            out.writeByte(0);
            out.write(new byte[] {0, -1, -1, -1, -1});
            canvas.writeRecord("save", bytes.toByteArray(), 1);
            chooseMenuItem(1);
            waitState(GameCanvas.STATE_PLAY);

            // As Stage's type is level % 2, even levels use the 176 by 320 view and odd ones 240
            // by 208.
            assertEquals(level % 2, stage().getType());
            assertEquals(level % 2 == 0 ? 176 : 240, (short) (Short) get("screenWidth"));
            assertEquals(level % 2 == 0 ? 320 : 208, (short) (Short) get("screenHeight"));
            Image[] images = (Image[]) get("enemyImages");
            int loaded = 0;
            for (int t : types[level])
            {
                assertNotNull(images[t]);
                assertTrue(t == 8 || ((byte[][][]) get("enemyActs"))[t] != null);
            }
            for (Image image : images)
            {
                loaded += image == null ? 0 : 1;
            }
            assertEquals(types[level].length, loaded);
            assertEquals("/sound/stage" + level + ".mid", get(get("sound"), "trackPath"));

            // Every row of the level's spawn list acts on its data; the HUD draws this layout's health bar.
            pause();
            set(world(), "lives", 99);
            // The level's whole spawn list is fed at once and run for 100 frames, with lives at 99
            // so losing them does not end the pass.
            world().handleSpawn(Level.spawns[level]);
            step(100, 0x10);
            int[] pixel = new int[1];
            Image image = (Image) get(screen, "image");
            // The health bar pixel sits at y 7 on the tall layout and y 2 on the wide one.
            image.getRGB(pixel, 0, 1, 30, level % 2 == 0 ? 7 : 2, 1, 1);
            assertEquals(0xFEFA80, pixel[0] & 0xFFFFFF);
            canvas.showNotify();

            press(SOFT_LEFT);
            waitState(GameCanvas.STATE_PAUSE);
            press(UP);
            press(FIRE);
            waitState(GameCanvas.STATE_MENU);
        }
    }
}
