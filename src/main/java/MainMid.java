import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp shows the splash canvas first; when the splash ends, the canvas calls
 * afterSplash and launchGame, which make the game canvas current. exitGame ends the MIDlet.
 */
public class MainMid extends MIDlet
{
    private GameCanvas splashCanvas;
    private GameCanvas gameCanvas;
    /**
     * startApp runs again after every pauseApp, so the splash and the game start only once.
     */
    private boolean started;

    protected void startApp()
    {
        if (!started)
        {
            started = true;
            splashCanvas = new GameCanvas(this, 0);
            // The canvas made itself current; its thread starts after the display has shown it,
            // because the splash loop counts time only while isShown() holds.
            final GameCanvas splash = splashCanvas;
            Display.getDisplay(this).callSerially(new Runnable()
            {
                public void run()
                {
                    splash.restart();
                }
            });
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public void afterSplash()
    {
        splashCanvas = null;
    }

    public void launchGame()
    {
        gameCanvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public void exitGame()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
