/*
 * Runs one level of play from a set of object pools made once in the constructor and reused by
 * each init. Each call to update moves the hero, recentres the camera, then draws and steps items,
 * enemies, the boss, the hero's shots and lines, the charge beam, enemy bullets, the hero and
 * blasts, in that painter's order. Collisions are checked as each pool is stepped, and they change
 * the shared score, health, lives, energy, bombs and result. Enemies and the hero get this object
 * so they can call back: the hero reads getKeys during update, so keys are stored before the hero
 * moves. init must run before the first update, and again after release.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world of a level: the hero and what it emits, the enemies and their bullets, blasts, items
 * and the boss. World objects use map coordinates on the panned axis
 * (x on stage type 0, y on type 1) and view coordinates on the other.
 */
public class SceneListener
{
    /**
     * Health is refilled to this after each lost life.
     */
    public static final byte MAX_HEALTH = 57;
    private static final byte MAX_ENERGY = 100;
    private static final byte MAX_BOMBS = 5;
    /**
     * Pool sizes. When every slot of a pool is busy, a request for an enemy, bullet, blast or item
     * is dropped without error.
     */
    private static final byte ENEMY_COUNT = 16;
    private static final byte BULLET_COUNT = 48;
    private static final byte SHOT_COUNT = 35;
    private static final byte LINE_COUNT = 8;
    private static final byte BLAST_COUNT = 16;
    private static final byte ITEM_COUNT = 4;
    /** Half the size of the hero's hit box. */
    private static final byte HERO_HALF = 8;
    /**
     * Body damage is applied on every frame of contact, but any hurt starts the hero blinking, and
     * hurt is ignored until the blinking ends.
     */
    private static final byte BODY_DAMAGE = 10;
    private static final byte LAYER_DAMAGE = 5;
    private static final byte BOMB_DAMAGE = 10;
    /**
     * Ten kills fill MAX_ENERGY, which useChargeAttack needs.
     */
    private static final byte KILL_ENERGY = 10;
    /** Every fourth kill leaves an item. */
    private static final byte ITEM_EVERY = 4;
    /**
     * This is both the beam's lifetime in frames and how long the hero shows its charge image.
     */
    private static final byte BEAM_TICKS = 12;
    /**
     * Serves as the drawn thickness of the beam and as the width of its hit area.
     */
    private static final byte BEAM_WIDTH = 12;
    /**
     * While this counts down, getShakeX and getShakeY alternate signs on each frame.
     */
    private static final byte SHAKE_TICKS = 8;

    private Stage stage;
    private short screenWidth, screenHeight;
    private byte level, stageType;
    /** The map's extent across the scroll: its width on type 0, its height on type 1. */
    private short mapSize;
    /**
     * A copy of the keys passed to update. It is zeroed once result is non-zero, so the hero stops
     * moving and firing after a win or a loss.
     */
    private byte keys;

    private int score;
    private byte health;
    private int lives, energy, bombs;
    /**
     * 0 while playing, 1 when the started boss is no longer active, -1 when no life is left.
     */
    private byte result;
    private int kills;

    private Hero hero;
    private Enemy[] shots = new Enemy[SHOT_COUNT];
    private Bullet2[] lines = new Bullet2[LINE_COUNT];
    private EnemyActor[] enemies = new EnemyActor[ENEMY_COUNT];
    private Bullet[] bullets = new Bullet[BULLET_COUNT];
    /**
     * A single line kept apart from the hero's lines for the charge attack. update rewrites its
     * ends every frame so that it follows the hero.
     */
    private Bullet2 beam = new Bullet2();
    /**
     * A blastFrame of -1 marks a free slot; 0 to 7 step through the images.
     */
    private short[] blastX = new short[BLAST_COUNT], blastY = new short[BLAST_COUNT];
    private byte[] blastFrame = new byte[BLAST_COUNT];
    private short[] itemX = new short[ITEM_COUNT], itemY = new short[ITEM_COUNT];
    private boolean[] itemActive = new boolean[ITEM_COUNT];

    /**
     * follow keeps the camera offset non-zero only on the panned axis.
     */
    private short scrollX, scrollY;
    private byte shakeTicks;

    private Image[] blastImages;
    private Image itemImage, bulletImage, bossImage;
    private Image[] enemyImages;
    private byte[][][] enemyActs;
    private short[][][][] enemyFrames;
    private short[][][] enemyCmu;
    private byte[][] bossActs;
    private short[][][] bossFrames;
    private short[][] bossCmu;
    private byte[][][] bossBoxes;

    /**
     * boss is started once by handleEvent. coreOpen, coreX, coreY and coreLife are set by phase
     * event 4 and read by hitArea.
     */
    private SpriteAnimator boss;
    private boolean bossStarted, coreOpen;
    private short coreX, coreY, coreLife;

    /**
     * Every pool object is built here once. The enemies share the bullets pool, and the hero
     * shares shots and lines, so all of them fill the same slots that update steps.
     */
    public SceneListener(Stage stage)
    {
        this.stage = stage;
        for (int i = 0; i < SHOT_COUNT; i++)
        {
            shots[i] = new Enemy();
        }
        for (int i = 0; i < LINE_COUNT; i++)
        {
            lines[i] = new Bullet2();
        }
        for (int i = 0; i < BULLET_COUNT; i++)
        {
            bullets[i] = new Bullet();
        }
        for (int i = 0; i < ENEMY_COUNT; i++)
        {
            enemies[i] = new EnemyActor(bullets, BULLET_COUNT, this);
        }
        hero = new Hero(shots, SHOT_COUNT, lines, LINE_COUNT, this);
        boss = new SpriteAnimator(this);
    }

    public void init(short screenWidth, short screenHeight, byte level, int score, byte stageType, byte heroType, byte[][] map, int[][] mineGrid,
                     Image heroImage, Image chargeImage, Image[] blastImages, Image itemImage, Image[] enemyImages, Image bulletImage, Image bossImage,
                     byte[][] heroActs, short[][][] heroFrames, short[][] heroCmu, byte[][][] enemyActs, short[][][][] enemyFrames, short[][][] enemyCmu,
                     byte[][] bossActs, short[][][] bossFrames, short[][] bossCmu, byte[][][] bossBoxes)
    {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.level = level;
        this.score = score;
        this.stageType = stageType;
        // One map cell is 16 pixels. On type 0 the extent is taken from the columns of row 0, so
        // 20 columns give 320; on type 1 it is taken from the number of rows.
        this.mapSize = (short) (stageType == 0 ? map[0].length * 16 : map.length * 16);
        this.blastImages = blastImages;
        this.itemImage = itemImage;
        this.enemyImages = enemyImages;
        this.bulletImage = bulletImage;
        this.bossImage = bossImage;
        this.enemyActs = enemyActs;
        this.enemyFrames = enemyFrames;
        this.enemyCmu = enemyCmu;
        this.bossActs = bossActs;
        this.bossFrames = bossFrames;
        this.bossCmu = bossCmu;
        this.bossBoxes = bossBoxes;

        health = MAX_HEALTH;
        lives = 3;
        energy = 0;
        bombs = 3;
        result = 0;
        kills = 0;
        keys = 0;
        shakeTicks = 0;
        bossStarted = false;
        coreOpen = false;
        // Frees every pool slot so that nothing from a previous level carries over.
        clearPools();

        // The hero is kept within mapSize on the panned axis and within the screen on the other.
        hero.init(screenWidth, screenHeight, heroType, stageType, mapSize, mineGrid, heroImage, chargeImage, heroActs, heroFrames, heroCmu, true);
        if (stageType == 0)
        {
            hero.setPosition((short) (mapSize / 2), (short) (screenHeight - 40), (byte) 0, false);
        }
        else
        {
            hero.setPosition((short) 40, (short) (mapSize / 2), (byte) 0, false);
        }
        // Sets the camera before the first update, so the first frame is drawn from the right
        // place.
        follow();
    }

    private void clearPools()
    {
        for (int i = 0; i < SHOT_COUNT; i++) shots[i].deactivate();
        for (int i = 0; i < LINE_COUNT; i++) lines[i].deactivate();
        for (int i = 0; i < BULLET_COUNT; i++) bullets[i].deactivate();
        for (int i = 0; i < ENEMY_COUNT; i++) enemies[i].reset();
        for (int i = 0; i < BLAST_COUNT; i++) blastFrame[i] = -1;
        for (int i = 0; i < ITEM_COUNT; i++) itemActive[i] = false;
        beam.deactivate();
        boss.stop();
    }

    /**
     * The keys of this frame, for the controlled hero: bit 1 up, 2 down, 4 left, 8 right, 0x10 fire.
     */
    public byte getKeys()
    {
        return keys;
    }

    /**
     * One frame of play, drawn into g with the camera.
     */
    public void update(Graphics g, byte keys, short scrollSpeed, int scrollOffset)
    {
        // After a loss, hero.update is skipped, so the hero stays still and is not drawn.
        this.keys = result == 0 ? keys : 0;
        if (result != -1)
        {
            hero.update();
        }
        // Runs after the hero moves, so this frame is drawn with the hero's new position.
        follow();

        updateItems(g, scrollSpeed);
        for (int i = 0; i < ENEMY_COUNT; i++)
        {
            if (enemies[i].isActive())
            {
                // Each enemy is given the hero's position before it draws, so that its step in
                // draw can use it.
                enemies[i].aimAt(hero.getX(), hero.getY());
                enemies[i].draw(g, scrollX, scrollY);
            }
        }
        updateBoss(g);

        for (int i = 0; i < SHOT_COUNT; i++)
        {
            if (shots[i].isActive())
            {
                // Drawing also moves the shot. Its bounds are read afterwards, so the hit test
                // uses the new position.
                shots[i].draw(g, scrollX, scrollY);
                short[] b = shots[i].getBounds();
                // The outside test uses the shot's centre. A shot that hits is removed at once,
                // after it has damaged every enemy that it overlapped on this frame.
                if (outside(b[0] + b[2] / 2, b[1] + b[3] / 2) || hitArea(b[0], b[1], b[2], b[3], shots[i].getPower()))
                {
                    shots[i].deactivate();
                }
            }
        }
        for (int i = 0; i < LINE_COUNT; i++)
        {
            if (lines[i].isActive())
            {
                short[] l = lines[i].getLine()[0];
                // The hit area is the line grown by one pixel on each side. For example, a saber
                // from (100,86) to (100,50) tests x 99, y 49, w 3, h 39. Lines are not removed on
                // a hit, so they damage on every frame until their ticks run out in draw.
                hitArea(Math.min(l[0], l[2]) - 1, Math.min(l[1], l[3]) - 1, Math.abs(l[2] - l[0]) + 3, Math.abs(l[3] - l[1]) + 3, lines[i].getPower());
                lines[i].draw(g, scrollX, scrollY);
            }
        }
        if (beam.isActive())
        {
            short[] l = beam.getLine()[0];
            // The beam's far end keeps the value set by init: 0 for y on type 0 and screenWidth
            // for x on type 1. Both are view coordinates on the axis that does not pan. Only the
            // end at the hero is moved, 14 pixels ahead of it.
            if (stageType == 0)
            {
                l[0] = l[2] = hero.getX();
                l[3] = (short) (hero.getY() - 14);
                // The beam stays active for BEAM_TICKS frames and hits on each of them, so with
                // power 1 an enemy under it can take up to 12 damage.
                hitArea(l[0] - BEAM_WIDTH / 2, l[1], BEAM_WIDTH, l[3] - l[1], beam.getPower());
            }
            else
            {
                l[1] = l[3] = hero.getY();
                l[0] = (short) (hero.getX() + 14);
                hitArea(l[0], l[1] - BEAM_WIDTH / 2, l[2] - l[0], BEAM_WIDTH, beam.getPower());
            }
            beam.draw(g, scrollX, scrollY);
        }

        for (int i = 0; i < BULLET_COUNT; i++)
        {
            if (bullets[i].isActive())
            {
                bullets[i].draw(g, scrollX, scrollY);
                short[] b = bullets[i].getBounds();
                // The outside test uses the bullet's position, while the hero test uses its
                // bounds. A bullet that touches the hero is removed and its power is passed to
                // hurt.
                if (outside(bullets[i].getX(), bullets[i].getY()))
                {
                    bullets[i].deactivate();
                }
                else if (touchesHero(b[0], b[1], b[2], b[3]))
                {
                    bullets[i].deactivate();
                    hurt(bullets[i].getPower());
                }
            }
        }
        for (int i = 0; i < ENEMY_COUNT; i++)
        {
            EnemyActor e = enemies[i];
            if (e.isActive())
            {
                // The frame box values are offsets from the enemy's position: x, y, w, h.
                byte[] box = e.getFrameBytes();
                if (e.isAerial() && touchesHero(e.getX() + box[0], e.getY() + box[1], box[2], box[3]))
                {
                    hurt(BODY_DAMAGE);
                }
                if (e.isHovering())
                {
                    short[] layer = e.getHitBox();
                    // The hit box is read here as two corners, x1 y1 x2 y2, so the width and
                    // height are the differences between them.
                    if (touchesHero(layer[0], layer[1], layer[2] - layer[0], layer[3] - layer[1]))
                    {
                        hurt(LAYER_DAMAGE);
                    }
                }
            }
        }

        if (result != -1)
        {
            // Drawn after the bullets and enemies so that the hero sits on top. A controlled hero
            // does not step inside draw.
            hero.draw(g, scrollX, scrollY, stageType);
        }
        updateBlasts(g);
        if (shakeTicks > 0)
        {
            shakeTicks--;
        }
    }

    /**
     * The camera follows the hero across the map on the panned axis.
     */
    private void follow()
    {
        if (stageType == 0)
        {
            // Clamps the camera to the range 0 to mapSize minus screenWidth. With mapSize 320,
            // width 176 and hero x 300, 300-88=212 is clamped to 144. A map narrower than the
            // screen gives 0.
            scrollX = (short) Math.max(0, Math.min(mapSize - screenWidth, hero.getX() - screenWidth / 2));
            scrollY = 0;
        }
        else
        {
            scrollX = 0;
            scrollY = (short) Math.max(0, Math.min(mapSize - screenHeight, hero.getY() - screenHeight / 2));
        }
    }

    private boolean outside(int x, int y)
    {
        // Uses the world's extent with a 16-pixel margin: the map on the panned axis and the
        // screen on the other.
        int width = stageType == 0 ? mapSize : screenWidth;
        int height = stageType == 0 ? screenHeight : mapSize;
        return x < -16 || y < -16 || x > width + 16 || y > height + 16;
    }

    private boolean touchesHero(int x, int y, int w, int h)
    {
        // The hero's hit box is 16 by 16 and centred on its position.
        return overlaps(x, y, w, h, hero.getX() - HERO_HALF, hero.getY() - HERO_HALF, 2 * HERO_HALF, 2 * HERO_HALF);
    }

    private static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
    {
        // The inequalities are strict, so rectangles that only share an edge do not overlap, and a
        // zero width or height never overlaps.
        return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    /**
     * Hurts every enemy whose hit zone the area crosses, and the boss's core; true when it hit.
     */
    private boolean hitArea(int x, int y, int w, int h, short damage)
    {
        boolean hit = false;
        for (int i = 0; i < ENEMY_COUNT; i++)
        {
            EnemyActor e = enemies[i];
            // An enemy's hit zone is centred on its position.
            if (e.isActive() && overlaps(x, y, w, h, e.getX() - e.getHitWidth() / 2, e.getY() - e.getHitHeight() / 2, e.getHitWidth(), e.getHitHeight()))
            {
                damageEnemy(e, damage);
                hit = true;
            }
        }
        if (coreOpen)
        {
            // Box section 0 of the boss's boxes holds values four at a time: x, y, w, h relative
            // to the core's centre. The loop test skips trailing values that do not make a whole
            // box.
            byte[][] rows = bossBoxes[0];
            for (int r = 0; r < rows.length; r++)
            {
                for (int k = 0; k + 3 < rows[r].length; k += 4)
                {
                    if (overlaps(x, y, w, h, coreX + rows[r][k], coreY + rows[r][k + 1], rows[r][k + 2], rows[r][k + 3]))
                    {
                        damageCore(damage);
                        // Returns on the first box that overlaps, so the core takes the damage
                        // once per call however many of its boxes the area crosses.
                        return true;
                    }
                }
            }
        }
        return hit;
    }

    /**
     * A kill scores 10 times the type's starting life, adds energy, leaves a blast and, every
     * fourth kill, an item.
     */
    private void damageEnemy(EnemyActor e, short damage)
    {
        e.damage(damage);
        // hitArea damages only active enemies, so an inactive one here was killed by this hit.
        if (!e.isActive())
        {
            // For example, a value of 3 in enemyStats scores 30.
            score += 10 * Level.enemyStats[0][e.getType()];
            energy = Math.min(MAX_ENERGY, energy + KILL_ENERGY);
            addBlast(e.getX(), e.getY());
            kills++;
            // The item is placed on the 4th, 8th and later kills. If all four item slots are busy,
            // that item is lost.
            if (kills % ITEM_EVERY == 0)
            {
                for (int i = 0; i < ITEM_COUNT; i++)
                {
                    if (!itemActive[i])
                    {
                        itemActive[i] = true;
                        itemX[i] = e.getX();
                        itemY[i] = e.getY();
                        break;
                    }
                }
            }
        }
    }

    private void damageCore(short damage)
    {
        coreLife -= damage;
        // The coreOpen test keeps the reward to a single time. At level 0 it scores 1000, at level
        // 2 it scores 3000.
        if (coreLife <= 0 && coreOpen)
        {
            coreOpen = false;
            score += 1000 * (level + 1);
            addBlast(coreX, coreY);
            addBlast((short) (coreX - 16), (short) (coreY - 12));
            addBlast((short) (coreX + 16), (short) (coreY + 12));
            boss.requestAdvance();
        }
    }

    /**
     * The hero loses health unless it is blinking; at 0 a life goes and it comes back full and
     * blinking, and with no life left the result is -1.
     */
    private void hurt(int damage)
    {
        if (result != 0 || hero.isBlinking())
        {
            return;
        }
        // Health is clamped at 0. For example, health 8 hit for 10 falls to 0 and costs a life.
        health = (byte) Math.max(0, health - damage);
        if (health == 0)
        {
            lives--;
            addBlast(hero.getX(), hero.getY());
            if (lives <= 0)
            {
                lives = 0;
                result = -1;
                return;
            }
            health = MAX_HEALTH;
        }
        // Every hit that the hero survives restarts action 0 and sets blinking, which Hero keeps
        // for 30 ticks. That guards against damage on every frame.
        hero.setPosition(hero.getX(), hero.getY(), (byte) 0, true);
    }

    private void addBlast(short x, short y)
    {
        for (int i = 0; i < BLAST_COUNT; i++)
        {
            // Takes the first free slot; the blast is dropped if none is free.
            if (blastFrame[i] < 0)
            {
                blastFrame[i] = 0;
                blastX[i] = x;
                blastY[i] = y;
                return;
            }
        }
    }

    /**
     * Each blast shows the four blast frames, two ticks each.
     */
    private void updateBlasts(Graphics g)
    {
        for (int i = 0; i < BLAST_COUNT; i++)
        {
            if (blastFrame[i] >= 0)
            {
                // Dividing by 2 shows each image for two frames, so frames 0 to 7 need four blast
                // images. Only the panned axis is offset by the camera.
                g.drawImage(blastImages[blastFrame[i] / 2], blastX[i] - (stageType == 0 ? scrollX : 0), blastY[i] - (stageType == 0 ? 0 : scrollY), Graphics.HCENTER | Graphics.VCENTER);
                blastFrame[i]++;
                if (blastFrame[i] >= 8)
                {
                    blastFrame[i] = -1;
                }
            }
        }
    }

    /**
     * Items drift with the stage; the hero picks one up for a bomb, at most 5.
     */
    private void updateItems(Graphics g, short scrollSpeed)
    {
        for (int i = 0; i < ITEM_COUNT; i++)
        {
            if (itemActive[i])
            {
                if (stageType == 0)
                {
                    // Items move down on type 0 and left on type 1, by the stage's scroll speed
                    // for this frame.
                    itemY[i] += scrollSpeed;
                }
                else
                {
                    itemX[i] -= scrollSpeed;
                }
                g.drawImage(itemImage, itemX[i] - (stageType == 0 ? scrollX : 0), itemY[i] - (stageType == 0 ? 0 : scrollY), Graphics.HCENTER | Graphics.VCENTER);
                // The pickup is tested before the outside test, so an item at the edge can still
                // be collected.
                if (touchesHero(itemX[i] - 6, itemY[i] - 6, 12, 12))
                {
                    itemActive[i] = false;
                    bombs = Math.min(MAX_BOMBS, bombs + 1);
                    GameCanvas.resetEffect();
                }
                else if (outside(itemX[i], itemY[i]))
                {
                    itemActive[i] = false;
                }
            }
        }
    }

    private void updateBoss(Graphics g)
    {
        if (!bossStarted)
        {
            return;
        }
        if (boss.isActive())
        {
            boss.paint(g, scrollX, scrollY);
            // Resets the clip after the boss paints, because the core is then drawn into its own
            // clip.
            g.setClip(0, 0, screenWidth, screenHeight);
            if (coreOpen)
            {
                // The core is drawn from region 4 of the boss's cmu and centred on the core's
                // position.
                short[] core = bossCmu[4];
                int x = coreX - core[2] / 2 - (stageType == 0 ? scrollX : 0);
                int y = coreY - core[3] / 2 - (stageType == 0 ? 0 : scrollY);
                g.setClip(x, y, core[2], core[3]);
                g.drawImage(bossImage, x - core[0], y - core[1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
        }
        else if (result == 0)
        {
            result = 1;
        }
    }

    public void handleSpawn(short[][] rows)
    {
        // null means there is nothing to spawn on this tick.
        if (rows == null)
        {
            return;
        }
        for (int i = 0; i < rows.length; i++)
        {
            short[] r = rows[i];
            // Values 1 to 10 of each row map to spawnEnemy's arguments in order; value 0 is not
            // read here.
            spawnEnemy((byte) r[1], (byte) r[2], r[3], r[4], (byte) r[5], (byte) r[6], (byte) r[7], (byte) r[8], r[9], r[10]);
        }
    }

    /**
     * The stage's end starts the boss.
     */
    public void handleEvent(boolean event)
    {
        if (event && !bossStarted)
        {
            bossStarted = true;
            // The bossStarted flag makes the boss start only once, even if the event repeats.
            boss.start(screenWidth, screenHeight, stageType, (short) 0, bossImage, bossActs, bossFrames, bossCmu);
        }
    }

    public void spawnEnemy(byte type, byte variant, short x, short y, byte velX, byte velY, byte dirX, byte dirY, short delay, short maxShots)
    {
        for (int i = 0; i < ENEMY_COUNT; i++)
        {
            // Takes the first free enemy. Its image and animation data are picked by type.
            if (!enemies[i].isActive())
            {
                enemies[i].init(screenWidth, screenHeight, type, variant, stageType, (short) (5 + level), x, y, enemyImages[type], bulletImage,
                                enemyActs[type], enemyFrames[type], enemyCmu[type], velX, velY, dirX, dirY, delay, maxShots);
                return;
            }
        }
    }

    /**
     * Events of the boss sequence: 0 to 3 fire a fan of bullets from (x, y), 4 opens the core at
     * (x, y), 5 is the big blast.
     */
    public void onPhaseEvent(byte event, short x, short y)
    {
        if (event < 4)
        {
            // Seven bullets, k from -3 to 3. On type 0 each moves 6 down with a side step from -6
            // to 6; on type 1 each moves 6 left with the same spread on y. Each bullet takes the
            // first free slot.
            for (int k = -3; k <= 3; k++)
            {
                for (int i = 0; i < BULLET_COUNT; i++)
                {
                    if (!bullets[i].isActive())
                    {
                        if (stageType == 0)
                        {
                            // Bullet power is 5+level, so 7 at level 2. 3 is the row used from
                            // Level.layerParts.
                            bullets[i].init(screenWidth, screenHeight, (byte) 3, stageType, (short) (5 + level), x, y, (byte) (2 * k), (byte) 6, bulletImage);
                        }
                        else
                        {
                            bullets[i].init(screenWidth, screenHeight, (byte) 3, stageType, (short) (5 + level), x, y, (byte) -6, (byte) (2 * k), bulletImage);
                        }
                        break;
                    }
                }
            }
        }
        else if (event == 4)
        {
            coreOpen = true;
            coreX = x;
            coreY = y;
            // The core's life is 40 at level 1 and grows by 10 per level.
            coreLife = (short) (30 + 10 * level);
        }
        else
        {
            addBlast(x, y);
            addBlast((short) (x - 24), (short) (y + 20));
            addBlast((short) (x + 24), (short) (y + 40));
            shakeTicks = SHAKE_TICKS;
        }
    }

    /**
     * Spends a bomb: clears the enemy bullets, hurts every enemy on screen and the core, and
     * shakes the view.
     */
    public void useBomb()
    {
        if (bombs <= 0 || result != 0)
        {
            return;
        }
        bombs--;
        for (int i = 0; i < BULLET_COUNT; i++)
        {
            // Every enemy bullet is cleared, including those not yet on screen.
            bullets[i].deactivate();
        }
        // The camera offset and the screen size give the view's rectangle in world coordinates,
        // because only the panned axis is offset.
        hitArea(scrollX, scrollY, screenWidth, screenHeight, BOMB_DAMAGE);
        shakeTicks = SHAKE_TICKS;
    }

    /**
     * At full energy, spends it on a beam ahead of the hero to the view's edge.
     */
    public void useChargeAttack()
    {
        if (energy < MAX_ENERGY || result != 0)
        {
            return;
        }
        // Energy is spent in full. The beam's near end set here is moved to the hero on each frame
        // by update.
        energy = 0;
        if (stageType == 0)
        {
            beam.init(hero.getX(), (short) 0, hero.getX(), hero.getY(), BEAM_WIDTH, 0xFFFFC0, BEAM_TICKS, stageType, (short) 1);
        }
        else
        {
            beam.init(hero.getX(), hero.getY(), screenWidth, hero.getY(), BEAM_WIDTH, 0xFFFFC0, BEAM_TICKS, stageType, (short) 1);
        }
        hero.startCharge(BEAM_TICKS);
    }

    public short getScrollX()
    {
        return scrollX;
    }

    public short getScrollY()
    {
        return scrollY;
    }

    public short getShakeX()
    {
        // With SHAKE_TICKS 8 this gives 3, -3, 3 and so on, and 0 once the count reaches 0.
        return (short) (shakeTicks == 0 ? 0 : (shakeTicks % 2 == 0 ? 3 : -3));
    }

    public short getShakeY()
    {
        return (short) (shakeTicks == 0 ? 0 : (shakeTicks % 2 == 0 ? -2 : 2));
    }

    public byte getResult()
    {
        return result;
    }

    public int getScore()
    {
        return score;
    }

    public byte getHealth()
    {
        return health;
    }

    public int getLives()
    {
        return lives;
    }

    public int getEnergy()
    {
        return energy;
    }

    public int getBombs()
    {
        return bombs;
    }

    public void release()
    {
        // Drops the images and animation data. init must run again with new assets before the next
        // update.
        clearPools();
        hero.release();
        blastImages = null;
        itemImage = null;
        bulletImage = null;
        bossImage = null;
        enemyImages = null;
        enemyActs = null;
        enemyFrames = null;
        enemyCmu = null;
        bossActs = null;
        bossFrames = null;
        bossCmu = null;
        bossBoxes = null;
    }
}
