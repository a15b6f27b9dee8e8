/*
 * Chooses the seventh menu item and waits up to ten seconds for the current MIDlet to change.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletHarness
{
    @Test
    public void theSeventhItemEndsTheMidlet() throws Exception
    {
        startToMenu();
        chooseMenuItem(6);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 10000);
    }
}
