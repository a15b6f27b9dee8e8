/*
 * Plays level 0 with hero 0 while the game loop is paused, so frames advance only through step and
 * each assertion sees exactly the frames it ran. Before each test, quiet() moves the stage's spawn
 * index past level 0's list so no scripted enemies arrive, clears enemies and bullets, refills
 * health and lives, and runs 40 idle frames. The hero's position, score and energy still carry
 * over between tests. Tests place enemies and bullets directly with spawnEnemy, handleSpawn or
 * Bullet.init, then read the results from world fields.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level 0 with hero 0, stepped by hand through GameCanvas.drawGame.
 */
public class PlayTest extends GameHarness
{
    @BeforeClass
    public static void play() throws Exception
    {
        startToMenu();
        startLevel(0);
        // Stops the game thread after the level is in play; from then on only step advances
        // frames.
        pause();
    }

    @Before
    public void quiet()
    {
        set(stage(), "spawnIndex", Level.spawns[0].length);
        clearEnemies();
        set(world(), "health", SceneListener.MAX_HEALTH);
        set(world(), "lives", 3);
        step(40, 0);
    }

    @Test
    public void theStageScrollsAndTheCameraFollowsTheHeroInsideTheMap()
    {
        int offset = stage().getScrollOffset();
        step(10, 0);
        // Ten frames add 20 to the offset, so the stage scrolls 2 px per frame.
        assertEquals(offset + 20, stage().getScrollOffset());
        step(60, 8);
        assertEquals(240 - 12, hero().getX());
        // Holding right stops the hero at x 228, and the camera has moved its full range of 240 -
        // 176 = 64.
        assertEquals(240 - 176, world().getScrollX());
        step(60, 4 | 1);
        assertEquals(12, hero().getX());
        assertEquals(12, hero().getY());
        assertEquals(0, world().getScrollX());
        // Nothing is checked after this move; it only changes where the hero stands for the tests
        // that follow.
        step(70, 8 | 2);
    }

    @Test
    public void fireShootsUpAndAShotKillsForScoreEnergyAndABlast()
    {
        int score = world().getScore(), energy = world().getEnergy();
        // The target is placed at the hero's x, so shots fired straight up reach it.
        world().spawnEnemy((byte) 0, (byte) 4, hero().getX(), (short) 120, (byte) 0, (byte) 3, (byte) 0, (byte) 0, (short) 0, (short) 0);
        EnemyActor target = enemy(0);
        step(1, 0x10);
        Enemy shot = ((Enemy[]) get(world(), "shots"))[0];
        assertTrue(shot.isActive());
        short y = shot.getBounds()[1];
        step(1, 0x10);
        // A smaller y on the next frame shows the shot moving up.
        assertTrue(shot.getBounds()[1] < y);
        for (int i = 0; i < 40 && target.isActive(); i++)
        {
            step(1, 0x10);
        }
        assertFalse(target.isActive());
        // The kill adds ten times the first stat of enemy type 0 to the score and 10 to energy,
        // and starts a blast in slot 0.
        assertEquals(score + 10 * Level.enemyStats[0][0], world().getScore());
        assertEquals(energy + 10, world().getEnergy());
        assertTrue(((byte[]) get(world(), "blastFrame"))[0] >= 0);
    }

    @Test
    public void enemiesComeFromTheSpawnListAimAndFire()
    {
        world().handleSpawn(new short[][] {{0, 1, 0, hero().getX(), 100, 0, 0, 0, 0, 0, 1}});
        // The spawn row's second value becomes the enemy's type.
        assertEquals(1, enemy(0).getType());
        step(1, 0);
        Bullet bullet = ((Bullet[]) get(world(), "bullets"))[0];
        assertTrue(bullet.isActive());
        short y = bullet.getY();
        step(1, 0);
        // A rising y shows the enemy's bullet moving down the screen.
        assertTrue(bullet.getY() > y);
    }

    @Test
    public void bulletsBodiesAndLayersHurtTheHeroWhoThenBlinksUnhurt()
    {
        Bullet bullet = ((Bullet[]) get(world(), "bullets"))[0];
        bullet.init((short) 176, (short) 320, (byte) 0, (byte) 0, (short) 5, hero().getX(), hero().getY(), (byte) 0, (byte) 0, (Image) get("bulletImage"));
        step(1, 0);
        // A 5-damage bullet on the hero costs 5 health and is used up, and the hero starts
        // blinking.
        assertEquals(SceneListener.MAX_HEALTH - 5, world().getHealth());
        assertFalse(bullet.isActive());
        assertTrue(hero().isBlinking());
        world().spawnEnemy((byte) 4, (byte) 0, hero().getX(), hero().getY(), (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 0);
        step(1, 0);
        // While the hero blinks, touching an enemy body does no harm.
        assertEquals(SceneListener.MAX_HEALTH - 5, world().getHealth());
        step(35, 0);
        // After the blink, the body's contact takes 10 more, from MAX - 5 to MAX - 15.
        assertEquals(SceneListener.MAX_HEALTH - 15, world().getHealth());

        clearEnemies();
        step(35, 4);
        world().spawnEnemy((byte) 2, (byte) 2, hero().getX(), (short) (hero().getY() - 100), (byte) -1, (byte) 0, (byte) -1, (byte) 0, (short) 0, (short) 0);
        step(6, 0);
        assertTrue(enemy(0).isHovering());
        // The hovering enemy takes 5 more, from MAX - 15 to MAX - 20.
        assertEquals(SceneListener.MAX_HEALTH - 20, world().getHealth());
    }

    @Test
    public void noHealthCostsALifeAndTheLastLifeLosesTheLevel()
    {
        Bullet bullet = ((Bullet[]) get(world(), "bullets"))[0];
        set(world(), "health", (byte) 3);
        bullet.init((short) 176, (short) 320, (byte) 0, (byte) 0, (short) 5, hero().getX(), hero().getY(), (byte) 0, (byte) 0, (Image) get("bulletImage"));
        step(1, 0);
        // With 3 health, a 5-damage hit costs a life (3 to 2) and refills health instead of ending
        // the level.
        assertEquals(2, world().getLives());
        assertEquals(SceneListener.MAX_HEALTH, world().getHealth());
        assertEquals(0, world().getResult());

        set(world(), "lives", 1);
        set(world(), "health", (byte) 3);
        // Lets the blink from the first hit end so the next bullet counts.
        step(35, 0);
        bullet.init((short) 176, (short) 320, (byte) 0, (byte) 0, (short) 5, hero().getX(), hero().getY(), (byte) 0, (byte) 0, (Image) get("bulletImage"));
        step(1, 0);
        // Result -1 marks the lost level; the lines below put result and frameCounter back so
        // later tests keep playing.
        assertEquals(-1, world().getResult());
        set(world(), "result", (byte) 0);
        set(canvas, "frameCounter", 0);
    }

    @Test
    public void bulletsLeaveWhenOffTheMap()
    {
        Bullet bullet = ((Bullet[]) get(world(), "bullets"))[0];
        bullet.init((short) 176, (short) 320, (byte) 0, (byte) 0, (short) 5, (short) 230, (short) 100, (byte) 8, (byte) 0, (Image) get("bulletImage"));
        step(3, 0);
        assertTrue(bullet.isActive());
        step(2, 0);
        // The bullet survives three frames from x 230 and is gone two frames later.
        assertFalse(bullet.isActive());
    }

    @Test
    public void spawnRowsComeAtTheirOffsetsAndTheEndEventOnce()
    {
        // A separate Stage on level 2, so the world's own stage is left untouched.
        Stage s = new Stage();
        s.init((short) 176, (short) 320, (byte) 2, (Image) get("tileImage"));
        int rows = 0, events = 0;
        while (s.getScrollSpeed() > 0 || events == 0)
        {
            s.drawBackground(screen, (short) 0, (short) 0, (short) 0, (short) 0);
            if (s.getSpawn() != null)
            {
                for (short[] row : s.getSpawn())
                {
                    assertSame(Level.spawns[2][rows++], row);
                    // Rows come in list order, each in the 2-px scroll step that reaches its
                    // offset row[0].
                    assertTrue(row[0] <= s.getScrollOffset() && row[0] > s.getScrollOffset() - 2);
                }
            }
            events += s.getEvent() ? 1 : 0;
        }
        s.drawBackground(screen, (short) 0, (short) 0, (short) 0, (short) 0);
        assertEquals(Level.spawns[2].length, rows);
        // One more draw after the scroll stops must not raise the end event a second time.
        assertEquals(1, events + (s.getEvent() ? 1 : 0));
    }
}
