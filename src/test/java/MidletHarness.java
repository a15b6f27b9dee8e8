import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the phone does, through MicroEmulator's Headless host, behind the
 * real splash, and drives the game canvas with key codes.
 */
public class MidletHarness
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MainMid midlet;
    static GameCanvas canvas;

    /** Starts the MIDlet and passes the logo and title into the main menu. */
    static void startToMenu() throws Exception
    {
        startToMenu(() -> {});
    }

    /** As startToMenu(), running beforeTitle (say, to write records) just before the title key. */
    static void startToMenu(Runnable beforeTitle) throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "MainMid"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainMid, 10000);
        midlet = (MainMid) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> {
            Object d = Display.getDisplay(midlet).getCurrent();
            if (d instanceof GameCanvas && get(d, "mainMid") != null)
            {
                canvas = (GameCanvas) d;
            }
            return canvas != null;
        }, 30000);
        waitFor(() -> state() == GameCanvas.STATE_LOGO && (Integer) get("frameCounter") > 41, 15000);
        beforeTitle.run();
        press(FIRE);
        waitState(GameCanvas.STATE_MENU);
    }

    static void press(int key)
    {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /** Holds a key down until the game thread, which reads held keys each frame, has acted on it. */
    static void hold(int key, BooleanSupplier until)
    {
        canvas.keyPressed(key);
        waitFor(until, 20000);
        canvas.keyReleased(key);
    }

    /** Moves the main menu's arrow to an item and chooses it. */
    static void chooseMenuItem(int item)
    {
        waitState(GameCanvas.STATE_MENU);
        for (int i = 0; i < 7 && (Byte) get("menuIndex") != item; i++)
        {
            press(DOWN);
        }
        press(FIRE);
    }

    static byte state()
    {
        return (Byte) get("state");
    }

    static void waitState(byte wanted)
    {
        waitFor(() -> state() == wanted, 20000);
    }

    /** Lets the game thread run the given number of frames. */
    static void frames(int count)
    {
        int[] seen = {0};
        int[] last = {(Integer) get("frameCounter")};
        waitFor(() -> {
            int now = (Integer) get("frameCounter");
            if (now != last[0])
            {
                seen[0]++;
                last[0] = now;
            }
            return seen[0] >= count;
        }, 20000 + count * 200L);
    }

    static void waitFor(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out in state " + (canvas == null ? "-" : "" + state()));
            }
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    static Object get(String name)
    {
        return get(canvas, name);
    }

    static Object get(Object target, String name)
    {
        try
        {
            Field f = field(target.getClass(), name);
            return f.get(target);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value)
    {
        try
        {
            field(target.getClass(), name).set(target, value);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class type, String name) throws NoSuchFieldException
    {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
