import static org.junit.Assert.*;

import org.junit.Test;

public class IntroStoryTest extends MidletHarness
{
    @Test
    public void okTurnsStoryPagesAndSkipLeadsToTheLevelIntro() throws Exception
    {
        startToMenu();
        chooseMenuItem(0);
        waitState(GameCanvas.STATE_HERO_SELECT);
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_NAME_ENTRY);
        press(FIRE);
        press(SOFT_LEFT);
        waitState(GameCanvas.STATE_STORY);
        assertEquals(0, (byte) (Byte) get("cursor"));
        press(SOFT_LEFT);
        assertEquals(1, (byte) (Byte) get("cursor"));
        press(SOFT_RIGHT);
        waitState(GameCanvas.STATE_LEVEL_INTRO); // reached once the level's loading has run
        frames(3); // the level intro counts its frames as it shows
    }
}
