/*
 * Steps level 0 by hand with the game paused, from the boss fight at the end of the scroll to the
 * cleared result, then checks the bomb key, the charge key and the item left on a fourth kill. All
 * tests share one game started once, so each one runs in whatever state the others left.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level 0 with hero 3 (the Titan), stepped by hand: the boss, the bomb, the charge attack and
 * items.
 */
public class BossTest extends GameHarness
{
    @BeforeClass
    public static void play() throws Exception
    {
        startToMenu();
        startLevel(3);
        pause();
    }

    /**
     * Setting Stage's spawnIndex past the last row of level 0's list means its drawBackground loop
     * collects no more rows, so getSpawn stays null and only enemies a test spawns itself appear.
     */
    @Before
    public void quiet()
    {
        set(stage(), "spawnIndex", Level.spawns[0].length);
        clearEnemies();
        step(2, 0);
    }

    /**
     * The loops below wait on the game with no bound of their own, so the timeout ends a fight
     * that never finishes.
     */
    @Test(timeout = 60000)
    public void theBossComesAtTheEndFiresOpensItsCoreAndFallsOnlyWithIt()
    {
        set(world(), "lives", 99);
        set(stage(), "scrollOffset", (Integer) get(stage(), "length") - 2);
        // At length - 2, one advance of SPEED (2) brings scrollOffset to exactly length, so Stage
        // raises its end event on that frame and stops scrolling; the boss must then be active.
        step(2, 0);
        SpriteAnimator boss = (SpriteAnimator) get(world(), "boss");
        assertTrue(boss.isActive());
        Bullet[] bullets = (Bullet[]) get(world(), "bullets");
        while (!bullets[6].isActive())
        {
            step(1, 0);
        }
        assertEquals(1, (byte) (Byte) get(boss, "phase"));
        while (!(Boolean) get(world(), "coreOpen"))
        {
            clearEnemies();
            step(1, 0);
        }
        assertEquals(5, (byte) (Byte) get(boss, "phase"));
        assertArrayEquals(new byte[] {-20, -20, 40, 40}, ((byte[][][]) get(world(), "bossBoxes"))[0][0]);
        step(60, 0);
        assertEquals(5, (byte) (Byte) get(boss, "phase"));

        int score = world().getScore();
        short x = (Short) get(world(), "coreX"), y = (Short) get(world(), "coreY");
        // The hero is placed 60 pixels below the open core, and the game is stepped with 0x10
        // until the core closes, which must add exactly 1000 to the score.
        hero().setPosition(x, (short) (y + 60), (byte) 0, true);
        while ((Boolean) get(world(), "coreOpen"))
        {
            clearEnemies();
            step(1, 0x10);
        }
        assertEquals(score + 1000, world().getScore());
        step(1, 0);
        assertEquals(6, (byte) (Byte) get(boss, "phase"));
        while (boss.isActive())
        {
            assertEquals(0, world().getResult());
            clearEnemies();
            step(1, 0);
        }
        step(1, 0);
        // The result, frame counter and boss flag are put back so the other tests find level 0
        // still running.
        assertEquals(1, world().getResult());
        set(world(), "result", (byte) 0);
        set(canvas, "frameCounter", 0);
        set(world(), "bossStarted", false);
    }

    @Test
    public void aBombNeedsOneClearsBulletsHurtsEnemiesAndShakes()
    {
        set(world(), "bombs", 1);
        // One bomb, an enemy at (120, 120) and a live bullet: key '9' must spend the bomb, clear
        // the bullet, take 10 life and start a shake, and a second press with none left changes
        // nothing.
        world().spawnEnemy((byte) 3, (byte) 0, (short) 120, (short) 120, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 0);
        Bullet bullet = ((Bullet[]) get(world(), "bullets"))[0];
        bullet.init((short) 176, (short) 320, (byte) 0, (byte) 0, (short) 5, (short) 60, (short) 60, (byte) 0, (byte) 0, (Image) get("bulletImage"));
        canvas.keyPressed('9');
        assertEquals(0, world().getBombs());
        assertFalse(bullet.isActive());
        assertEquals(Level.enemyStats[0][3] - 10, (short) (Short) get(enemy(0), "life"));
        assertTrue(world().getShakeX() != 0);
        canvas.keyPressed('9');
        assertEquals(Level.enemyStats[0][3] - 10, (short) (Short) get(enemy(0), "life"));
        step(10, 0);
        assertEquals(0, world().getShakeX());
    }

    @Test
    public void theChargeAttackNeedsFullEnergyAndBeamsAhead()
    {
        set(world(), "energy", 90);
        canvas.keyPressed('7');
        assertFalse(((Bullet2) get(world(), "beam")).isActive());
        set(world(), "energy", 100);
        world().spawnEnemy((byte) 3, (byte) 0, hero().getX(), (short) 100, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 0);
        canvas.keyPressed('7');
        assertEquals(0, world().getEnergy());
        assertTrue((Short) get(hero(), "chargeTicks") > 0);
        step(12, 0);
        assertEquals(Level.enemyStats[0][3] - 12, (short) (Short) get(enemy(0), "life"));
        assertFalse(((Bullet2) get(world(), "beam")).isActive());
    }

    @Test
    public void everyFourthKillLeavesAnItemThatGivesABombUpToFive()
    {
        // With kills at 2, the two bomb kills are the third and fourth, and only the fourth may
        // leave an item; bombs go back to 4 so the pickup can add one.
        hero().setPosition((short) 88, (short) 300, (byte) 0, false);
        set(world(), "kills", 2);
        set(world(), "bombs", 4);
        for (int kill = 0; kill < 2; kill++)
        {
            world().spawnEnemy((byte) 1, (byte) 2, hero().getX(), (short) 200, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 0);
            assertFalse(((boolean[]) get(world(), "itemActive"))[0]);
            world().useBomb();
            set(world(), "bombs", 4);
        }
        assertTrue(((boolean[]) get(world(), "itemActive"))[0]);
        byte[] blasts = (byte[]) get(world(), "blastFrame");
        step(7, 0);
        assertEquals(7, blasts[0]);
        step(1, 0);
        assertEquals(-1, blasts[0]);

        set(world(), "itemY", new short[] {hero().getY(), 0, 0, 0});
        set(world(), "itemX", new short[] {hero().getX(), 0, 0, 0});
        // Moving the item onto the hero collects it in one frame: 4 bombs become 5.
        step(1, 0);
        assertEquals(5, world().getBombs());
        assertEquals(1, (int) (Integer) get("lifeFrame"));

        ((boolean[]) get(world(), "itemActive"))[0] = true;
        step(1, 0);
        assertEquals(5, world().getBombs());
    }
}
