import static org.junit.Assert.*;

import org.junit.Test;

public class IntroStoryTest extends MidletHarness
{
    @Test
    public void okTurnsStoryPagesAndSkipLeadsToTheLevelIntro() throws Exception
    {
        startToMenu();
        chooseMenuItem(0);
        waitState(GameCanvas.STATE_MODE_SELECT);
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_CONFIRM);
        press(FIRE);
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_TEXT_ENTRY);
        assertEquals(0, (byte) (Byte) get("cursor"));
        press(SOFT_LEFT);
        assertEquals(1, (byte) (Byte) get("cursor"));
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_STORY); // reached once the level's loading has run
        frames(3); // the level intro counts its frames as it shows
    }
}
