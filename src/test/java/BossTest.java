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

    @Before
    public void quiet()
    {
        set(stage(), "spawnIndex", Level.spawns[0].length);
        clearEnemies();
        step(2, 0);
    }

    @Test(timeout = 60000)
    public void theBossComesAtTheEndFiresOpensItsCoreAndFallsOnlyWithIt()
    {
        set(tank(), "lives", 99);
        set(stage(), "scrollOffset", (Integer) get(stage(), "length") - 2);
        step(2, 0);
        SpriteAnimator boss = (SpriteAnimator) get(tank(), "boss");
        assertTrue(boss.isActive());
        Bullet[] bullets = (Bullet[]) get(tank(), "bullets");
        while (!bullets[6].isActive())
        {
            step(1, 0);
        }
        assertEquals(1, (byte) (Byte) get(boss, "phase"));
        while (!(Boolean) get(tank(), "coreOpen"))
        {
            clearEnemies();
            step(1, 0);
        }
        assertEquals(5, (byte) (Byte) get(boss, "phase"));
        assertArrayEquals(new byte[] {-20, -20, 40, 40}, ((byte[][][]) get(tank(), "bossBoxes"))[0][0]);
        step(60, 0);
        assertEquals(5, (byte) (Byte) get(boss, "phase"));

        int score = tank().getScore();
        short x = (Short) get(tank(), "coreX"), y = (Short) get(tank(), "coreY");
        hero().setPosition(x, (short) (y + 60), (byte) 0, true);
        while ((Boolean) get(tank(), "coreOpen"))
        {
            clearEnemies();
            step(1, 0x10);
        }
        assertEquals(score + 1000, tank().getScore());
        step(1, 0);
        assertEquals(6, (byte) (Byte) get(boss, "phase"));
        while (boss.isActive())
        {
            assertEquals(0, tank().getResult());
            clearEnemies();
            step(1, 0);
        }
        step(1, 0);
        assertEquals(1, tank().getResult());
        set(tank(), "result", (byte) 0);
        set(canvas, "frameCounter", 0);
        set(tank(), "bossStarted", false);
    }

    @Test
    public void aBombNeedsOneClearsBulletsHurtsEnemiesAndShakes()
    {
        set(tank(), "bombs", 1);
        tank().spawnEnemy((byte) 3, (byte) 0, (short) 120, (short) 120, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 0);
        Bullet bullet = ((Bullet[]) get(tank(), "bullets"))[0];
        bullet.init((short) 176, (short) 320, (byte) 0, (byte) 0, (short) 5, (short) 60, (short) 60, (byte) 0, (byte) 0, (Image) get("bulletImage"));
        canvas.keyPressed('9');
        assertEquals(0, tank().getBombs());
        assertFalse(bullet.isActive());
        assertEquals(Level.enemyStats[0][3] - 10, (short) (Short) get(enemy(0), "life"));
        assertTrue(tank().getShakeX() != 0);
        canvas.keyPressed('9');
        assertEquals(Level.enemyStats[0][3] - 10, (short) (Short) get(enemy(0), "life"));
        step(10, 0);
        assertEquals(0, tank().getShakeX());
    }

    @Test
    public void theChargeAttackNeedsFullEnergyAndBeamsAhead()
    {
        set(tank(), "energy", 90);
        canvas.keyPressed('7');
        assertFalse(((Bullet2) get(tank(), "beam")).isActive());
        set(tank(), "energy", 100);
        tank().spawnEnemy((byte) 3, (byte) 0, hero().getX(), (short) 100, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 0);
        canvas.keyPressed('7');
        assertEquals(0, tank().getEnergy());
        assertTrue((Short) get(hero(), "chargeTicks") > 0);
        step(12, 0);
        assertEquals(Level.enemyStats[0][3] - 12, (short) (Short) get(enemy(0), "life"));
        assertFalse(((Bullet2) get(tank(), "beam")).isActive());
    }

    @Test
    public void everyFourthKillLeavesAnItemThatGivesABombUpToFive()
    {
        hero().setPosition((short) 88, (short) 300, (byte) 0, false);
        set(tank(), "kills", 2);
        set(tank(), "bombs", 4);
        for (int kill = 0; kill < 2; kill++)
        {
            tank().spawnEnemy((byte) 1, (byte) 2, hero().getX(), (short) 200, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 0);
            assertFalse(((boolean[]) get(tank(), "itemActive"))[0]);
            tank().useBomb();
            set(tank(), "bombs", 4);
        }
        assertTrue(((boolean[]) get(tank(), "itemActive"))[0]);
        byte[] blasts = (byte[]) get(tank(), "blastFrame");
        step(7, 0);
        assertEquals(7, blasts[0]);
        step(1, 0);
        assertEquals(-1, blasts[0]);

        set(tank(), "itemY", new short[] {hero().getY(), 0, 0, 0});
        set(tank(), "itemX", new short[] {hero().getX(), 0, 0, 0});
        step(1, 0);
        assertEquals(5, tank().getBombs());
        assertEquals(1, (int) (Integer) get("lifeFrame"));

        ((boolean[]) get(tank(), "itemActive"))[0] = true;
        step(1, 0);
        assertEquals(5, tank().getBombs());
    }
}
