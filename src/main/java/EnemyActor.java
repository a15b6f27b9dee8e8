/*
 * Runs one reusable enemy slot in a scrolling shooter. The constructor wires in a bullet pool and
 * a scene listener, init loads a type and variant with its stats, images, frame tables and any
 * attached parts, and reset clears the slot for the next init. Each draw call renders the enemy,
 * then runs think to set velocity, fire into the pool or spawn further enemies, and move, then
 * re-aims attached parts and advances the shared tick counter. Behaviour that aims reads the
 * target that aimAt last stored, and both drawing and hit boxes offset by the camera on the x axis
 * for layout 0 and on the y axis otherwise.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Instances are pooled: the constructor leaves the slot inactive, init fills and activates it, and
 * reset, reached from timeouts in think or from damage, empties it again.
 */
public class EnemyActor {

	//variables
	private static final byte SPRITE_SIZE = 15;
	/**
	 * Speed of straight bullets and the length to which aimAt and updateSubSprites scale aim
	 * vectors.
	 */
	private static final byte GRID_SIZE = 8;

	//graphics aspects
	private short screenWidth, screenHeight, cameraX, cameraY; //canvas size and camera offset
	/**
	 * Layout also sets the direction in which the repeated layer and its hit box extend, and it is
	 * passed to every spawned bullet.
	 */
	private byte type, variant, layout; //enemy type, behaviour variant, scroll layout
	private short power; //damage passed to spawned bullets
	/**
	 * Life and hit size come from rows 0, 1 and 2 of Level.enemyStats, indexed by type.
	 */
	private short life, hitWidth, hitHeight; //hit points and hit zone
	private short posX, posY; //location
	/**
	 * Velocity is added to the position once per tick at the end of think, after the behaviour
	 * switch has changed it.
	 */
	private byte velX, velY; //velocity per tick
	/**
	 * Behaviours use these as per-tick velocity increments, and some reset them to zero to stop a
	 * wobble.
	 */
	private byte dirX, dirY; //acceleration added to velocity
	private boolean active; //state of spawn
	/**
	 * Counts draw calls since init; it rises only after think has run, so think sees 0 on the
	 * first call, and most behaviour keys on exact values or a timeout.
	 */
	private int tick; //ticks since spawn

	//animation aspects
	private Image image, spriteSheet; //sprite images for entity and repeated layer
	/**
	 * Each frame takes four bytes: an index into frameParts, its duration in ticks, then an x step
	 * and a y step added to the position when the frame is drawn.
	 */
	private byte[][] frames; //frame sets, four values per frame
	/**
	 * Each frame layout is a list of entries holding a part index and an x and y offset from the
	 * position.
	 */
	private short[][][] frameParts; //part layout per frame
	/**
	 * Each part holds source x, source y, width and height in the enemy image.
	 */
	private short[][] parts; //part source rectangles
	/**
	 * frameCount is the length of the current set divided by four, and frameTick counts draws up
	 * to the current frame's duration.
	 */
	private byte frameSet, frameCount, frameIndex, frameTick; //current frame set, frames in the set, current frame, ticks on the current frame
	private short delay;	//tick delay used by some behaviours

	//power aspects
	private byte shots; //bullets fired
	/**
	 * Type 1 variant 4 flips the order of its closing spread when this is 30 or more, and type 1
	 * variant 6 fires one volley when it is 0.
	 */
	private short maxShots; //bullet limit, also a pattern switch for some variants
	private short targetX, targetY; //player position
	/**
	 * Set by aimAt; truncation means the length is at most 8, so diagonal vectors come out
	 * shorter.
	 */
	private byte aimDx, aimDy; //vector of length 8 towards the target
	/**
	 * Only type 2 variant 2 sets this; isHovering also reports false while GameCanvas.checkKeyA1
	 * returns true.
	 */
	private boolean hovering; //repeated layer shown
	/**
	 * Grows by 3 on each drawn tick while hovering, and getHitBox uses it to size the layer's box.
	 */
	private short repeatCount; //length of the repeated layer

	/**
	 * getFrameBytes returns this array directly for most types and picks from it or ignores it for
	 * types 9 and 15.
	 */
	private byte[] baseFrames; //frame bytes of the type
	private SceneListener world;

	//spawn track aspects
	private byte limit; //bullet pool size
	/**
	 * Shared with other users of the pool; spawnBullet searches only the first limit slots.
	 */
	private Bullet[] bullets; //bullet pool
	/**
	 * Shifted by the velocity on every tick, so the jitter for types 5, 6 and 7 stays around the
	 * moving path.
	 */
	private short minX, maxX, minY, maxY; //movement bounds

	//sub elements
	//type 9 escorts, type 12 rotating parts
	private byte subCount;
	/**
	 * Offsets are added to the position to place each element, and its aim is measured from that
	 * point.
	 */
	private byte[] subOffX, subOffY; //offsets from the position
	/**
	 * Values 0 to 7 from directionOf, used as an index into subParts.
	 */
	private byte[] subFrame; //direction frame per sub element
	private short[][] subParts; //parts to draw per direction
	/**
	 * Aim vector per element, computed in the same way as aimAt.
	 */
	private byte[] subDx, subDy; //bullet vector per sub element
	//type 12 arms
	private byte armCount;
	/**
	 * Arms sit left of the position; wings use the mirrored x offsets.
	 */
	private byte[] armOffX, armOffY; //arm offsets
	private byte[] armFrame; //arm frame
	private short[][] armParts; //parts to draw
	private byte[] armDx, armDy; //bullet vector per arm
	//type 12 wings
	private byte wingCount;
	/**
	 * Same layout as the arm arrays, drawn right of the position.
	 */
	private byte[] wingOffX, wingOffY;
	private byte[] wingFrame;
	private short[][] wingParts;
	private byte[] wingDx, wingDy;

	//trail for type 8
	private short[][] trailParts;
	/**
	 * Index 0 is the head of the type 8 trail and 1 to 4 are the balls behind it, each one tick
	 * behind the one before.
	 */
	private short[] trailX, trailY;

	/**
	 * Feeds randomRange for spread, jitter and random choices of side and frame set.
	 */
	private Random random;

	/**
	 * Only wires the shared pool and listener; nothing can be drawn until init has run.
	 */
	public EnemyActor(Bullet[] bullets, byte limit, SceneListener world) {
		this.bullets = bullets;
		this.limit = limit;
		this.active = false;
		this.world = world;
		random = new Random();
	}

	/**
	 * Fills every per-spawn field and marks the slot active, so a slot from an earlier enemy can
	 * be reused; fields that only some types set keep their old values in the others.
	 */
	public void init(short screenWidth, short screenHeight, byte type, byte variant, byte layout, short power, short posX, short posY, Image image, Image spriteSheet, byte[][] frames, short[][][] frameParts, short[][] parts, byte velX, byte velY, byte dirX, byte dirY, short delay, short maxShots) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.type = type;
		this.layout = layout;
		this.power = power;
		this.variant = variant;
		this.life = Level.enemyStats[0][type];
		this.hitWidth = Level.enemyStats[1][type];
		this.hitHeight = Level.enemyStats[2][type];
		this.posX = posX;
		this.posY = posY;
		this.active = true;
		this.tick = 0;
		this.image = image;
		this.spriteSheet = spriteSheet; //for repeated layer and bullets
		this.frames = frames;
		this.frameParts = frameParts;
		this.parts = parts;
		this.velX = velX;
		this.velY = velY;
		this.dirX = dirX;
		this.dirY = dirY;
		// resetFrameSet reads type, variant and frames, so it has to run after those are assigned.
		this.resetFrameSet();
		this.delay = delay;
		this.maxShots = maxShots;
		this.shots = 0;
		this.hovering = false;
		this.baseFrames = Level.enemyFrames[type];
		switch (type) {
		case 9: //comet
			subCount = 3;
			subOffX = new byte[subCount];
			subOffY = new byte[subCount];
			// Zero-filled, so the first draw uses direction 0 until updateSubSprites sets each
			// element after think.
			subFrame = new byte[subCount]; //set below
			// Directions 0 to 7 take the part rectangles at indices 4 to 11 in order.
			subParts = new short[8][];
			for (int i = 0; i < 8; i++) {
				subParts[i] = parts[i + 4];
			}
			subDx = new byte[subCount];
			subDy = new byte[subCount];
			switch (variant) {
			case 0: //no escorts
			case 1:
			case 2:
				// The arrays stay allocated but a count of zero makes the draw and aim loops skip
				// them; any variant above 5 keeps all three escorts at offset 0,0.
				subCount = 0;
				break;
			case 3: //vertical
				subOffX[0] = 0; //center
				subOffY[0] = 0;
				subOffX[1] = 0; //above
				subOffY[1] = -12;
				subOffX[2] = 0; //below
				subOffY[2] = 12;
				break;
			case 4: //horizontal
			case 5:
				subOffX[0] = 0; //center
				subOffY[0] = 0;
				subOffX[1] = -12; //left
				subOffY[1] = 0;
				subOffX[2] = 12; //right
				subOffY[2] = 0;
				break;
			}
			// Comets have only escorts, so the arm and wing loops must be switched off here.
			armCount = 0;
			wingCount = 0;
			break;
		case 12:
			subCount = 3;
			// Three rotating parts stacked on the vertical centre line, at y offsets 57, -18 and
			// -59.
			subOffX = new byte[] { 0, 0, 0 };
			subOffY = new byte[] { 57, -18, -59 };
			subFrame = new byte[subCount]; //set below
			subParts = new short[8][];
			// Each slot is a direction from directionOf, 0 up and then clockwise, mapped to the
			// part rectangle for that direction.
			subParts[0] = parts[3];
			subParts[1] = parts[8];
			subParts[2] = parts[5];
			subParts[3] = parts[9];
			subParts[4] = parts[4];
			subParts[5] = parts[7];
			subParts[6] = parts[2];
			subParts[7] = parts[6];
			subDx = new byte[subCount];
			subDy = new byte[subCount];
			// Two arms on the left at (-17, 70) and (-22, -37), which the wings mirror at positive
			// x.
			armCount = 2;
			armOffX = new byte[] { -17, -22 };
			armOffY = new byte[] { 70, -37 };
			armFrame = new byte[armCount]; //set below
			armParts = new short[8][];
			armParts[0] = parts[11];
			armParts[1] = parts[15];
			armParts[2] = parts[13];
			armParts[3] = parts[16];
			armParts[4] = parts[12];
			armParts[5] = parts[17];
			armParts[6] = parts[10];
			armParts[7] = parts[14];
			armDx = new byte[subCount];
			armDy = new byte[subCount];
			wingCount = 2;
			wingOffX = new byte[] { 17, 22 };
			wingOffY = new byte[] { 70, -37 };
			wingFrame = new byte[armCount]; //set below
			wingParts = new short[8][];
			// Wings reuse the arm rectangles; only their x offsets and the rules for aim and
			// firing differ.
			wingParts[0] = parts[11];
			wingParts[1] = parts[15];
			wingParts[2] = parts[13];
			wingParts[3] = parts[16];
			wingParts[4] = parts[12];
			wingParts[5] = parts[17];
			wingParts[6] = parts[10];
			wingParts[7] = parts[14];
			wingDx = new byte[subCount];
			wingDy = new byte[subCount];
			break;
		// Zero counts make drawSubSprites and updateSubSprites skip the element arrays, which may
		// be null after reset.
		default:
			this.subCount = 0;
			this.armCount = 0;
			this.wingCount = 0;
			break;
		}
		//min and max aspects for movement
		switch (type) {
		// Bounds are a box around the spawn point, for example posX 100 gives minX 97 and maxX 103
		// for type 5; think moves the box with the velocity and clamps or wraps the jitter inside
		// it.
		case 5:
			switch (variant) {
			case 2:
			case 3:
				minX = (short) (posX - 3);
				minY = (short) (posY - 3);
				maxX = (short) (posX + 3);
				maxY = (short) (posY + 3);
				break;
			}
			break;
		case 6:
			switch (variant) {
			case 1:
				minX = (short) (posX - 20);
				minY = (short) (posY - 20);
				maxX = (short) (posX + 20);
				maxY = (short) (posY + 20);
				break;
			}
			break;
		case 7:
			minX = (short) (posX - 16);
			minY = (short) (posY - 16);
			maxX = (short) (posX + 16);
			maxY = (short) (posY + 16);
			break;
		}
		// Type 8 draws a head and four balls from its own part table instead of using frame sets.
		if (type == 8) {
			//trail parts: source x, source y, width, height, anchor x, anchor y
			this.trailParts = new short[][] {
					{ 0, 8, 9, 8, 4, 3 }, //up
					{ 0, 0, 9, 8, 4, 4 }, //down
					{ 1, 25, 8, 9, 3, 4 }, //left
					{ 1, 16, 8, 9, 4, 4 }, //right
					{ 2, 34, 7, 7, 3, 3 } //ball
			};
			this.trailX = new short[5];
			this.trailY = new short[5];
			// The head starts at the spawn point and the balls are laid out 6 pixels apart along
			// the y axis.
			this.trailX[0] = posX;
			this.trailY[0] = posY;
			switch (variant) {
			case 0: //trail above the head
			case 1:
				// With posY 50 the balls start at y 44, 38, 32 and 26, directly above the head.
				for (int i = 1; i < 5; i++) {
					this.trailX[i] = this.trailX[i-1];
					this.trailY[i] = (short) (this.trailY[i-1] - 6);
				}
				break;
			case 2: //trail below the head
			case 3:
				for (int i = 1; i < 5; i++) {
					this.trailX[i] = this.trailX[i-1];
					this.trailY[i] = (short) (this.trailY[i-1] + 6);
				}
				break;
			}
		}
	}

	/**
	 * Counts are zeroed as well as arrays nulled, because think can call reset partway through a
	 * tick and draw still runs updateSubSprites afterwards, whose loops must not reach the nulled
	 * arrays.
	 */
	public void reset() {
		this.active = false;
		this.image = null;
		this.spriteSheet = null;
		this.frames = null;
		this.frameParts = null;
		this.parts = null;
		this.baseFrames = null;
		this.subCount = 0;
		this.armCount = 0;
		this.wingCount = 0;
		this.subOffX = null;
		this.subOffY = null;
		this.subFrame = null;
		this.subParts = null;
		this.subDx = null;
		this.subDy = null;
		this.armOffX = null;
		this.armOffY = null;
		this.armFrame = null;
		this.armParts = null;
		this.armDx = null;
		this.armDy = null;
		this.wingOffX = null;
		this.wingOffY = null;
		this.wingFrame = null;
		this.wingParts = null;
		this.wingDx = null;
		this.wingDy = null;
		this.trailParts = null;
		this.trailX = null;
		this.trailY = null;
	}

	//public API
	public void draw(Graphics g, short cameraX, short cameraY) {
		//draws, then moves and fires
		this.cameraX = cameraX;
		// Each call draws first, then think changes velocity and moves, so movement made in think
		// shows on the next call, while frame steps in drawAndAdvance move before drawing.
		this.cameraY = cameraY;
		//background layer first
		this.drawRepeatedLayer(g);
		// Type 8 draws only the trail, since resetFrameSet gives it no frame set.
		if (this.type == 8) {
			this.drawTrail(g); //trailParts and trailXY
		} else if (this.type == 4) {
			// Variants 1 to 3 draw the same frames mirrored and rotated; type 4 reassigns its
			// variant at random in think, so the transform can change between cycles.
			switch (this.variant) {
			case 0:
				this.drawAndAdvance(g);
				break;
			case 1:
				this.drawSlide(g, 0);
				break;
			case 2:
				this.drawSlide(g, 1);
				break;
			case 3:
				this.drawSlide(g, 2);
				break;
			}
		} else if (this.type == 5) {
			if (this.variant == 1) {
				this.drawSlide(g, 0);
			} else {
				this.drawAndAdvance(g);
			}
		} else if (this.type == 9) {
			if (this.variant == 1 || this.variant == 4) {
				this.drawSlide(g, 0);
			} else {
				this.drawAndAdvance(g);
			}
		} else {
			this.drawAndAdvance(g);
		}
		// Attached parts are drawn over the body, using directions that updateSubSprites set on
		// the previous call.
		this.drawSubSprites(g);
		// think runs before updateSubSprites, so the attached parts aim and fire from the position
		// after this tick's movement.
		this.think();
		this.updateSubSprites();
		// The tick rises last, so every timing check in think and updateSubSprites sees the same
		// value within one call.
		this.tick++;
	}

	/**
	 * Stores the target for later behaviour and computes an aim vector of length up to 8 from the
	 * current position.
	 */
	public void aimAt(short x, short y) {
		this.targetX = x;
		this.targetY = y;
		// The aligned cases skip the root; when the target sits exactly on the position, the first
		// branch gives (0, 8).
		if (x == this.posX) {
			this.aimDx = 0;
			this.aimDy = (byte) ((y < this.posY) ? -GRID_SIZE : GRID_SIZE);
		} else if (y == this.posY) {
			this.aimDx = (byte) ((x < this.posX) ? -GRID_SIZE : GRID_SIZE);
			this.aimDy = 0;
		} else {
			//scale the offset to length 8 with an integer square root
			int dist = this.isqrt((x - this.posX) * (x - this.posX) + (y - this.posY) * (y - this.posY));
			// For an offset of (30, 40) the root is 50, giving aimDx 240 / 50 = 4 and aimDy 320 /
			// 50 = 6 after integer truncation.
			this.aimDx = (byte) ((x - this.posX) * GRID_SIZE / dist);
			this.aimDy = (byte) ((y - this.posY) * GRID_SIZE / dist);
		}
	}

	public byte getType() {
		return this.type;
	}
	public short getX() {
		return this.posX;
	}
	public short getY() {
		return this.posY;
	}
	/**
	 * Returns frame bytes for this enemy, chosen by type and variant, and for type 15 by the
	 * current frame index.
	 */
	public byte[] getFrameBytes() {
		if (this.type == 9) {
			switch (this.variant) {
			case 0:
			case 3:
				// Variants 0 and 3 take the first four bytes of the type's table and the others
				// the next four, each copied into a fresh array.
				return new byte[] { this.baseFrames[0], this.baseFrames[1],  this.baseFrames[2],  this.baseFrames[3] };
			default:
				return new byte[] { this.baseFrames[4], this.baseFrames[5],  this.baseFrames[6],  this.baseFrames[7] };
			}
		} else if (this.type == 15) {
			//values follow the current frame index
			switch (this.variant) {
			case 0:
				// The second value falls by 16 and the fourth rises by 16 per frame; at frameIndex
				// 2 they are -31 and 32.
				return new byte[] { -4, (byte) (1 - 16 * this.frameIndex), 8, (byte) (16 * this.frameIndex) };
			case 1:
				// Variants 1 to 6 rise to a peak at frameIndex variant + 1 and then fall by 16 per
				// frame; variant 1 at frameIndex 3 gives 16 * (4 - 3) = 16.
				return new byte[] { -4, (byte) (1 - 16 * this.frameIndex), 8, (byte) (16 * ((this.frameIndex <= 2) ? this.frameIndex : 4 - this.frameIndex)) };
			case 2:
				return new byte[] { -4, (byte) (1 - 16 * this.frameIndex), 8, (byte) (16 * ((this.frameIndex <= 3) ? this.frameIndex : 6 - this.frameIndex)) };
			case 3:
				return new byte[] { -4, (byte) (1 - 16 * this.frameIndex), 8, (byte) (16 * ((this.frameIndex <= 4) ? this.frameIndex : 8 - this.frameIndex)) };
			case 4:
				return new byte[] { -4, (byte) (1 - 16 * this.frameIndex), 8, (byte) (16 * ((this.frameIndex <= 5) ? this.frameIndex : 10 - this.frameIndex)) };
			case 5:
				return new byte[] { -4, (byte) (1 - 16 * this.frameIndex), 8, (byte) (16 * ((this.frameIndex <= 6) ? this.frameIndex : 12 - this.frameIndex)) };
			case 6:
				return new byte[] { -4, (byte) (1 - 16 * this.frameIndex), 8, (byte) (16 * ((this.frameIndex <= 7) ? this.frameIndex : 14 - this.frameIndex)) };
			case 7:
				// Variants 7 to 13 repeat the ramps of variants 0 to 6 but keep the second value
				// fixed at -1.
				return new byte[] { -4, -1, 8, (byte) (16 * this.frameIndex) };
			case 8:
				return new byte[] { -4, -1, 8, (byte) (16 * ((this.frameIndex <= 2) ? this.frameIndex : 4 - this.frameIndex)) };
			case 9:
				return new byte[] { -4, -1, 8, (byte) (16 * ((this.frameIndex <= 3) ? this.frameIndex : 6 - this.frameIndex)) };
			case 10:
				return new byte[] { -4, -1, 8, (byte) (16 * ((this.frameIndex <= 4) ? this.frameIndex : 8 - this.frameIndex)) };
			case 11:
				return new byte[] { -4, -1, 8, (byte) (16 * ((this.frameIndex <= 5) ? this.frameIndex : 10 - this.frameIndex)) };
			case 12:
				return new byte[] { -4, -1, 8, (byte) (16 * ((this.frameIndex <= 6) ? this.frameIndex : 12 - this.frameIndex)) };
			case 13:
				return new byte[] { -4, -1, 8, (byte) (16 * ((this.frameIndex <= 7) ? this.frameIndex : 14 - this.frameIndex)) };
			}
		}
		// For other types, and type 15 variants above 13, the type's shared array itself is
		// returned, not a copy.
		return this.baseFrames;
	}
	public short getHitWidth() {
		return this.hitWidth;
	}
	public boolean isAerial() {
		return (this.type == 3 || this.type == 4 || this.type == 9 || this.type == 13);
	}
	public boolean isActive() {
		return this.active;
	}
	public short getHitHeight() {
		return this.hitHeight;
	}
	/**
	 * Reports false whenever GameCanvas.checkKeyA1 returns true, whatever the hovering flag holds.
	 */
	public boolean isHovering() {
		return (!GameCanvas.checkKeyA1() && this.hovering);
	}
	public boolean isMobile() {
		return (this.type != 9);
	}
	public boolean isStationary() {
		return (this.type == 15);
	}
	public boolean isTargetable() {
		// Only type 3 can be targetable, and only while GameCanvas.checkKeyA1 returns false.
		return (!GameCanvas.checkKeyA1() && this.type == 3);
	}
	/**
	 * Covers the repeated layer, not the body: the entries are left, top, right and bottom, built
	 * from Level.layerParts rows 6 and 7, whose columns hold width at index 2, height at 3 and
	 * anchors at 4 and 5.
	 */
	public short[] getHitBox() {
		short[] box = new short[4];
		// For layout 0 the box hangs below posY, one tile high for each count; with repeatCount 0
		// its height is 0.
		if (this.layout == 0) {
			//layer runs down
			box[0] = (short) (this.posX - Level.layerParts[6][4]);		//left px
			box[2] = (short) (box[0]+ Level.layerParts[6][2]);		//right px
			box[1] = this.posY;									//top px
			box[3] = (short) (box[1] + this.repeatCount * Level.layerParts[6][3]); 		//bottom px
		} else {
			//layer runs left
			box[0] = (short) (this.posX - this.repeatCount * Level.layerParts[7][2]);		//left px
			// For other layouts the box runs left from posX, repeatCount tiles wide and one tile
			// high.
			box[2] = this.posX;									//right px
			box[1] = (short) (this.posY - Level.layerParts[7][5]);	//top px
			box[3] = (short) (box[1] + Level.layerParts[7][3]); 			//bottom px
		}
		return box;
	}
	
	/**
	 * Type 15 takes no damage, but the life check still resets it if its life from init is already
	 * 0 or less.
	 */
	public void damage(short damage) {
		if (!this.isStationary()) {
			this.life -= damage;
		}
		// Reset clears the slot at once, so an enemy killed between draw calls is not drawn again.
		if (this.life <= 0) {
			this.reset();
		}
	}

	//drawing compatriots
	private void drawRepeatedLayer(Graphics g) {
		//layout 0 repeats downwards, otherwise leftwards
		if (this.hovering) {
			// Tiles are drawn from spriteSheet; the loop stops once tiles would pass the screen
			// edge, plus 2 spare, so with screenHeight 320, posY 100 and tiles 10 high it draws at
			// most 24.
			if (this.layout == 0) {
				for (int i = 0; i < Math.min(this.repeatCount, (this.screenHeight - this.posY) / Level.layerParts[6][3] + 2); i++) {
					this.drawImagePart(g, spriteSheet, Level.layerParts[6][0], Level.layerParts[6][1], Level.layerParts[6][2], Level.layerParts[6][3], this.posX - Level.layerParts[6][4], this.posY + i * Level.layerParts[6][3]);
				}
			} else {
				// Leftward tiles end at posX and the cap counts how many tiles reach the left
				// edge, plus 2.
				for (int i = 0; i < Math.min(this.repeatCount, this.posX / Level.layerParts[7][2] + 2); i++) {
					this.drawImagePart(g, spriteSheet, Level.layerParts[7][0], Level.layerParts[7][1], Level.layerParts[7][2], Level.layerParts[7][3], this.posX - (i+1) * Level.layerParts[7][2], this.posY - Level.layerParts[7][5]);
				}
			}
			// The count grows whether or not the cap limited the drawing, so the hit box keeps
			// lengthening by 3 tiles per tick.
			repeatCount += 3;
		}
	}
	/**
	 * Each element is centred on its offset by subtracting half the width and height of the
	 * rectangle its current direction selects.
	 */
	private void drawSubSprites(Graphics g) {
		for (int i = 0; i < this.subCount; i++) {
			// Attached parts are drawn from the enemy image, not from spriteSheet.
			this.drawImagePart(g, image, subParts[this.subFrame[i]][0], subParts[this.subFrame[i]][1], subParts[this.subFrame[i]][2], subParts[this.subFrame[i]][3],
					this.posX + this.subOffX[i] - subParts[this.subFrame[i]][2] / 2, this.posY + this.subOffY[i] - subParts[this.subFrame[i]][3] / 2);
		}
		for (int i = 0; i < this.armCount; i++) {
			//centered on the offset
			this.drawImagePart(g, image, armParts[this.armFrame[i]][0], armParts[this.armFrame[i]][1], armParts[this.armFrame[i]][2], armParts[this.armFrame[i]][3],
					this.posX + this.armOffX[i] - armParts[this.armFrame[i]][2] / 2, this.posY + this.armOffY[i] - armParts[this.armFrame[i]][3] / 2);
		}
		for (int i = 0; i < this.wingCount; i++) {
			//centered on the offset
			this.drawImagePart(g, image, wingParts[this.wingFrame[i]][0], wingParts[this.wingFrame[i]][1], wingParts[this.wingFrame[i]][2], wingParts[this.wingFrame[i]][3],
					this.posX + this.wingOffX[i] - wingParts[this.wingFrame[i]][2] / 2, this.posY + this.wingOffY[i] - wingParts[this.wingFrame[i]][3] / 2);
		}
	}
	/**
	 * Movement stored in the frame table is applied before the parts are drawn, so the animation
	 * itself can carry the enemy.
	 */
	private void drawAndAdvance(Graphics g) {
		//frame values: part layout, duration, x step, y step
		this.posX += this.frames[this.frameSet][this.frameIndex * 4 + 2];
		this.posY += this.frames[this.frameSet][this.frameIndex * 4 + 3];
		// The frame's first byte picks a layout, and each entry draws one part rectangle at the
		// position plus its offset.
		short[][] curFrame = this.frameParts[this.frames[this.frameSet][this.frameIndex * 4]];
		for (int idx = 0, length = curFrame.length; idx < length; idx++) {
			this.drawImagePart(g, image, parts[curFrame[idx][0]][0], parts[curFrame[idx][0]][1], parts[curFrame[idx][0]][2], parts[curFrame[idx][0]][3],
					this.posX + curFrame[idx][1], this.posY + curFrame[idx][2]);
		}
		this.frameTick++;
		// A frame stays up for as many draw calls as its duration byte, for example 3 draws for a
		// value of 3.
		if (this.frameTick >= this.frames[this.frameSet][this.frameIndex * 4 + 1]) {
			this.frameTick = 0;
			this.frameIndex++;
			// After the last frame the set restarts through resetFrameSet, which returns types 2
			// and 4 to their default set even if think picked another.
			if (this.frameIndex == this.frameCount) {
				// Holding the last frame keeps getFrameBytes for type 15 on its final value.
				if (this.type == 15) { //hold the last frame
					this.frameIndex = (byte) (this.frameCount - 1);
				} else {
					this.resetFrameSet();
				}
			}
		}
	}
	/**
	 * Draws the current frame with a transform, moving by the frame steps swapped and negated to
	 * match, and advances frames like drawAndAdvance but always restarts after the last one.
	 */
	private void drawSlide(Graphics g, int dir) {
		//draws the frame transformed, with the steps turned to match
		short[][] curFrame = this.frameParts[this.frames[this.frameSet][this.frameIndex * 4]];
		// Each part is drawn with drawRegion inside a clip the size of the part, and the camera is
		// applied the same way as in drawImagePart.
		int length = curFrame.length;
		switch (dir) {
		case 0: //mirrored
			// Mirroring negates the x step, so a frame that moves right moves left here.
			this.posX -= this.frames[this.frameSet][this.frameIndex * 4 + 2];
			this.posY += this.frames[this.frameSet][this.frameIndex * 4 + 3];
			for (int idx = 0; idx < length; idx++) {
				// The offset mirrors each part about the position: a part at x offset 2 and width
				// 6 covers 2 to 8 and is drawn from -8 to -2.
				int offset = -curFrame[idx][1] - this.parts[curFrame[idx][0]][2];
				short shift = curFrame[idx][2];
				short srcX = this.parts[curFrame[idx][0]][0];
				short srcY = this.parts[curFrame[idx][0]][1];
				short partW = this.parts[curFrame[idx][0]][2];
				short partH = this.parts[curFrame[idx][0]][3];
				g.setClip(this.posX - ((this.layout == 0) ? cameraX : 0) + offset, 
						this.posY - ((this.layout == 0) ? 0 : cameraY) + shift,
						partW, partH);
				g.drawRegion(this.image, 
						srcX, srcY,
						partW, partH,
						Sprite.TRANS_MIRROR, 
						this.posX - ((this.layout == 0) ? cameraX : 0) + offset,	//destination
						this.posY - ((this.layout == 0) ? 0 : cameraY) + shift,
						Graphics.TOP | Graphics.LEFT);
				// The clip is reset to the whole screen so later drawing is not cut to this part.
				g.setClip(0,0, this.screenWidth, this.screenHeight);
			}
			break;
		case 1: //mirrored and rotated 90
			// For the rotated case the frame's x step moves the enemy along y and its y step moves
			// it left.
			this.posY += this.frames[this.frameSet][this.frameIndex * 4 + 2];
			this.posX -= this.frames[this.frameSet][this.frameIndex * 4 + 3];
			for (int idx = 0; idx < length; idx++) {
				// After rotation the part's height lies along x, so the frame's y offset and the
				// part height place it, and its x offset becomes the shift along y.
				int offset = -curFrame[idx][2] - this.parts[curFrame[idx][0]][3];
				short shift = curFrame[idx][1];
				short srcX = this.parts[curFrame[idx][0]][0];
				short srcY = this.parts[curFrame[idx][0]][1];
				short partW = this.parts[curFrame[idx][0]][2];
				short partH = this.parts[curFrame[idx][0]][3];
				// The clip takes the rotated size, height by width, since the drawn region is
				// turned a quarter turn.
				g.setClip(this.posX - ((this.layout == 0) ? cameraX : 0) + offset, 
						this.posY - ((this.layout == 0) ? 0 : cameraY) + shift, 
						partH, partW); //swapped xy for 90 degrees
				g.drawRegion(this.image, 
						srcX, srcY,
						partW, partH,
						Sprite.TRANS_MIRROR_ROT90,  
						this.posX - ((this.layout == 0) ? cameraX : 0) + offset,	//destination
						this.posY - ((this.layout == 0) ? 0 : cameraY) + shift,
						Graphics.TOP | Graphics.LEFT);
				g.setClip(0,0, this.screenWidth, this.screenHeight);
			}
			break;
		case 2: //mirrored and rotated 270
			// Here the x step moves along y and the y step moves along x without negation.
			this.posY += this.frames[this.frameSet][this.frameIndex * 4 + 2];
			this.posX += this.frames[this.frameSet][this.frameIndex * 4 + 3];
			for (int idx = 0; idx < length; idx++) {
				short shift = curFrame[idx][2];
				int offset = -curFrame[idx][1] - this.parts[curFrame[idx][0]][2];
				short srcX = this.parts[curFrame[idx][0]][0];
				short srcY = this.parts[curFrame[idx][0]][1];
				short partW = this.parts[curFrame[idx][0]][2];
				short partH = this.parts[curFrame[idx][0]][3];
				// The shift goes on the x axis and the mirrored offset on the y axis, again with a
				// swapped clip size.
				g.setClip(this.posX - ((this.layout == 0) ? cameraX : 0) + shift, 
						this.posY - ((this.layout == 0) ? 0 : cameraY) + offset, 
						partH, partW); //swapped xy for 270 degrees
				g.drawRegion(this.image, 
						srcX, srcY,
						partW, partH,
						Sprite.TRANS_MIRROR_ROT270,  
						this.posX - ((this.layout == 0) ? cameraX : 0) + shift,	//destination
						this.posY - ((this.layout == 0) ? 0 : cameraY) + offset,
						Graphics.TOP | Graphics.LEFT);
				g.setClip(0,0, this.screenWidth, this.screenHeight);
			}
			break;
		}
		this.frameTick++;
		if (this.frameTick >= this.frames[this.frameSet][this.frameIndex * 4 + 1]) {
			this.frameTick = 0;
			this.frameIndex++;
			if (this.frameIndex == this.frameCount) {
				// Unlike drawAndAdvance there is no hold on the last frame; every type restarts
				// its default set here.
				this.resetFrameSet();
			}
		}
	}
	/**
	 * Picks one of four head pictures from the velocity and draws it at trail point 0, then a ball
	 * at each of points 1 to 4, with each picture's anchor subtracted to centre it.
	 */
	private void drawTrail(Graphics g) {
		//head facing the main direction, then four trailing balls
		if (Math.abs(this.velX) > 2 * Math.abs(this.velY)) {
			// The head faces sideways only when horizontal speed is more than twice vertical: velX
			// 5 with velY 2 faces right, but velX 4 with velY 2 faces down, and zero velocity
			// faces up.
			if (this.velX > 0) { //right
			this.drawImagePart(g, image, trailParts[3][0], trailParts[3][1], trailParts[3][2], trailParts[3][3],
					this.trailX[0] - trailParts[3][4],  this.trailY[0] - trailParts[3][5]);
			} else { //left
			this.drawImagePart(g, image, trailParts[2][0], trailParts[2][1], trailParts[2][2], trailParts[2][3],
					this.trailX[0] - trailParts[2][4],  this.trailY[0] - trailParts[2][5]);
			}
		} else {
			if (this.velY > 0) { //down
			this.drawImagePart(g, image, trailParts[1][0], trailParts[1][1], trailParts[1][2], trailParts[1][3],
					this.trailX[0] - trailParts[1][4],  this.trailY[0] - trailParts[1][5]);
			} else { //up
				this.drawImagePart(g, image, trailParts[0][0], trailParts[0][1], trailParts[0][2], trailParts[0][3],
						this.trailX[0] - trailParts[0][4],  this.trailY[0] - trailParts[0][5]);
			}
		}
		// Balls use the fifth part entry and follow the stored trail points, not posX and posY.
		for (int i = 1; i < 5; i++) {
			this.drawImagePart(g, image, trailParts[4][0], trailParts[4][1], trailParts[4][2], trailParts[4][3],
					this.trailX[i] - trailParts[4][4],  this.trailY[i] - trailParts[4][5]);
		}
	}
	/**
	 * Always restarts from frame 0 with a zero tick count, so think can use it to begin a set at
	 * once.
	 */
	private void setFrameSet(byte frameSet) {
		this.frameSet = frameSet;
		// A set whose length is not a multiple of four would drop its trailing bytes here.
		this.frameCount = (byte) (this.frames[this.frameSet].length / 4); //four values to each frame
		this.frameIndex = 0;
		this.frameTick = 0;
	}
	/**
	 * Chooses the default set for each type, used at init and whenever a set plays through.
	 */
	private void resetFrameSet() {
		switch (this.type) {
		case 2:			
			this.setFrameSet((byte) 1);
			break;
		case 4:
			this.setFrameSet((byte) 4);
			break;
		// Type 8 leaves the frame fields as they were, which is harmless because it is drawn only
		// through drawTrail.
		case 8:
			//no frame set, the trail is drawn instead
			break;
		case 9:
			switch (variant) {
			case 0:
				this.setFrameSet((byte) 0);
				break;
			case 1:
			case 2:
				this.setFrameSet((byte) 1);
				break;
			case 3:
				this.setFrameSet((byte) 2);
				break;
			case 4:
			case 5:
				this.setFrameSet((byte) 3);
				break;
			}
			break;
		case 15:
			// Type 15 maps variant v to set 2 + v.
			this.setFrameSet((byte) (2 + this.variant));
			break;
		default:
			this.setFrameSet((byte) 0);
			break;
		}
	}

	/**
	 * Uses the first inactive slot among the first limit ones; when all are active the bullet is
	 * dropped with no error.
	 */
	private void spawnBullet(byte id, short posX, short posY, byte velX, byte velY) {
		for (byte idx = 0; idx < this.limit; idx++) {
			//first non-active
			if (!this.bullets[idx].isActive()) {
				// Bullets take this enemy's layout, power and spriteSheet, so they scroll and draw
				// like it.
				this.bullets[idx].init(this.screenWidth, this.screenHeight, id, this.layout, this.power, posX, posY, velX, velY, this.spriteSheet);
				break;
			}
		}
	}
	/**
	 * Updates velocity, firing and lifetime for the type and variant, applies velocity to the
	 * position and bounds, then adds random jitter for types 5, 6 and 7.
	 */
	private void think() {
		//behaviour by type and variant, then movement
		switch (this.type) {
		case 0:
			switch (this.variant) {
			// velX alternates between 8 for ticks 0 to 15 and -2 for ticks 16 to 31 of every 32,
			// so variant 0 zigzags with a net drift right.
			case 0:
				//zigzag right, fire when lined up with the target
				this.velX = (byte) (3 + ((this.tick % 32 < 16) ? 5 : -5));
				this.velY = 3;
				// Fires on every tick while within 10 pixels horizontally of the target, until
				// maxShots bullets have gone.
				if (this.shots < this.maxShots && Math.abs(this.targetX - this.posX) < 10) {
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) 0, GRID_SIZE);
					this.shots++;
				}
				// Expires on tick 91, the first tick above 90.
				if (this.tick > 90) {
					this.reset();
				}
				break;
			case 1:
				//zigzag left, fire when lined up with the target
				this.velX = (byte) (-3 + ((this.tick % 32 < 16) ? -5 : 5));
				this.velY = 3;
				if (this.shots < this.maxShots && Math.abs(this.targetX - this.posX) < 10) {
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) 0, GRID_SIZE);
					this.shots++;
				}
				if (this.tick > 90) {
					this.reset();
				}
				break;
			case 2:
				//zigzag in place, fire at random ticks
				this.velX = (byte) ((this.tick % 32 < 16) ? -5 : 5);
				this.velY = 3;
				// A new divisor from 4 to 15 is drawn on each tick, so the timing is irregular;
				// tick 0 always passes because 0 is divisible by any divisor.
				if (this.shots < this.maxShots && this.tick % this.randomRange(4, 15) == 0) {
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) 0, GRID_SIZE);
					this.shots++;
				}
				if (this.tick > 90) {
					this.reset();
				}
				break;
			case 3:
				//wobble towards the screen center, then drift away
				if ((this.tick % 15 == 0) && (this.tick < 60)) {
					if (this.posX < this.screenWidth / 2) {
						this.velX = this.randomRange(2,4); //move right
						this.dirX = 1;
					} else {
						this.velX = this.randomRange(-4,-2);  //move left
						this.dirX = -1;
					}
					if (this.posY < this.screenHeight / 2) {
						this.velY = this.randomRange(2,4); //move down
						this.dirY = 1;
					} else {
						this.velY = this.randomRange(-4,-2);  //move up
						this.dirY = -1;
					}
				}
				if (this.tick < 60) {
					// For 7 ticks of each 15 the direction is added and for the other 8 it is
					// taken away, which makes the speed wobble.
					this.velX += (this.tick % 15 < 7) ? this.dirX : -this.dirX;
					this.velY += (this.tick % 15 < 7) ? this.dirY : -this.dirY;
				} else {
					// From tick 60 it keeps accelerating in its last direction until it expires
					// after tick 105.
					this.velX += this.dirX;
					this.velY += this.dirY;
					if (this.tick > 105) {
						this.reset();
					}
				}
				break;
			case 4:
				//straight down
				this.velX = 0;
				this.velY = 3;
				if (this.shots < this.maxShots && Math.abs(this.targetX - this.posX) < 10) {
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) 0, GRID_SIZE);
					this.shots++;
				}
				if (this.tick > 90) {
					this.reset();
				}
				break;
			case 5:
				// At tick 15 it stops and fires once along the aim vector; clearing dirX and dirY
				// also stops the wobble steps below.
				if (this.tick == 15) {
					//stop and fire at the target
					this.velX = 0;
					this.velY = 0;
					this.dirX = 0;
					this.dirY = 0;
					if (this.shots < this.maxShots) {
						this.spawnBullet((byte) 2, this.posX, this.posY, this.aimDx, this.aimDy);
						this.shots++;
					}
				} else if (this.tick == 20) {
					//leave to a random side
					if (this.randomRange(0, 50) + this.randomRange(0, 50) < 60) {
						// Two values of 0 to 50 summed average 50, so a sum below 60 sends it left
						// more often than right.
						this.velX = this.randomRange(-7, -4);
						this.dirX = -1;
					} else {
						this.velX = this.randomRange(4, 7);
						this.dirX = 1;
					}
					this.velY = this.randomRange(-4, -2);
				} else if (this.tick > 75) {
					this.reset();
				}
				// These steps run on every tick, so before tick 15 the spawn values of dirX and
				// dirY already shape the path.
				this.velX += (this.tick % 15 < 7) ? this.dirX : -this.dirX;
				this.velY += (this.tick % 15 < 7) ? this.dirY : -this.dirY;
				break;
			}
			break;
		case 1:
			switch (this.variant) {
			case 0:
			case 1:
				// Acceleration is added only every third tick, starting at tick 0.
				this.velX += (this.tick % 3 == 0) ? this.dirX : 0;
				this.velY += (this.tick % 3 == 0) ? this.dirY : 0;
				if (this.shots < this.maxShots) {
					// Once tick reaches delay it fires an aimed bullet every tick until maxShots
					// is used up.
					if (this.tick >= this.delay) {
						this.spawnBullet((byte) 1, this.posX, this.posY, this.aimDx, this.aimDy);
						this.shots++;
					}
				}
				if (this.tick > 75) {
					this.reset();
				}
				break;
			case 2:
			case 3:
				// These variants only keep the velocity given at spawn and expire after tick 75.
				if (this.tick > 75) {
					this.reset();
				}
				break;
			case 4:
				//stop and fire, then leave
				if (this.tick >= 15 && this.tick < 42) {
					this.velX = 0;
					this.velY = 0;
					if (this.tick < 35) {
						// Fires straight down at ticks 15, 19, 23, 27 and 31.
						if ((this.tick - 15) % 4 == 0) {
							//up to 5 bullets
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 0, GRID_SIZE);
						}
					}
					// Ticks 37 to 39 fire a three-way spread, left first when maxShots is below 30
					// and right first otherwise.
					if (this.maxShots < 30) {
						switch (this.tick) {
						case 37:
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) -4, (byte) 6);
							break;
						case 38:
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 0, GRID_SIZE);
							break;
						case 39:
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 4, (byte) 6);
							break;
						}
					} else {
						switch (this.tick) {
						case 37:
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 4, (byte) 6);
							break;
						case 38:
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 0, GRID_SIZE);
							break;
						case 39:
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) -4, (byte) 6);
							break;
						}
					}
				}
				if (this.tick == 42) {
					// The first sum is below 50 about half the time, so it leaves right; otherwise
					// a second draw averaging 150 splits the rest between straight up and left.
					if (this.randomRange(0, 50) + this.randomRange(0, 50) < 50) {
						this.velX = this.randomRange(5, 7);
						this.velY = this.randomRange(-4, -2);
					} else if (this.randomRange(50, 100) + this.randomRange(50, 100) < 150) {
						this.velX = 0;
						this.velY = this.randomRange(-7, -5);
					} else {
						this.velX = this.randomRange(-7, -5);
						this.velY = this.randomRange(-4, -2);
					}
				}
				if (this.tick > 90) {
					this.reset(); 
				}
				break;
			case 5:
				// Direction changes at ticks 15 and 30 and is added only every fourth tick.
				switch (this.tick) {
				case 15:
					this.dirX = -2;
					this.dirY = 1;
					break;
				case 30:
					this.dirX = 0;
					this.dirY = 1;
					break;
				}
				this.velX += (tick % 4 == 0) ? this.dirX : 0;
				this.velY += (tick % 4 == 0) ? this.dirY : 0;
				if (this.shots < this.maxShots) {
					if (Math.abs(this.targetX - this.posX) < 10) {
						//three bullets in a column
						this.spawnBullet((byte) 1, this.posX, (short) (this.posY + GRID_SIZE * 9 / 4), (byte) 0, GRID_SIZE);
						// The three bullets sit at 18, 9 and 0 pixels below the position, from
						// GRID_SIZE * 9 / 4 and GRID_SIZE * 9 / 8, forming a column that counts as
						// one shot.
						this.spawnBullet((byte) 2, this.posX, (short) (this.posY + GRID_SIZE * 9 / 8), (byte) 0, GRID_SIZE);
						this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 0, GRID_SIZE);
						this.shots++;
					}
				}
				if (this.tick > 90) {
					this.reset(); 
				}
				break;
			case 6:
				if (this.tick >= 15 && this.tick < 25) {
					this.velX = 0;
					this.velY = 0;
					// With maxShots 0 the spread leaves all at once at tick 15; otherwise it fires
					// right, down and left at ticks 15, 19 and 23.
					if (maxShots == 0) {
						//three bullets at once
						if (this.tick == 15) {
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) -4, (byte) 6);
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 0, GRID_SIZE);
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 4, (byte) 6);
						}
					} else {
						//three bullets over 8 ticks
						switch (this.tick) {
						case 15:
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 4, (byte) 6);
							break;
						case 19:
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 0, GRID_SIZE);
							break;
						case 23:
							this.spawnBullet((byte) 0, this.posX, this.posY, (byte) -4, (byte) 6);
							break;
						}
					}
				}
				if (this.tick == 25) {
					// At tick 25 it leaves up and to the right or left with about equal chance.
					if (this.randomRange(0, 50) + this.randomRange(0, 50) < 50) {
						this.velX = this.randomRange(5, 7);
						this.velY = this.randomRange(-4, -2);
					} else {
						this.velX = this.randomRange(-7, -5);
						this.velY = this.randomRange(-4, -2);
					}
				}
				if (this.tick > 75) {
					this.reset(); 
				}
				break;
			}
			break;
		case 2:
			switch (this.variant) {
			case 0:
				// Any set other than 0 is the patrol, set 1 by default.
				if (this.frameSet != 0) {
					//bounce between the screen sides
					if (this.posX > this.screenWidth - 30) {
						// Past the 30 pixel margin it turns back; adding dirX below makes the turn
						// speed 3, for example -2 - 1 = -3.
						this.velX = -2;
						this.dirX = -1;
					} else if (this.posX < 30) {
						this.velX = 2;
						this.dirX = 1;
					}
					this.velX += dirX;
					// Lining up within 10 pixels horizontally and 100 vertically starts set 0 from
					// its first frame.
					if (Math.abs(this.targetX - this.posX) < 10 && Math.abs(this.targetY - this.posY) < 100) {
						this.setFrameSet((byte) 0);
					}
				} else {
					// Speed is tied to the frame of set 0: 30 pixels down on frame 3, 5 on frame
					// 4, still otherwise; when the set ends drawAndAdvance returns it to set 1.
					if (this.frameIndex == 3) {
						this.velX = 0;
						this.velY = 30;
					} else if (this.frameIndex == 4) {
						this.velX = 0;
						this.velY = 5;
					} else {
						this.velX = 0;
						this.velY = 0;
					}
				}
				if (this.tick > 105) {
					this.reset();
				}
				break;
			case 1:
				// Same attack as variant 0 but with no edge bounce and no vertical range check.
				if (this.frameSet != 0) {
					this.velX += dirX;
					if (Math.abs(this.targetX - this.posX) < 10) {
						this.setFrameSet((byte) 0);
					}
				} else {
					if (this.frameIndex == 3) {
						this.velX = 0;
						this.velY = 30;
					} else if (this.frameIndex == 4) {
						this.velX = 0;
						this.velY = 5;
					} else {
						this.velX = 0;
						this.velY = 0;
					}
				}
				if (this.tick > 105) {
					this.reset();
				}
				break;
			case 2:
				//stop past a third of the screen and show the repeated layer
				if ((this.dirX < 0 && this.posX < this.screenWidth / 3)
						|| (this.dirX > 0 && this.posX > this.screenWidth * 2 / 3)) {
					// Stopping clears dirX, so the passed-a-third test is false afterwards and the
					// layer restarts from zero only once.
					this.velX = 0;
					this.velY = 0;
					this.dirX = 0;
					this.hovering = true;
					this.repeatCount = 0;
				}
				// From tick 46 the layer is hidden and it leaves at speed 5 toward the nearer
				// side, with no acceleration because dirX is 0.
				if (this.tick > 45) {
					this.hovering = false;
					if (this.posX < this.screenWidth / 3) {
						this.velX = -5;
					} else {
						this.velX = 5;
					}
				}
				this.velX += this.dirX;
				if (this.tick > 75) {
					this.reset();
				}
				break;
			}
			break;
		case 3:
			//spawns an enemy on the second to last frame while on screen
			if (this.frameIndex == this.frameCount - 2 && this.posY > 0 && this.posY < this.screenHeight) {
				// Side is 0 or 1 with equal odds, since 0 to 49 divided by 25 gives 0 or 1.
				byte side = (byte) (this.randomRange(0, 49) / 25);
				// Runs on every tick spent on the second-to-last frame while on screen, so a frame
				// lasting several ticks spawns several enemies; the seventh argument is 1 for side
				// 0 and -1 for side 1.
				this.world.spawnEnemy((byte) 1, side, this.posX, this.posY, (byte) 0, (byte) 5, (byte) ((side == 0) ? 1 : -1), (byte) 0, (short) 10, (short) 1);
			}
			// Lifetime grows with screen height, for example 400 ticks on a 320 pixel screen.
			if (this.tick > this.screenHeight + 80) {
				this.reset();
			}
			break;
		case 4:
			// Only while playing set 2 does it fire an aimed bullet, every 15 ticks.
			if (this.tick % 15 == 0 && this.frameSet == 2) {
				this.spawnBullet((byte) 0, this.posX, this.posY, this.aimDx, this.aimDy);
			}
			//pick the next frame set at the last frame
			if (this.frameIndex == this.frameCount - 1) {
				// On the last frame it picks set 0 about half the time, set 1 about a quarter and
				// set 2 otherwise; setFrameSet resets the frame index, so the pick happens once
				// per cycle.
				if (this.randomRange(0, 50) + this.randomRange(0, 50) < 50) {
					this.setFrameSet((byte) 0);
				} else if (this.randomRange(50, 100) + this.randomRange(50, 100) < 150) {
					this.setFrameSet((byte) 1);
				} else if (this.randomRange(75, 125) + this.randomRange(75, 125) < 200) {
					this.setFrameSet((byte) 2);
				} else {
					this.setFrameSet((byte) 2);
				}
				// The new variant, 0 to 3, changes which transform draw uses for the next cycle.
				this.variant = (byte) (this.randomRange(0, 99) / 25);
			}
			if (this.tick > this.screenHeight + 20) {
				this.reset();
			}
			break;
		case 5:
			switch (this.variant) {
			case 0:
			case 1:
				// Over each 8 ticks velY gains 2, loses 4 and gains 2, so it bobs with no net
				// drift.
				if (this.tick % 8 < 2) {
					this.velY++;
				} else if (this.tick % 8 >= 2 && this.tick % 8 < 6) {
					this.velY--;
				} else {
					this.velY++;
				}
				// At ticks 15, 60, 105 and so on it fires three bullets one aim vector apart along
				// the aim line, each volley counting as one shot.
				if (this.tick % 45 == 15 && this.shots < this.maxShots) {
					this.spawnBullet((byte) 1, this.posX, this.posY, this.aimDx, this.aimDy);
					this.spawnBullet((byte) 2, (short) (this.posX - this.aimDx), (short) (this.posY - this.aimDy), this.aimDx, this.aimDy);
					this.spawnBullet((byte) 0, (short) (this.posX - 2 * this.aimDx), (short) (this.posY - 2 * this.aimDy), this.aimDx, this.aimDy);
					this.shots++;
				}
				if (this.tick > 75) {
					this.reset();
				}
				break;
			case 2:
				if (this.tick % 45 == 15) {
					//three bullets spread to the left
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) (-6 - (this.randomRange(0, 49) / 25)), (byte) (-4 + (this.randomRange(0, 49) / 25)));
					// The outer bullets are each nudged by 0 or 1, so the first flies at x -6 or
					// -7 and y -4 or -3.
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) (-8), (byte) 0);
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) (-6 + (this.randomRange(0, 49) / 25)), (byte) (4 - (this.randomRange(0, 49) / 25)));
				}
				// These variants expire only on leaving past the left edge, not on a tick count.
				if (this.posX < -10) {
					this.reset();
				}
				break;
			case 3:
				if (this.tick % 45 == 15) {
					this.spawnBullet((byte) 1, this.posX, this.posY, this.aimDx, this.aimDy);
					this.spawnBullet((byte) 2, (short) (this.posX - this.aimDx), (short) (this.posY - this.aimDy), this.aimDx, this.aimDy);
					this.spawnBullet((byte) 0, (short) (this.posX - 2 * this.aimDx), (short) (this.posY - 2 * this.aimDy), this.aimDx, this.aimDy);
				}
				if (this.posX < -10) {
					this.reset();
				}
				break;
			}
			break;
		case 6:
			switch (this.variant) {
			case 0:
				// Fires straight up or down toward the target while lined up within 10 pixels.
				if (this.shots < this.maxShots && Math.abs(this.targetX - this.posX) < 10) {
					if (this.targetY < this.posY) {
						this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 0, (byte) (-GRID_SIZE));
					} else {
						this.spawnBullet((byte) 0, this.posX, this.posY, (byte) 0, GRID_SIZE);
					}
					this.shots++;
				}
				if (this.tick > 75) {
					this.reset();
				}
				break;
			case 1:
				// Fires an aimed bullet at ticks 15, 60, 105 and so on until it leaves past x -5.
				if (this.tick % 45 == 15) {
					this.spawnBullet((byte) 0, this.posX, this.posY, this.aimDx, this.aimDy);
				}
				if (this.posX < -5) {
					this.reset();
				}
				break;
			}
			break;
		case 7:
			switch (this.variant) {
			case 0:
				// Variant 0 always fires straight up, and variant 1 along the aim vector.
				if (this.tick % 45 == 15) {
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) 0, (byte) -GRID_SIZE);
				}
				if (this.posX < -5) {
					this.reset();
				}
				break;
			case 1:
				if (this.tick % 45 == 15) {
					this.spawnBullet((byte) 2, this.posX, this.posY, this.aimDx, this.aimDy);
				}
				if (this.posX < -5) {
					this.reset();
				}
				break;
			}
			break;
		case 8:
			//trail follows the head
			for (int i = 4; i >= 1; i--) {
				// Copying from the tail forward keeps each point's old value until it has been
				// passed back, so every ball takes the place the one ahead held a tick before.
				trailX[i] = trailX[i-1];
				trailY[i] = trailY[i-1];
			}
			// The trail head moves by the velocity here, separately from posX and posY, which also
			// move at the end of think.
			trailX[0]+=this.velX;
			trailY[0]+=this.velY;
			// Acceleration is applied only every fourth tick.
			if (this.tick % 4 == 0) {
				this.velX += this.dirX;
				this.velY += this.dirY;
			}
			if (this.tick > 60) {
				this.reset();
			}
			break;
		case 9: //comet
			// After delay ticks it drops straight down at 1 pixel per tick.
			if (this.tick >= this.delay) {
				this.velX = 0;
				this.velY = 1;
			}
			if (this.tick > this.screenHeight) {
				this.reset();
			}
			break;
		case 10:
			switch (this.variant) {
			case 0:
				if (this.tick > 10 && this.tick < 60) {
					//pause and fire towards the screen center
					this.velX = 0;
					this.velY = 0;
					// Within ticks 11 to 59 the remainder mod 60 equals the tick, so shots come at
					// ticks 20, 30, 40 and 50, each tilted further from vertical, mirrored by
					// quadrant toward the screen centre; a position exactly on a centre line uses
					// the last branch.
					if (this.tick % 60 == 10) {
						if (this.posX < this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 1, (byte) 7);
						} else if (this.posX > this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -1, (byte) 7);
						} else if (this.posX < this.screenWidth / 2 && this.posY > this.screenHeight / 2) {
							//lower left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 1, (byte) -7);
						} else {
							//lower right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -1, (byte) -7);
						}
					} else if (this.tick % 60 == 20) {
						if (this.posX < this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 2, (byte) 6);
						} else if (this.posX > this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -2, (byte) 6);
						} else if (this.posX < this.screenWidth / 2 && this.posY > this.screenHeight / 2) {
							//lower left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 2, (byte) -6);
						} else {
							//lower right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -2, (byte) -6);
						}
					} else if (this.tick % 60 == 30) {
						if (this.posX < this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 3, (byte) 5);
						} else if (this.posX > this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -3, (byte) 5);
						} else if (this.posX < this.screenWidth / 2 && this.posY > this.screenHeight / 2) {
							//lower left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 3, (byte) -5);
						} else {
							//lower right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -3, (byte) -5);
						}
					} else if (this.tick % 60 == 40) {
						if (this.posX < this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 4, (byte) 4);
						} else if (this.posX > this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -4, (byte) 4);
						} else if (this.posX < this.screenWidth / 2 && this.posY > this.screenHeight / 2) {
							//lower left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 4, (byte) -4);
						} else {
							//lower right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -4, (byte) -4);
						}
					} else if (this.tick % 60 == 50) {
						if (this.posX < this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 5, (byte) 3);
						} else if (this.posX > this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
							//upper right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -5, (byte) 3);
						} else if (this.posX < this.screenWidth / 2 && this.posY > this.screenHeight / 2) {
							//lower left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 5, (byte) -3);
						} else {
							//lower right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -5, (byte) -3);
						}
					}
				} else if (this.tick > 60) {
					//leave through the nearest corner
					if (this.posX < this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
						// From tick 61 it leaves diagonally at speed 5 through the corner of its
						// quadrant; at tick 60 itself it stays still.
						this.velX = -5;
						this.velY = -5;
					} else if (this.posX > this.screenWidth / 2 && this.posY < this.screenHeight / 2) {
						this.velX = 5;
						this.velY = -5;
					} else if (this.posX < this.screenWidth / 2 && this.posY > this.screenHeight / 2) {
						this.velX = -5;
						this.velY = 5;
					} else {
						this.velX = 5;
						this.velY = 5;
					}
				}
				if (this.tick > 75) {
					this.reset();
				}
				break;
			case 1:
				if (this.tick == 15) {
					//one bullet at the target, randomly spread
					this.velX = 0;
					this.velY = 0;
					// Spread adds -1, 0 or 1 to x from -29 to 29 divided by 15, and 0 or 1 to y
					// from 0 to 29 divided by 15.
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) (this.aimDx + this.randomRange(-29, 29) / 15), (byte) (this.aimDy + this.randomRange(0, 29) / 15));
				} else if (this.tick == 30) {
					this.velX = 0;
					this.velY = 5;
				} else if (this.tick > 30) {
					// From tick 31 it drifts right faster by 1 each tick while falling at 5.
					this.velX++;
				}
				if (this.tick > 75) {
					this.reset();
				}
				break;
			case 2:
				// Before tick 15 it speeds downward by 1 at ticks 0, 4, 8 and 12.
				if (this.tick < 15) {
					if (this.tick % 4 == 0) {
						this.velY++;
					}
				} else if (this.tick == 15) {
					//stop and fire in eight directions
					this.velX = 0;
					this.velY = 0;
					// Axis bullets move 8 per tick and diagonals 5 on each axis.
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 0, (byte) -GRID_SIZE); //up
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 0, GRID_SIZE); //down
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -GRID_SIZE, (byte) 0); //left
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) GRID_SIZE, (byte) 0); //right
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -5, (byte) -5); //corner up left
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 5, (byte) -5); //corner up right
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -5, (byte) 5); //corner down left
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 5, (byte) 5); //corner down right
				} else if (this.tick == 30) {
					//move towards the screen center
					this.velX = (byte) ((this.posX < this.screenWidth / 2) ? 4 : -4);
					this.velY = 1;
				} else if (this.tick > 30 && this.tick < 38) {
					//accelerate
					this.velY++;
				} else if (this.tick == 45) {
					//stop and fire in eight directions
					this.velX = 0;
					this.velY = 0;
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 0, (byte) -GRID_SIZE); //up
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 0, GRID_SIZE); //down
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -GRID_SIZE, (byte) 0); //left
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) GRID_SIZE, (byte) 0); //right
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -5, (byte) -5); //corner up left
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 5, (byte) -5); //corner up right
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -5, (byte) 5); //corner down left
					this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 5, (byte) 5); //corner down right
				} else if (this.tick == 60) {
					//exit
					this.velX = 0;
					this.velY = 5;
				}
				if (this.tick > 75) {
					this.reset();
				}
				break;
			case 3:
				// A delay of 0 picks a single stop-and-fire pass; any other value picks a dive
				// with two volleys.
				if (this.delay == 0) {
					if (this.tick == 15) {
						this.velX = 0;
						this.velY = 0;
						if (this.posX < this.screenWidth / 2) { //left side
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 0, GRID_SIZE); //down
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 1, (byte) 7); //down right
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 2, (byte) 6); //down right
						} else { //right side
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 0, GRID_SIZE); //down
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -1, (byte) 7); //down left
							this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -2, (byte) 6); //down left
						}
					} else if (this.tick == 30) {
						// Division truncates toward zero, so -119 to -60 over 20 gives -5 to -3,
						// and velX then rises by 1 per tick.
						this.velX = (byte) (this.randomRange(-119, -60) / 20);
						this.velY = 5;
					} else if (this.tick > 30) {
						//accelerate
						this.velX++;
					}
					if (this.tick > 75) {
						this.reset();
					}
				} else {
					// Dives at 8 from tick 30, stops and fires five bullets at tick 45, then rises
					// at 5 from tick 60 with six more.
					if (this.tick == 30) {
						this.velX = 0;
						this.velY = 8;
					} else if (this.tick == 45) {
						this.velX = 0;
						this.velY = 0;
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 0, GRID_SIZE); //down
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -2, (byte) 6); //down left
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 2, (byte) 6); //down right
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -4, (byte) 4); //down left
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 4, (byte) 4); //down right
					} else if (this.tick == 60) {
						this.velX = 0;
						this.velY = -5;
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -1, (byte) 7); //down left
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 1, (byte) 7); //down right
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -3, (byte) 5); //down left
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 3, (byte) 5); //down right
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) -5, (byte) 3); //down left
						this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 5, (byte) 3); //down right
					}
					if (this.tick > 75) {
						this.reset();
					}
				}
				break;
			}
			break;
		case 11:
			switch (this.variant) {
			case 0:
				//sway between -4 and 4
				if (this.velX < -4) {
					// velX turns back once it passes -4 or 4, so it swings between -5 and 5; at
					// velX 5 dirX becomes -1.
					this.dirX = 1;
				} else if (this.velX > 4) {
					this.dirX = -1;
				}
				this.velX += this.dirX;
				// Three bullets go down at ticks delay, delay + 3 and delay + 6.
				if (this.tick == this.delay || this.tick == this.delay + 3 || this.tick == this.delay + 6) {
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) 0, GRID_SIZE); //down
				}
				if (this.tick > 75) {
					this.reset();
				}
				break;
			case 1:
				// dirX is turned positive only once velX falls below -10 and is never turned back
				// here, so it curves away and then keeps accelerating right.
				if (this.velX < -10) {
					this.dirX = 1;
				}
				this.velX += this.dirX;
				if (this.tick == this.delay || this.tick == this.delay + 3 || this.tick == this.delay + 6) {
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) 0, GRID_SIZE); //down
				}
				if (this.tick > 75) {
					this.reset();
				}
				break;
			case 2:
				if (this.velX > 10) {
					this.dirX = -1;
				}
				this.velX += this.dirX;
				if (this.tick == this.delay || this.tick == this.delay + 3 || this.tick == this.delay + 6) {
					this.spawnBullet((byte) 2, this.posX, this.posY, (byte) 0, GRID_SIZE); //down
				}
				if (this.tick > 75) {
					this.reset();
				}
				break;
			}
			break;
		case 12:
			//bounce inside the screen margins
			if (this.posX < 18 && this.velX < 0) {
				// Velocity flips only when moving toward an edge, so an enemy that has already
				// turned is not flipped back; margins are 18 at the sides, 74 at the top and 103
				// at the bottom, and there is no timeout.
				this.velX*=-1;
			} else if (this.posX > this.screenWidth - 18 && this.velX > 0) {
				this.velX*=-1;
			}
			// Vertical bounds use the same rule, so the enemy stays within the band from y 74 to
			// screenHeight - 103.
			if (this.posY < 74 && this.velY < 0) {
				this.velY*=-1;
			} else if (this.posY > this.screenHeight - 103 && this.velY > 0) {
				this.velY*=-1;
			}
			break;
		case 13:
			// Type 13 has no behaviour beyond its spawn velocity and leaves once below the screen
			// by 15 pixels.
			if (this.posY > this.screenHeight + 15) {
				this.reset();
			}
			break;
		case 14:
			// When velX passes 8 it fires right once and turns back; for example 9 becomes 8 after
			// the step, so the next tick does not fire.
			if (this.velX > 8) {
				this.dirX = -1;
				this.spawnBullet((byte) 3, this.posX, this.posY, (byte) 8, (byte) 0);
			}
			this.velX += this.dirX;
			if (this.tick > 60) {
				this.reset();		
			}
			break;
		case 15:
			// Type 15 expires only once it is 20 pixels past the left edge.
			if (this.posX < -20) {
				this.reset();
			}
			break;
		}
		// Every type ends here, so velocity set by the behaviour above moves the enemy on the same
		// tick.
		this.posX += this.velX;
		this.posY += this.velY;
		// Bounds move with the velocity for every type, though only types 5, 6 and 7 read them.
		this.minX += this.velX;
		this.minY += this.velY;
		this.maxX += this.velX;
		this.maxY += this.velY;
		//random jitter inside the movement bounds
		switch (this.type) {
		case 5:
			switch (this.variant) {
			case 2:
			case 3:
				//wraps to the opposite bound
				this.posX += this.randomRange(-5, 5);
				// Jitter of up to 5 on each axis wraps to the opposite bound: with bounds 97 to
				// 103, posX 100 jittered by -5 to 95 jumps to 103.
				this.posY += this.randomRange(-5, 5);
				// Only one bound is checked per axis, so the position never leaves the box after
				// this step.
				if (this.posX < this.minX) {
					this.posX = this.maxX;
				} else if (this.posX> this.maxX) {
					this.posX = this.minX;
				}
				if (this.posY < this.minY) {
					this.posY = this.maxY;
				} else if (this.posY> this.maxY) {
					this.posY = this.minY;
				}
				break;
			}
			break;
		case 6:
			switch (this.variant) {
			case 1:
				// Jitter of up to 7 is clamped to the bounds, which lie 20 pixels either side of
				// the path.
				this.posX += this.randomRange(-7, 7);
				this.posY += this.randomRange(-7, 7);
				if (this.posX < this.minX) {
					this.posX = this.minX;
				} else if (this.posX> this.maxX) {
					this.posX = this.maxX;
				}
				if (this.posY < this.minY) {
					this.posY = this.minY;
				} else if (this.posY> this.maxY) {
					this.posY = this.maxY;
				}
				break;
			}
			break;
		case 7:
			// Type 7 jitters only horizontally, up to 5, clamped within 16 pixels of its path.
			this.posX += this.randomRange(-5, 5);
			if (this.posX < this.minX) {
				this.posX = this.minX;
			} else if (this.posX > this.maxX) {
				this.posX = this.maxX;
			}
			break;
		}
	}
	/**
	 * Turns each attached part toward the stored target, computes its aim vector as aimAt does,
	 * and fires from the part's own point on fixed ticks of each 30.
	 */
	private void updateSubSprites() {
		//turn sub elements towards the target and fire
		for (int i = 0; i < this.subCount; i++) {
			// Offsets to the target are measured from the part's point, not from the enemy's
			// position.
			int tdx = this.targetX - (this.posX + subOffX[i]);
			int tdy = this.targetY - (this.posY + subOffY[i]);
			// Direction 0 to 7 chooses which rectangle drawSubSprites uses on the next draw.
			this.subFrame[i] = this.directionOf(tdx, tdy);
			// Exact alignment on either axis skips the root, as in aimAt.
			if (this.targetX == this.posX + this.subOffX[i]) {
				this.subDx[i] = 0;
				this.subDy[i] = (byte) ((this.targetY < this.posY + this.subOffY[i]) ? -GRID_SIZE : GRID_SIZE);
			} else if (this.targetY == this.posY + this.subOffY[i]) {
				this.subDx[i] = (byte) ((this.targetX < this.posX + this.subOffX[i]) ? -GRID_SIZE : GRID_SIZE);
				this.subDy[i] = 0;
			} else {
				//scale the offset to length 8 with an integer square root
				int dist = this.isqrt((this.targetX - (this.posX + this.subOffX[i])) * (this.targetX - (this.posX + this.subOffX[i])) + (this.targetY - (this.posY + this.subOffY[i])) * (this.targetY - (this.posY + this.subOffY[i])));
				// Truncation keeps the vector length at most 8.
				this.subDx[i] = (byte) ((this.targetX - (this.posX + this.subOffX[i])) * GRID_SIZE / dist);
				this.subDy[i] = (byte) ((this.targetY - (this.posY + this.subOffY[i])) * GRID_SIZE / dist);
			}
			switch (this.type) {
			case 9: //comet
				// A part fires only while its point is strictly inside the screen.
				if (this.posX + this.subOffX[i] < this.screenWidth && this.posX + subOffX[i] > 0 && this.posY + this.subOffY[i] < this.screenHeight && this.posY + subOffY[i] > 0) {
					if (this.tick % 30 == 15) {
						this.spawnBullet((byte) 2, (short) (this.posX + this.subOffX[i]), (short) (this.posY + this.subOffY[i]), this.subDx[i], this.subDy[i]);
					}
				}
				break;
			case 12:
				if (this.posX + this.subOffX[i] < this.screenWidth && this.posX + subOffX[i] > 0 && this.posY + this.subOffY[i] < this.screenHeight && this.posY + subOffY[i] > 0) {
					if (this.tick % 30 == 1) {
						// Ticks 1, 2 and 3 of each 30 fire a short burst; x shrinks toward zero by
						// 3, 2 and 3 and y is halved rounding away from zero, so an aim of (-6,
						// -5) gives (-3, -3), then (-4, -3), then (-3, -3).
						this.spawnBullet((byte) 1, (short) (this.posX + this.subOffX[i]), (short) (this.posY + this.subOffY[i]), (byte) (this.subDx[i] - ((this.subDx[i] < 0) ? -3 : 3)), (byte) (this.subDy[i] / 2 + this.subDy[i] % 2));
					} else if (this.tick % 30 == 2) {
						this.spawnBullet((byte) 1, (short) (this.posX + this.subOffX[i]), (short) (this.posY + this.subOffY[i]), (byte) (this.subDx[i] - ((this.subDx[i] < 0) ? -2 : 2)), (byte) (this.subDy[i] / 2 + this.subDy[i] % 2));
					} else if (this.tick % 30 == 3) {
						this.spawnBullet((byte) 1, (short) (this.posX + this.subOffX[i]), (short) (this.posY + this.subOffY[i]), (byte) (this.subDx[i] - ((this.subDx[i] < 0) ? -3 : 3)), (byte) (this.subDy[i] / 2 + this.subDy[i] % 2));
					}
				}
				break;
			}
		}
		// Arms aim like the other parts but may show only up or down frames when the target is to
		// their right.
		for (int i = 0; i < this.armCount; i++) {
			int tdx = this.targetX - (this.posX + armOffX[i]);
			int tdy = this.targetY - (this.posY + armOffY[i]);
			this.armFrame[i] = this.directionOf(tdx, tdy);
			//target to the right: only up or down
			if (tdx > 0) {
				// Frames 0 and 4 are the up and down pictures in the order directionOf uses.
				if (tdy < 0) {
					this.armFrame[i] = 0;
				} else {
					this.armFrame[i] = 4;
				}
			}
			if (this.targetX == this.posX + this.armOffX[i]) {
				this.armDx[i] = 0;
				this.armDy[i] = (byte) ((this.targetY < this.posY + this.armOffY[i]) ? -GRID_SIZE : GRID_SIZE);
			} else if (this.targetY == this.posY + this.armOffY[i]) {
				this.armDx[i] = (byte) ((this.targetX < this.posX + this.armOffX[i]) ? -GRID_SIZE : GRID_SIZE);
				this.armDy[i] = 0;
			} else {
				//scale the offset to length 8 with an integer square root
				int dist = this.isqrt((this.targetX - (this.posX + this.armOffX[i])) * (this.targetX - (this.posX + this.armOffX[i])) + (this.targetY - (this.posY + this.armOffY[i])) * (this.targetY - (this.posY + this.armOffY[i])));
				this.armDx[i] = (byte) ((this.targetX - (this.posX + this.armOffX[i])) * GRID_SIZE / dist);
				this.armDy[i] = (byte) ((this.targetY - (this.posY + this.armOffY[i])) * GRID_SIZE / dist);
			}
			switch (this.type) {
			case 12:
				//two parallel bullets, offset sideways from the aim line
				if (this.posX + this.armOffX[i] < this.screenWidth && this.posX + armOffX[i] > 0 && this.posY + this.armOffY[i] < this.screenHeight && this.posY + armOffY[i] > 0) {
					// Arms fire only at targets to their left, on ticks 6, 9 and 12 of each 30;
					// the two bullets sit half a perpendicular vector either side, so an aim of
					// (-8, 0) places them 4 pixels below and above the arm.
					if (this.targetX < this.posX + this.armOffX[i]  && (this.tick % 30 == 6 || this.tick % 30 == 9 || this.tick % 30 == 12)) {
						this.spawnBullet((byte) 2, (short) (this.posX + this.armOffX[i] + this.armDy[i] / 2), (short) (this.posY + this.armOffY[i] - this.armDx[i] / 2), this.armDx[i], this.armDy[i]);
						this.spawnBullet((byte) 2, (short) (this.posX + this.armOffX[i] - this.armDy[i] / 2), (short) (this.posY + this.armOffY[i] + this.armDx[i] / 2), this.armDx[i], this.armDy[i]);
					}
				}
				break;
			}
		}
		for (int i = 0; i < this.wingCount; i++) {
			int tdx = this.targetX - (this.posX + wingOffX[i]);
			int tdy = this.targetY - (this.posY + wingOffY[i]);
			this.wingFrame[i] = this.directionOf(tdx, tdy);
			//target to the left: only up or down
			if (tdx < 0) {
				// Wings mirror the arms: a target to their left leaves only the up or down frame.
				if (tdy < 0) {
					this.wingFrame[i] = 0;
				} else {
					this.wingFrame[i] = 4;
				}
			}
			if (this.targetX == this.posX + this.wingOffX[i]) {
				this.wingDx[i] = 0;
				this.wingDy[i] = (byte) ((this.targetY < this.posY + this.wingOffY[i]) ? -GRID_SIZE : GRID_SIZE);
			} else if (this.targetY == this.posY + this.armOffY[i]) {
				this.wingDx[i] = (byte) ((this.targetX < this.posX + this.wingOffX[i]) ? -GRID_SIZE : GRID_SIZE);
				this.wingDy[i] = 0;
			} else {
				//scale the offset to length 8 with an integer square root
				int dist = this.isqrt((this.targetX - (this.posX + this.wingOffX[i])) * (this.targetX - (this.posX + this.wingOffX[i])) + (this.targetY - (this.posY + this.wingOffY[i])) * (this.targetY - (this.posY + this.wingOffY[i])));
				this.wingDx[i] = (byte) ((this.targetX - (this.posX + this.wingOffX[i])) * GRID_SIZE / dist);
				this.wingDy[i] = (byte) ((this.targetY - (this.posY + this.wingOffY[i])) * GRID_SIZE / dist);
			}
			switch (this.type) {
			case 12:
				//two parallel bullets, offset sideways from the aim line
				if (this.posX + this.wingOffX[i] < this.screenWidth && this.posX + wingOffX[i] > 0 && this.posY + this.wingOffY[i] < this.screenHeight && this.posY + wingOffY[i] > 0) {
					// Wings fire only at targets to their right, on ticks 15, 18 and 21 of each
					// 30, in the same parallel pair as the arms.
					if (this.targetX > this.posX + this.wingOffX[i]  && (this.tick % 30 == 15 || this.tick % 30 == 18 || this.tick % 30 == 21)) {
						this.spawnBullet((byte) 2, (short) (this.posX + this.wingOffX[i] + this.wingDy[i] / 2), (short) (this.posY + this.wingOffY[i] - this.wingDx[i] / 2), this.wingDx[i], this.wingDy[i]);
						this.spawnBullet((byte) 2, (short) (this.posX + this.wingOffX[i] - this.wingDy[i] / 2), (short) (this.posY + this.wingOffY[i] + this.wingDx[i] / 2), this.wingDx[i], this.wingDy[i]);
					}
				}
				break;
			}
		}
	}
	/**
	 * Returns 0 to 7 clockwise from up with y growing downward: when one axis is over 2.414 times
	 * the other, about the tangent of 67.5 degrees, the pure direction wins, otherwise the
	 * diagonal.
	 */
	private byte directionOf(int x, int y) {
		//eight directions clockwise from up (0), y axis down, ratios scaled by 1000
		if (x == 0) {
			// A zero x gives 0 for any y that is not positive, including the zero vector.
			return (byte) ((y > 0) ? 4 : 0);
		} else if (y == 0) {
			return (byte) ((x > 0) ? 2 : 6);
		} else {
			if (x > 0 && y < 0) { //right up
				// For (10, -3) the ratio is 10000 / 3 = 3333, above 2414, so it is right; for (5,
				// -5) both ratios are 1000 and it falls to the diagonal 1.
				if (-x * 1000 / y > 2414) { //tangent 67.5
					return (byte) 2;
				} else if (-y * 1000 / x > 2414) {
					return (byte) 0;
				} else {
					return (byte) 1;
				}
			} else if (x > 0 && y > 0) { //right down
				if (x * 1000 / y > 2414) { //tangent 67.5
					return (byte) 2;
				} else if (y * 1000 / x > 2414) {
					return (byte) 4;
				} else {
					return (byte) 3;
				}
			} else 	if (x < 0 && y < 0) { //left up
				// Both values are negative here, so the ratios come out positive without negation.
				if (x * 1000 / y > 2414) { //tangent 67.5
					return (byte) 6;
				} else if (y * 1000 / x > 2414) {
					return (byte) 0;
				} else {
					return (byte) 7;
				}
			} else 	if (x < 0 && y > 0) { //left down
				if (-x * 1000 / y > 2414) { //tangent 67.5
					return (byte) 6;
				} else if (-y * 1000 / x > 2414) {
					return (byte) 4;
				} else {
					return (byte) 5;
				}
			}
		}
		return 0;
	}
	/**
	 * Draws one rectangle of an image by clipping to the destination and drawing the whole image
	 * shifted back by the source offset: source (20, 10) at destination (50, 60) draws the image
	 * at (30, 50).
	 */
	private void drawImagePart(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y) {
		//clip to the part and draw the whole image shifted by the source offset
		if (this.layout == 0) {
			// Layout 0 scrolls horizontally, so only the x axis takes the camera offset; other
			// layouts use only the y axis.
			g.setClip(x - cameraX, y, w, h);
			g.drawImage(img, x - cameraX - sx, y - sy, Graphics.LEFT | Graphics.TOP);
		} else {
			g.setClip(x, y - cameraY, w, h);
			g.drawImage(img, x - sx, y - cameraY - sy, Graphics.LEFT | Graphics.TOP);
		}
		// The clip goes back to the whole screen so later drawing is not cut to this rectangle.
		g.setClip(0,0, this.screenWidth, this.screenHeight);
	}
	
	/**
	 * Returns a value from min to max inclusive: for 4 to 15 the remainder mod 12 gives 0 to 11,
	 * shifted to 4 to 15.
	 */
	private byte randomRange(int min, int max) {
		//inclusive range
		byte out = (byte) ((Math.abs(this.random.nextInt()) % (1 + max - min)) + min); 
		// The result is a byte, so ranges must lie within -128 to 127, which every caller here
		// keeps.
		return out;
	}
	//integer square root, bit by bit
	private static int isqrt(int x) 
    { 
        // Returns the floor of the square root of a non-negative int, for example 50 for 2500 and
        // 4 for 24.
        int res = 0; 
        // "bit" starts at the highest power of four of an int
        int bit = 1 << 30; 
        // Each pass decides one bit of the root, from the highest down, keeping x as the remainder
        // left to cover.
        while (bit != 0) { 
            if (x >= res + bit) { 
                x -= res + bit; 
                // When the candidate fits, its cost is taken from the remainder and the bit is
                // added to the result, which is halved to line up with the next smaller bit.
                res = (res >> 1) + bit; 
            } 
            else
                res >>= 1; 
            // The test value moves down two places because each bit of the root covers two bits of
            // the square.
            bit >>= 2; 
        } 
        return res; 
    } 
}
