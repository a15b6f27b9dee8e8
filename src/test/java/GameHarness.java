import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Brings the running MIDlet into play and steps the game by hand: the loop is paused the way the
 * phone pauses it (hideNotify), and each step runs GameCanvas's own drawGame into an offscreen
 * image, as the loop's paint does.
 */
public class GameHarness extends MidletHarness
{
    static Graphics screen;

    /** From the main menu: a new game with the given hero, a name, the story skipped, into play. */
    static void startLevel(int hero)
    {
        chooseMenuItem(0);
        waitState(GameCanvas.STATE_HERO_SELECT);
        for (int i = 0; i < hero; i++)
        {
            press(DOWN);
        }
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_NAME_ENTRY);
        press(FIRE);
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_STORY);
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_PLAY);
    }

    static SceneListener world()
    {
        return (SceneListener) get("world");
    }

    static Stage stage()
    {
        return (Stage) get("stage");
    }

    static void pause()
    {
        screen = Image.createImage(240, 320).getGraphics();
        canvas.hideNotify();
        try
        {
            Thread.sleep(300);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Runs frames of play by hand with the given held keys (bit 1 up, 2 down, 4 left, 8 right, 0x10 fire). */
    static void step(int frames, int keys)
    {
        set(canvas, "keysHeld", (byte) keys);
        try
        {
            Method drawGame = GameCanvas.class.getDeclaredMethod("drawGame", Graphics.class);
            drawGame.setAccessible(true);
            for (int i = 0; i < frames; i++)
            {
                drawGame.invoke(canvas, screen);
            }
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** Clears the world's enemies and their bullets, so a test sets up exactly what it needs. */
    static void clearEnemies()
    {
        for (EnemyActor e : (EnemyActor[]) get(world(), "enemies"))
        {
            e.reset();
        }
        for (Bullet b : (Bullet[]) get(world(), "bullets"))
        {
            b.deactivate();
        }
    }

    static EnemyActor enemy(int i)
    {
        return ((EnemyActor[]) get(world(), "enemies"))[i];
    }

    static Hero hero()
    {
        return (Hero) get(world(), "hero");
    }
}
