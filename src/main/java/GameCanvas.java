/*
 * Drives a full-screen MIDP game and, through its second constructor, a timed splash screen that
 * unpacks an embedded payload before the game starts. In game mode a worker thread runs run().
 * Each frame it calls updateState, which applies the transition requested in nextState by freeing
 * and loading the assets of the states involved. It then repaints synchronously and waits for
 * paint to clear the drawing flag. paint draws by state and, during play, also advances the game
 * world, so key handlers only record input in keysHeld or request a state through prevState and
 * nextState. Settings, the saved level, the custom hero drawing and the high-score table each live
 * as record 1 of their own record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas. Extends FullCanvas to get full lcd access.
 */


public class GameCanvas extends FullCanvas implements Runnable
{
    //COMMANDS
    private Command okCommand;
    /**
     * commandAction tells the commands apart by reference, and fireSoftKey passes them in
     * directly, so their labels and priorities do not affect the routing.
     */
    private Command backCommand;
    private Command menuCommand;
    private Command skipCommand;
    private Command yesCommand;
    private Command noCommand;
    
    //MODULES
    private MainMid mainMid;
    /**
     * The splash instance built by the two-argument constructor never creates a SoundPlayer, so
     * this stays null there; showNotify checks for that before sending a sound cue.
     */
    private  SoundPlayer sound;
    /**
     * Size of the logical layout area for the current state, set by setScreenSize whenever a
     * transition begins. paint centres or right-aligns this area inside the canvas, and
     * drawImageClip resets the clip back to it.
     */
    private short screenWidth, screenHeight;
    private  Font font;
    /**
     * textWidth is scratch space that drawHelp, drawStory and drawSoftKeys each recompute before
     * use; fontHeight is read once in the constructor and sets the text line pitch of fontHeight +
     * 4.
     */
    private short textWidth , fontHeight;
    /**
     * Holds whichever store writeRecord, readRecord or recordExists opened last; each helper opens
     * and closes its own store, so nothing depends on this value between calls.
     */
    private RecordStore recordStore;
    /**
     * Fetched again from the frame's Graphics on every intro-animation frame, because drawPixels
     * must go through the DirectGraphics wrapper of the context being painted.
     */
    private  DirectGraphics directGraphics;
    
    
    
    //GAME STATES
    public static final byte STATE_LOGO = 0;
    /**
     * STATE_HELP is the scrolling help text, STATE_STORY the intro story or the ending, and
     * STATE_GAME_OVER the retry prompt. STATE_LOADING shows the loading bar.
     */
    public static final byte STATE_MENU = 1;
    public static final byte STATE_PAUSE = 2;
    public static final byte STATE_HELP = 3;
    public static final byte STATE_OPTIONS = 4;
    public static final byte STATE_HIGHSCORE = 5;
    public static final byte STATE_HERO_SELECT = 6;
    public static final byte STATE_HERO_EDITOR = 7;
    public static final byte STATE_NAME_ENTRY = 8;
    public static final byte STATE_STORY = 9;
    public static final byte STATE_LEVEL_INTRO = 10;
    public static final byte STATE_PLAY = 11;
    public static final byte STATE_GAME_OVER = 12;
    public static final byte STATE_LOADING = 13;
    
    //SOFT KEYS
    private static final byte NO_KEY = 0;
    /**
     * These are the negative codes keyPressed receives for the navigation keys, fire and the two
     * soft keys. Numeric keys arrive as their character codes, '0' to '9'.
     */
    private static final byte KEY_UP = -1;
    private static final byte KEY_DOWN = -2;
    private static final byte KEY_LEFT = -3;
    private static final byte KEY_RIGHT = -4;
    private static final byte KEY_FIRE = -5;
    private static final byte KEY_SOFT_LEFT = -6;
    private static final byte KEY_SOFT_RIGHT = -7;

    //KEY STATES
    private volatile boolean running;
    /**
     * Apart from updateState (and loadAssets, which switches to STATE_LOADING while loading), code
     * only writes nextState and prevState. A requested transition therefore takes effect at the
     * start of the next game-thread frame. prevState records where Back, or the return from
     * options and the editor, should go.
     */
    private byte state, prevState, nextState;

    //GLOBAL COUNTERS
    private int frameCounter;

    //GAME MODULES
    private SceneListener world;
    /**
     * The stage draws the scrolling level background and foreground and feeds spawns and events to
     * the world each frame; stage.init prepares it for the current level.
     */
    private Stage stage;

    //GAME SETTINGS
    private byte gameSpeed;
    /**
     * When true, the hero-select screen lets the cursor reach index 4, the custom hero whose look
     * comes from the editor drawing.
     */
    private boolean hardMode = false;
    /**
     * Bit set of held inputs: 1 up, 2 down, 4 left, 8 right, 0x10 fire. A press of one direction
     * clears the opposite bit, so up and down are never both set. Several transitions zero it so
     * that a key held across a state change does not carry over.
     */
    private byte keysHeld;
    
    //GAME DATA
    private byte level;
    /**
     * score is handed to world.init when a level loads and read back with world.getScore at each
     * transition that saves, so between those points the live value is inside the world.
     */
    private int score;
    /**
     * heroType is an index from 0 to 4 into the /game/hero/<n> resource folders, and 4 also means
     * the hero drawn in the editor, whose pixels come from mineGrid.
     */
    private byte heroType;
    /**
     * Each slot holds a letter index from 0 to 25 or -1 for blank; name entry resets all five to
     * -1, and drawWord and drawLetter skip any value outside 0 to 25.
     */
    private byte[] nameLetters;
    
    //IMAGES AND SPRITES
    private Image logoImage,sloganImage,bboxImage,gameLogoImage;
    /**
     * titleImages[0] is the full title screen and titleImages[1] the blinking prompt under it,
     * both drawn by drawTitle after frame 40.
     */
    private Image[] titleImages;
    /**
     * boxWidth, boxHeight, boxX and boxY are shared scratch layout values that most draw methods
     * overwrite. The intro animation relies on the values loadAssets(STATE_LOGO) stores here,
     * which hold because nothing else writes them while the logo state lasts.
     */
    private int boxWidth;
    private int boxHeight;
    private int boxX;
    private int boxY;
    /**
     * Horizontal wave amplitude in pixels for the logo rows; it starts at 45 and drops by 3 each
     * animation frame, so the wave flattens and then reverses.
     */
    private int logoOffset;
    /**
     * Alpha given to every logo pixel each frame through tintPixels; only its low 8 bits are used.
     */
    private int logoWave;
    /**
     * Width of the centred strip of each logo row that is drawn; it starts at 6 and grows by 8 per
     * frame until it reaches the logo width.
     */
    private int logoWidthReveal;
    /**
     * ARGB pixels of the game logo, captured once in loadAssets(STATE_LOGO) and re-tinted in place
     * each intro frame.
     */
    private int[] logoPixels;
    /**
     * Indexes 0 to 100 cover one full period: index 25 holds the peak of 100000 and index 75 the
     * trough. The intro uses the row number of the logo as the index.
     */
    private int[] sineTable;

    /**
     * Set from recordExists("save") whenever the main menu is entered, and used by the Continue
     * entry to choose between loading the save and starting fresh.
     */
    private boolean hasSave;
    /**
     * menuIndex is the selected entry in the main and pause menus. cursor is reused by each screen
     * for its own selection: hero index, option row, name slot, story page, or the game-over
     * default.
     */
    private byte menuIndex , cursor;
    /**
     * scrollOffset is the first hero icon shown in the four-icon column on hero select.
     * letterIndex is the highlighted letter, from 0 to 25, on name entry. scrollSpeed is the help
     * text's scroll step in pixels per frame.
     */
    private byte scrollOffset, letterIndex ,scrollSpeed;
    /**
     * menuSettings holds [0] sound (1 on, 0 off), [1] game speed from 1 to 5, and [2] hard mode (1
     * on). The options screen edits these copies, and they are applied only when OK is pressed.
     */
    private byte[] menuSettings = new byte[3];

    /**
     * Help lines are drawn one per text line and scrolled as a block by drawHelp; the last seven
     * lines make up the credits section.
     */
    private static final String[] helpText =
    {
        "      游戏介绍  ", "      这是一款飞行", "射击游戏。      ", "                ",
        "      操作方法  ", "      使用方向键和", "数字键2、4、6、8", "控制战机的移动，",
        "9键使用炸弹。", "      当屏幕左上的", "蓄力槽充满后，可", "按数字键7使用蓄", "力攻击。        ",
        "      驾驶泰坦战机", "时，可用5键或确", "认键使用激光军刀", "攻击。          ",
        "      在战机改造菜", "单中，您可以自己", "绘制战机的外形并", "在游戏中使用。按",
        "下0键后移动中直", "接画线，再次按下", "0键则恢复画点。 ", "                ",
        "      公司介绍  ",
        "示例游戏        ",
        "工作室          ",
        "客服电话：      ",
        "000-00000000    ",
        "E-MAIL：        ",
        "svc@corp.example",
        "      项目小组  ",
        "策划：张三      ",
        "美术：李四      ",
        "程序：赵六      "
    };
    
    //HIGH SCORE DATA
    private int[] highScores = new int[8];
    /**
     * The level stored with each entry is the level value at the moment saveHighScore ran; -1
     * marks an empty row.
     */
    private byte[] highScoreTypes = new byte[8];
    /**
     * Eight rows of five letter indices, in the same order as highScores; -1 letters draw as
     * blanks.
     */
    private byte[][] highScoreNames = new byte[8][5];

    //MINE BOARD
    private int[][] mineGrid;
    /**
     * cursorX and cursorY are the editor cursor in layout pixels, and moveStep is its speed per
     * frame. colorIndex is the chosen palette index from 0 to 31. When painting is set, fire paints
     * with that colour; otherwise it clears the cell.
     */
    private short cursorX, cursorY;
    /**
     * Cursor step in pixels per frame: 5 away from the drawing grids and 2 over them, so that each
     * step moves exactly one 2-pixel cell. colorIndex is drawn as a highlight box on the palette.
     */
    private byte moveStepX, moveStepY ,colorIndex;
    private boolean painting;
    /**
     * hitCell is the last hitTest result for the cursor. lineMode, toggled with the 0 key, paints
     * on every frame instead of once per fire press.
     */
    private int hitCell;
    /**
     * While true, updateCursor paints or clears the cell under the cursor every frame without a
     * fire press, so moving draws a line.
     */
    private boolean lineMode;

    //TEXT DATA
    private String[][] storyText;

    //SPRITE IMAGES
    private Image backgroundImage, optionImage, tileImage;
    /**
     * heroChargeImage is only loaded for hero 3 but is passed to every Hero and to world.init.
     */
    private Image heroImage,heroChargeImage;
    /**
     * Image groups are indexed by resource file number under their folders; each is loaded for the
     * states that draw it and set to null when those states are left.
     */
    private Image[] wordImages,arrowImages,selectImages,rebuildImages,unusedImages,unusedImages2,statusImages,gameWordImages;
    private Image[] blastImages;
    /**
     * One slot per enemy id. Each level fills only its own id range in loadEnemies, and
     * freeEnemies clears the same range.
     */
    private Image[] enemyImages = new Image[16];
    private Image itemImage, endImage;
    private Image bulletImage, bossImage, loadImage ,heroSmallImage;
    private Image[] numImages,letterImages,stageImages;

    //SPRITE ANIMATION DATA
    private byte[][] heroActs;
    /**
     * Animation tables for the playing hero on the current stage type, loaded by loadHeroSprites;
     * the act, frm and cmu files are parsed by AnimationLoader.
     */
    private short[][][] heroFrames;
    private short[][] heroCmuData;
    /**
     * enemyActs, enemyFrames and enemyCmu are sized to the same 16 enemy ids as enemyImages.
     */
    private byte[][][] enemyActs = new byte[16][][];
    private short[][][][] enemyFrames = new short[16][][][];
    private short[][][] enemyCmu = new short[16][][];
    private byte[][] bossActs;
    private short[][][] bossFrames;
    private short[][] bossCmu;
    /**
     * Per-boss box tables: read from the boss act file for levels 0 and 1, built inline for levels
     * 2 to 4.
     */
    private byte[][][] bossBoxes;
    
    //LOADING VARIABLES
    private long frameTime;
    /**
     * Handshake between the game thread and paint. The thread sets it before repainting and sleeps
     * in 1 ms steps until paint clears it at the end, so updateState never runs while a frame is
     * being drawn.
     */
    private boolean drawing;
    /**
     * Progress shown by drawLoadProgress as a bar 160 * loadStep / loadTotal pixels wide; both
     * start at 1 so the bar is full before any load has begun.
     */
    private int loadStep = 1, loadTotal = 1;

    //ENTITY MANAGEMENT
    private byte shotCount = 35;
    /**
     * Pool of shotCount shot objects shared by every hero created on the same screen. A shot is
     * live while isActive is true, and deactivate returns its slot to the pool.
     */
    private Enemy[] shotObjects;
    private byte bulletCount = 8;
    /**
     * Pool of bulletCount line-shaped bullets, shared like shotObjects; getLine gives each
     * bullet's two end points.
     */
    private Bullet2[] bulletObjects;

    //HERO SPRITES
    private Hero[] heroSprites;
    /**
     * Per-hero resources for the hero-select preview, or for the single ending hero: one image and
     * one act, frm and cmu table per Hero in heroSprites.
     */
    private Image[] heroSpriteImages;
    private byte[][][] heroSpriteActs;
    private short[][][][] heroSpriteFrames;
    private short[][][] heroSpriteCmu;
    /**
     * Shared by every nextFrame call, so two blinking elements drawn in one frame step the same
     * counter.
     */
    private byte spinCounter = 0;
    /**
     * Last track number chosen by sendSound; -1 until a cue is set, and replayed as-is for a story
     * screen not entered from name entry or play.
     */
    private int soundCue = -1;

    /**
     * Static so resetEffect can restart the effect without an instance; values below 6 are frames
     * of the drop animation still to show, and 6 means idle.
     */
    private static int lifeFrame = 6;
    /**
     * Counts how many decodedStrings entries the splash paint has already converted, one per
     * painted frame.
     */
    private int decodeCount = 0;
    /**
     * Filled by initPayload with 20 decimal strings read from the payload, converted in place by
     * decodeString during the splash, and later hashed by the checkKeyA methods.
     */
    private static String[] decodedStrings = new String[20];
    /**
     * Frame period of the splash loop in milliseconds; elapsedTime grows by this amount per shown
     * frame.
     */
    private int frameMillis;
    /**
     * With 64 ms frames, 2048 ms of shown time is exactly 32 splash frames.
     */
    private long splashDuration;
    /**
     * Static splash clock that only advances while the splash is shown; it ends at exactly
     * splashDuration because it grows in whole frames of 64 ms, so 2048 after a full splash. The
     * checkKeyA methods subtract it.
     */
    private static long elapsedTime;
    /**
     * The MIDlet passed to the splash constructor; currentDisplayable, initPayload and closeMidlet
     * reach the display and the MainMid entry points through it.
     */
    private static MIDlet midletRef;
    /**
     * Built from the unpacked payload and drawn centred during the splash; paint draws nothing
     * extra if it is null.
     */
    private Image splashImage;
    /**
     * Format tag that unpack requires as the first byte of a packed buffer.
     */
    private byte magicByte = 2;

    /**
     * RC4 permutation, initialised by rc4Init and stepped by rc4Crypt; rc4I and rc4J keep the
     * stream position so a stream can be continued across calls.
     */
    private final byte[] rc4State = new byte[256];

    private int rc4I;
    private int rc4J;

    /**
     * Five 32-bit SHA-1 chaining words, set by sha1Init and updated by sha1Block after each
     * 64-byte block.
     */
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    /**
     * Message length in bits that has already been hashed in whole blocks; sha1Final adds the bits
     * still buffered.
     */
    private long hashBits;
    /**
     * Number of bytes waiting in hashBuffer, from 0 to 63, for the next 64-byte block.
     */
    private int hashBytes;
    /**
     * Partial-block buffer. sha1Final sets it and hashWords to null, so sha1Init must run again
     * before the next hash.
     */
    private byte[] hashBuffer;
    /**
     * The 80-word message schedule, reused for every block.
     */
    private int[] hashWords;

    /**
     * Static start stage: 0 during the splash, 1 once the splash loop ends, and 2 after the next
     * hideNotify. systemTime, resourceStream and currentDisplayable return real values only from 1
     * on.
     */
    private static int startedFlag = 0;

    /**
     * checkKeyA0, checkKeyA1 and checkKeyA2 compare against checkWord9, checkWord12 and
     * checkWord10; an int word is widened to long for the comparison because elapsedTime is a
     * long.
     */
    private static int checkWord0 = -1757983097;
    private static long checkWord1 = -1757983097;
    private static int checkWord2 = 1319798952;
    private static long checkWord3 = -1923111440;
    private static int checkWord4 = 162494330;
    private static long checkWord5 = -598366446;
    private static int checkWord6 = -598366446;
    private static long checkWord7 = -956485776;
    private static int checkWord8 = 815846602;
    private static long checkWord9 = -1477866064;
    private static int checkWord10 = 408513641;
    private static long checkWord11 = -126577053;
    private static int checkWord12 = -1757983097;
    private static long checkWord13 = 2041162680;
    private static int checkWord14 = 3172577;
    private static long checkWord15 = 19526;
    private static int checkWord16 = -745015639;
    private static long checkWord17 = -1757983097;
    private static int checkWord18 = -1484669029;
    private static long checkWord19 = -118880052;

    /**
     * Packed buffer in the format unpack reads. initPayload replaces it with the unpacked bytes
     * and then drops the reference.
     */
    private static byte[] payload;


    /**
     * Gives the wall clock only after the splash has finished; before that every caller sees 0.
     */
    public static long systemTime() {
        if (startedFlag >= 1) {
            return System.currentTimeMillis();
        }
        return 0;
    }

   
    static {
        // Builds the packed payload byte by byte into a 1083-byte array, which unpack then
        // verifies and decrypts at splash start.
        byte[] bs = new byte[1083];
        bs[0] = 2;
        bs[1] = 7;
        bs[2] = -111;
        bs[3] = 14;
        bs[4] = -11;
        bs[5] = 73;
        bs[6] = 16;
        bs[7] = 85;
        bs[8] = -80;
        bs[9] = -73;
        bs[10] = 48;
        bs[11] = -35;
        bs[12] = -100;
        bs[13] = 61;
        bs[14] = 38;
        bs[15] = 22;
        bs[16] = 72;
        bs[17] = -115;
        bs[18] = -37;
        bs[19] = 24;
        bs[20] = -60;
        bs[21] = -1;
        bs[22] = 13;
        bs[23] = 106;
        bs[24] = 77;
        bs[25] = -14;
        bs[26] = -63;
        bs[27] = 12;
        bs[28] = -105;
        bs[29] = -101;
        bs[30] = -12;
        bs[31] = -41;
        bs[32] = -20;
        bs[33] = -74;
        bs[34] = 108;
        bs[35] = 41;
        bs[36] = -123;
        bs[37] = 77;
        bs[38] = 0;
        bs[39] = -121;
        bs[40] = -110;
        bs[41] = 23;
        bs[42] = -39;
        bs[43] = 58;
        bs[44] = 107;
        bs[45] = 40;
        bs[46] = -60;
        bs[47] = 16;
        bs[48] = 25;
        bs[49] = 32;
        bs[50] = -110;
        bs[51] = -13;
        bs[52] = 11;
        bs[53] = 5;
        bs[54] = 71;
        bs[55] = 102;
        bs[56] = 49;
        bs[57] = -9;
        bs[58] = 29;
        bs[59] = -50;
        bs[60] = 50;
        bs[61] = -24;
        bs[62] = -128;
        bs[63] = 85;
        bs[64] = 72;
        bs[65] = 7;
        bs[66] = -30;
        bs[67] = 48;
        bs[68] = 124;
        bs[69] = -70;
        bs[70] = -117;
        bs[71] = 14;
        bs[72] = -64;
        bs[73] = 5;
        bs[74] = -117;
        bs[75] = -123;
        bs[76] = 41;
        bs[77] = -33;
        bs[78] = -18;
        bs[79] = 110;
        bs[80] = -36;
        bs[81] = -108;
        bs[82] = -42;
        bs[83] = 75;
        bs[84] = 6;
        bs[85] = 105;
        bs[86] = 1;
        bs[87] = -115;
        bs[88] = -65;
        bs[89] = -64;
        bs[90] = -51;
        bs[91] = 80;
        bs[92] = -116;
        bs[93] = 6;
        bs[94] = 40;
        bs[95] = -120;
        bs[96] = -65;
        bs[97] = -48;
        bs[98] = 40;
        bs[99] = 62;
        bs[100] = -97;
        bs[101] = 91;
        bs[102] = 89;
        bs[103] = 34;
        bs[104] = 100;
        bs[105] = 79;
        bs[106] = -74;
        bs[107] = 31;
        bs[108] = -98;
        bs[109] = -102;
        bs[110] = -78;
        bs[111] = 125;
        bs[112] = -74;
        bs[113] = 56;
        bs[114] = -50;
        bs[115] = 119;
        bs[116] = -106;
        bs[117] = -16;
        bs[118] = -96;
        bs[119] = -54;
        bs[120] = 125;
        bs[121] = -2;
        bs[122] = -33;
        bs[123] = -107;
        bs[124] = -3;
        bs[125] = 62;
        bs[126] = 8;
        bs[127] = 52;
        bs[128] = 68;
        bs[129] = 7;
        bs[130] = 57;
        bs[131] = -84;
        bs[132] = -88;
        bs[133] = 27;
        bs[134] = -112;
        bs[135] = 39;
        bs[136] = -7;
        bs[137] = 1;
        bs[138] = -35;
        bs[139] = 47;
        bs[140] = 79;
        bs[141] = -124;
        bs[142] = 28;
        bs[143] = -87;
        bs[144] = -9;
        bs[145] = -73;
        bs[146] = 46;
        bs[147] = 123;
        bs[148] = -109;
        bs[149] = 74;
        bs[150] = -108;
        bs[151] = 59;
        bs[152] = -7;
        bs[153] = 26;
        bs[154] = -109;
        bs[155] = -75;
        bs[156] = -110;
        bs[157] = -102;
        bs[158] = -85;
        bs[159] = -85;
        bs[160] = 38;
        bs[161] = 39;
        bs[162] = -37;
        bs[163] = 6;
        bs[164] = -121;
        bs[165] = -102;
        bs[166] = -73;
        bs[167] = -96;
        bs[168] = -89;
        bs[169] = -17;
        bs[170] = 67;
        bs[171] = -81;
        bs[172] = -59;
        bs[173] = 8;
        bs[174] = 30;
        bs[175] = -9;
        bs[176] = -38;
        bs[177] = 120;
        bs[178] = -26;
        bs[179] = 120;
        bs[180] = -15;
        bs[181] = -119;
        bs[182] = -38;
        bs[183] = -111;
        bs[184] = -104;
        bs[185] = -49;
        bs[186] = 103;
        bs[187] = -96;
        bs[188] = 74;
        bs[189] = 33;
        bs[190] = -127;
        bs[191] = -90;
        bs[192] = 84;
        bs[193] = 79;
        bs[194] = 43;
        bs[195] = 68;
        bs[196] = -16;
        bs[197] = 108;
        bs[198] = 13;
        bs[199] = 124;
        bs[200] = 60;
        bs[201] = -82;
        bs[202] = -98;
        bs[203] = 69;
        bs[204] = 63;
        bs[205] = 94;
        bs[206] = -20;
        bs[207] = -120;
        bs[208] = -91;
        bs[209] = 87;
        bs[210] = 45;
        bs[211] = -4;
        bs[212] = -42;
        bs[213] = 93;
        bs[214] = 86;
        bs[215] = -44;
        bs[216] = -124;
        bs[217] = -20;
        bs[218] = 115;
        bs[219] = 110;
        bs[220] = -41;
        bs[221] = -27;
        bs[222] = -53;
        bs[223] = 25;
        bs[224] = 111;
        bs[225] = 15;
        bs[226] = 54;
        bs[227] = -42;
        bs[228] = 9;
        bs[229] = -65;
        bs[230] = 44;
        bs[231] = -28;
        bs[232] = -71;
        bs[233] = -22;
        bs[234] = -123;
        bs[235] = -12;
        bs[236] = -73;
        bs[237] = 105;
        bs[238] = -43;
        bs[239] = -66;
        bs[240] = -63;
        bs[241] = 31;
        bs[242] = -67;
        bs[243] = -71;
        bs[244] = 87;
        bs[245] = 7;
        bs[246] = 80;
        bs[247] = -46;
        bs[248] = -121;
        bs[249] = -62;
        bs[250] = -68;
        bs[251] = -43;
        bs[252] = -28;
        bs[253] = 47;
        bs[254] = -89;
        bs[255] = -95;
        bs[256] = -86;
        bs[257] = -13;
        bs[258] = 125;
        bs[259] = 113;
        bs[260] = -78;
        bs[261] = 54;
        bs[262] = -128;
        bs[263] = -93;
        bs[264] = -23;
        bs[265] = -105;
        bs[266] = 55;
        bs[267] = 52;
        bs[268] = -14;
        bs[269] = 50;
        bs[270] = -30;
        bs[271] = -101;
        bs[272] = -93;
        bs[273] = -5;
        bs[274] = -55;
        bs[275] = -85;
        bs[276] = 62;
        bs[277] = 25;
        bs[278] = 96;
        bs[279] = 119;
        bs[280] = 96;
        bs[281] = -89;
        bs[282] = -2;
        bs[283] = 99;
        bs[284] = -97;
        bs[285] = -24;
        bs[286] = 81;
        bs[287] = 108;
        bs[288] = -81;
        bs[289] = 99;
        bs[290] = -8;
        bs[291] = -44;
        bs[292] = 12;
        bs[293] = 101;
        bs[294] = 72;
        bs[295] = 80;
        bs[296] = -45;
        bs[297] = 9;
        bs[298] = 7;
        bs[299] = -83;
        bs[300] = -71;
        bs[301] = 0;
        bs[302] = -70;
        bs[303] = 109;
        bs[304] = 102;
        bs[305] = -128;
        bs[306] = 29;
        bs[307] = 29;
        bs[308] = 94;
        bs[309] = -44;
        bs[310] = 101;
        bs[311] = -63;
        bs[312] = 50;
        bs[313] = -82;
        bs[314] = -16;
        bs[315] = 110;
        bs[316] = 11;
        bs[317] = 103;
        bs[318] = -9;
        bs[319] = -114;
        bs[320] = -22;
        bs[321] = -35;
        bs[322] = -29;
        bs[323] = -65;
        bs[324] = 115;
        bs[325] = -89;
        bs[326] = -52;
        bs[327] = 117;
        bs[328] = 117;
        bs[329] = 107;
        bs[330] = 72;
        bs[331] = 19;
        bs[332] = 28;
        bs[333] = 104;
        bs[334] = -39;
        bs[335] = 50;
        bs[336] = 63;
        bs[337] = -115;
        bs[338] = 15;
        bs[339] = 42;
        bs[340] = 121;
        bs[341] = 43;
        bs[342] = -29;
        bs[343] = -4;
        bs[344] = -9;
        bs[345] = 8;
        bs[346] = 23;
        bs[347] = -67;
        bs[348] = -116;
        bs[349] = 40;
        bs[350] = -61;
        bs[351] = 24;
        bs[352] = 37;
        bs[353] = -103;
        bs[354] = -54;
        bs[355] = -45;
        bs[356] = 90;
        bs[357] = -76;
        bs[358] = -58;
        bs[359] = -15;
        bs[360] = -29;
        bs[361] = 51;
        bs[362] = -79;
        bs[363] = -34;
        bs[364] = 122;
        bs[365] = 18;
        bs[366] = -96;
        bs[367] = -87;
        bs[368] = 106;
        bs[369] = -29;
        bs[370] = -5;
        bs[371] = 64;
        bs[372] = 18;
        bs[373] = -110;
        bs[374] = -12;
        bs[375] = -114;
        bs[376] = 100;
        bs[377] = 93;
        bs[378] = -28;
        bs[379] = 43;
        bs[380] = 116;
        bs[381] = 58;
        bs[382] = -112;
        bs[383] = 42;
        bs[384] = 41;
        bs[385] = 124;
        bs[386] = 104;
        bs[387] = -114;
        bs[388] = -19;
        bs[389] = 70;
        bs[390] = 30;
        bs[391] = -65;
        bs[392] = 109;
        bs[393] = -4;
        bs[394] = -120;
        bs[395] = -17;
        bs[396] = 56;
        bs[397] = 1;
        bs[398] = 23;
        bs[399] = 107;
        bs[400] = -70;
        bs[401] = 127;
        bs[402] = 46;
        bs[403] = -22;
        bs[404] = 45;
        bs[405] = 119;
        bs[406] = -18;
        bs[407] = 50;
        bs[408] = -89;
        bs[409] = -125;
        bs[410] = 24;
        bs[411] = 19;
        bs[412] = -14;
        bs[413] = 52;
        bs[414] = 74;
        bs[415] = -84;
        bs[416] = 89;
        bs[417] = -68;
        bs[418] = -115;
        bs[419] = 12;
        bs[420] = 19;
        bs[421] = 44;
        bs[422] = -97;
        bs[423] = 44;
        bs[424] = 90;
        bs[425] = 75;
        bs[426] = -12;
        bs[427] = 44;
        bs[428] = 12;
        bs[429] = -17;
        bs[430] = 40;
        bs[431] = 64;
        bs[432] = -41;
        bs[433] = -123;
        bs[434] = 30;
        bs[435] = 79;
        bs[436] = 78;
        bs[437] = 77;
        bs[438] = -25;
        bs[439] = -34;
        bs[440] = -61;
        bs[441] = -28;
        bs[442] = -32;
        bs[443] = -69;
        bs[444] = -112;
        bs[445] = -124;
        bs[446] = 114;
        bs[447] = 107;
        bs[448] = -103;
        bs[449] = 125;
        bs[450] = 112;
        bs[451] = 91;
        bs[452] = -57;
        bs[453] = 60;
        bs[454] = -120;
        bs[455] = 13;
        bs[456] = 46;
        bs[457] = -98;
        bs[458] = -9;
        bs[459] = -11;
        bs[460] = 17;
        bs[461] = 70;
        bs[462] = -93;
        bs[463] = 78;
        bs[464] = 111;
        bs[465] = -52;
        bs[466] = 45;
        bs[467] = 108;
        bs[468] = 50;
        bs[469] = -120;
        bs[470] = -90;
        bs[471] = 41;
        bs[472] = -93;
        bs[473] = -88;
        bs[474] = 98;
        bs[475] = 47;
        bs[476] = 126;
        bs[477] = -17;
        bs[478] = -117;
        bs[479] = -68;
        bs[480] = 89;
        bs[481] = 80;
        bs[482] = -126;
        bs[483] = -123;
        bs[484] = -122;
        bs[485] = -4;
        bs[486] = -6;
        bs[487] = 122;
        bs[488] = -125;
        bs[489] = -73;
        bs[490] = -48;
        bs[491] = 20;
        bs[492] = -73;
        bs[493] = -48;
        bs[494] = -54;
        bs[495] = 0;
        bs[496] = -23;
        bs[497] = 36;
        bs[498] = -116;
        bs[499] = 126;
        bs[500] = -26;
        bs[501] = 118;
        bs[502] = 116;
        bs[503] = -59;
        bs[504] = -103;
        bs[505] = -45;
        bs[506] = -6;
        bs[507] = -98;
        bs[508] = 106;
        bs[509] = 98;
        bs[510] = -34;
        bs[511] = -50;
        bs[512] = -42;
        bs[513] = 43;
        bs[514] = -44;
        bs[515] = 8;
        bs[516] = -32;
        bs[517] = 49;
        bs[518] = -49;
        bs[519] = -33;
        bs[520] = 12;
        bs[521] = -92;
        bs[522] = -87;
        bs[523] = 62;
        bs[524] = 100;
        bs[525] = 0;
        bs[526] = -93;
        bs[527] = 46;
        bs[528] = -4;
        bs[529] = -91;
        bs[530] = 117;
        bs[531] = 8;
        bs[532] = 12;
        bs[533] = -84;
        bs[534] = -60;
        bs[535] = -79;
        bs[536] = 125;
        bs[537] = -2;
        bs[538] = -126;
        bs[539] = -63;
        bs[540] = -68;
        bs[541] = 57;
        bs[542] = 47;
        bs[543] = -27;
        bs[544] = -3;
        bs[545] = -51;
        bs[546] = 83;
        bs[547] = -109;
        bs[548] = -99;
        bs[549] = -38;
        bs[550] = 13;
        bs[551] = -27;
        bs[552] = -70;
        bs[553] = -50;
        bs[554] = 18;
        bs[555] = 115;
        bs[556] = -94;
        bs[557] = -40;
        bs[558] = -107;
        bs[559] = -99;
        bs[560] = -25;
        bs[561] = -123;
        bs[562] = 114;
        bs[563] = 19;
        bs[564] = 4;
        bs[565] = -113;
        bs[566] = -103;
        bs[567] = -10;
        bs[568] = 104;
        bs[569] = -50;
        bs[570] = 47;
        bs[571] = -120;
        bs[572] = -110;
        bs[573] = -15;
        bs[574] = -38;
        bs[575] = -4;
        bs[576] = 17;
        bs[577] = 92;
        bs[578] = 116;
        bs[579] = 48;
        bs[580] = 116;
        bs[581] = 74;
        bs[582] = -77;
        bs[583] = 4;
        bs[584] = -38;
        bs[585] = -85;
        bs[586] = 87;
        bs[587] = -119;
        bs[588] = 38;
        bs[589] = -113;
        bs[590] = -6;
        bs[591] = 39;
        bs[592] = 1;
        bs[593] = 119;
        bs[594] = 58;
        bs[595] = 110;
        bs[596] = 32;
        bs[597] = 126;
        bs[598] = -90;
        bs[599] = 87;
        bs[600] = 123;
        bs[601] = -86;
        bs[602] = 66;
        bs[603] = 112;
        bs[604] = -46;
        bs[605] = -91;
        bs[606] = 40;
        bs[607] = -55;
        bs[608] = -117;
        bs[609] = -33;
        bs[610] = 6;
        bs[611] = 2;
        bs[612] = -87;
        bs[613] = -3;
        bs[614] = -34;
        bs[615] = -36;
        bs[616] = 36;
        bs[617] = 115;
        bs[618] = 4;
        bs[619] = 49;
        bs[620] = 75;
        bs[621] = 120;
        bs[622] = -112;
        bs[623] = -87;
        bs[624] = -48;
        bs[625] = -74;
        bs[626] = -6;
        bs[627] = -35;
        bs[628] = 11;
        bs[629] = 77;
        bs[630] = -27;
        bs[631] = 124;
        bs[632] = 3;
        bs[633] = -57;
        bs[634] = -110;
        bs[635] = -126;
        bs[636] = 83;
        bs[637] = -42;
        bs[638] = 14;
        bs[639] = 27;
        bs[640] = -3;
        bs[641] = 105;
        bs[642] = 14;
        bs[643] = -112;
        bs[644] = -35;
        bs[645] = 67;
        bs[646] = -85;
        bs[647] = 10;
        bs[648] = -111;
        bs[649] = -84;
        bs[650] = -50;
        bs[651] = -51;
        bs[652] = 19;
        bs[653] = 90;
        bs[654] = -73;
        bs[655] = -125;
        bs[656] = -52;
        bs[657] = -72;
        bs[658] = 86;
        bs[659] = -117;
        bs[660] = -11;
        bs[661] = 66;
        bs[662] = 111;
        bs[663] = 110;
        bs[664] = 74;
        bs[665] = -79;
        bs[666] = -105;
        bs[667] = -123;
        bs[668] = -118;
        bs[669] = 39;
        bs[670] = 91;
        bs[671] = -12;
        bs[672] = -1;
        bs[673] = 50;
        bs[674] = 38;
        bs[675] = -92;
        bs[676] = -111;
        bs[677] = -61;
        bs[678] = -80;
        bs[679] = 76;
        bs[680] = 89;
        bs[681] = -123;
        bs[682] = 119;
        bs[683] = -57;
        bs[684] = 106;
        bs[685] = -36;
        bs[686] = -16;
        bs[687] = 94;
        bs[688] = 100;
        bs[689] = 79;
        bs[690] = 20;
        bs[691] = -121;
        bs[692] = 86;
        bs[693] = 8;
        bs[694] = -98;
        bs[695] = 3;
        bs[696] = -96;
        bs[697] = 108;
        bs[698] = 13;
        bs[699] = 106;
        bs[700] = 107;
        bs[701] = -78;
        bs[702] = 16;
        bs[703] = -107;
        bs[704] = 22;
        bs[705] = -54;
        bs[706] = -118;
        bs[707] = 53;
        bs[708] = 34;
        bs[709] = -53;
        bs[710] = -25;
        bs[711] = 98;
        bs[712] = -120;
        bs[713] = 70;
        bs[714] = 60;
        bs[715] = 126;
        bs[716] = -68;
        bs[717] = 99;
        bs[718] = -74;
        bs[719] = 61;
        bs[720] = -38;
        bs[721] = 111;
        bs[722] = -23;
        bs[723] = -112;
        bs[724] = 78;
        bs[725] = -73;
        bs[726] = 35;
        bs[727] = -85;
        bs[728] = -125;
        bs[729] = 103;
        bs[730] = 111;
        bs[731] = -32;
        bs[732] = -67;
        bs[733] = -100;
        bs[734] = 103;
        bs[735] = -45;
        bs[736] = 16;
        bs[737] = -14;
        bs[738] = -4;
        bs[739] = 103;
        bs[740] = -57;
        bs[741] = -93;
        bs[742] = -19;
        bs[743] = -109;
        bs[744] = 92;
        bs[745] = 59;
        bs[746] = -47;
        bs[747] = 84;
        bs[748] = 5;
        bs[749] = 69;
        bs[750] = -73;
        bs[751] = -27;
        bs[752] = 10;
        bs[753] = 125;
        bs[754] = -127;
        bs[755] = 70;
        bs[756] = -60;
        bs[757] = 114;
        bs[758] = 120;
        bs[759] = 91;
        bs[760] = -54;
        bs[761] = 36;
        bs[762] = -24;
        bs[763] = 57;
        bs[764] = 63;
        bs[765] = -43;
        bs[766] = -34;
        bs[767] = -90;
        bs[768] = -30;
        bs[769] = 53;
        bs[770] = -89;
        bs[771] = -68;
        bs[772] = -49;
        bs[773] = -3;
        bs[774] = 111;
        bs[775] = 88;
        bs[776] = 22;
        bs[777] = -72;
        bs[778] = -116;
        bs[779] = -90;
        bs[780] = 87;
        bs[781] = -4;
        bs[782] = -102;
        bs[783] = -30;
        bs[784] = 20;
        bs[785] = 31;
        bs[786] = -127;
        bs[787] = 89;
        bs[788] = 87;
        bs[789] = -76;
        bs[790] = 118;
        bs[791] = 50;
        bs[792] = 83;
        bs[793] = 93;
        bs[794] = -12;
        bs[795] = 31;
        bs[796] = 71;
        bs[797] = -11;
        bs[798] = -73;
        bs[799] = -103;
        bs[800] = -47;
        bs[801] = 97;
        bs[802] = 59;
        bs[803] = -93;
        bs[804] = 48;
        bs[805] = -107;
        bs[806] = 93;
        bs[807] = 85;
        bs[808] = 63;
        bs[809] = 57;
        bs[810] = 20;
        bs[811] = -68;
        bs[812] = 38;
        bs[813] = 125;
        bs[814] = 15;
        bs[815] = -35;
        bs[816] = 33;
        bs[817] = -73;
        bs[818] = -34;
        bs[819] = 86;
        bs[820] = 2;
        bs[821] = -31;
        bs[822] = -32;
        bs[823] = -17;
        bs[824] = 18;
        bs[825] = -44;
        bs[826] = -115;
        bs[827] = 61;
        bs[828] = -20;
        bs[829] = 22;
        bs[830] = -59;
        bs[831] = -65;
        bs[832] = 9;
        bs[833] = 36;
        bs[834] = 30;
        bs[835] = 68;
        bs[836] = 83;
        bs[837] = 10;
        bs[838] = -30;
        bs[839] = 55;
        bs[840] = 27;
        bs[841] = 49;
        bs[842] = -3;
        bs[843] = -60;
        bs[844] = -3;
        bs[845] = 45;
        bs[846] = -48;
        bs[847] = -5;
        bs[848] = 11;
        bs[849] = -82;
        bs[850] = 66;
        bs[851] = 15;
        bs[852] = 109;
        bs[853] = -119;
        bs[854] = -65;
        bs[855] = 58;
        bs[856] = -69;
        bs[857] = 12;
        bs[858] = -67;
        bs[859] = -3;
        bs[860] = 113;
        bs[861] = -60;
        bs[862] = 33;
        bs[863] = 46;
        bs[864] = 84;
        bs[865] = 57;
        bs[866] = -106;
        bs[867] = -76;
        bs[868] = -52;
        bs[869] = 93;
        bs[870] = -57;
        bs[871] = -25;
        bs[872] = -12;
        bs[873] = 17;
        bs[874] = -24;
        bs[875] = -3;
        bs[876] = -8;
        bs[877] = -123;
        bs[878] = 11;
        bs[879] = -26;
        bs[880] = 22;
        bs[881] = -5;
        bs[882] = 1;
        bs[883] = -48;
        bs[884] = 0;
        bs[885] = 105;
        bs[886] = -27;
        bs[887] = -14;
        bs[888] = 67;
        bs[889] = 16;
        bs[890] = -49;
        bs[891] = -40;
        bs[892] = 85;
        bs[893] = 111;
        bs[894] = -111;
        bs[895] = -18;
        bs[896] = 24;
        bs[897] = -22;
        bs[898] = -71;
        bs[899] = 29;
        bs[900] = -69;
        bs[901] = 46;
        bs[902] = -13;
        bs[903] = 49;
        bs[904] = -65;
        bs[905] = 92;
        bs[906] = -12;
        bs[907] = -55;
        bs[908] = -1;
        bs[909] = 96;
        bs[910] = 20;
        bs[911] = -51;
        bs[912] = -68;
        bs[913] = -4;
        bs[914] = 73;
        bs[915] = 3;
        bs[916] = -6;
        bs[917] = 122;
        bs[918] = 21;
        bs[919] = 6;
        bs[920] = -106;
        bs[921] = -105;
        bs[922] = -95;
        bs[923] = 59;
        bs[924] = 112;
        bs[925] = 11;
        bs[926] = -109;
        bs[927] = -66;
        bs[928] = 75;
        bs[929] = -33;
        bs[930] = 126;
        bs[931] = 11;
        bs[932] = 120;
        bs[933] = -43;
        bs[934] = -38;
        bs[935] = 51;
        bs[936] = -5;
        bs[937] = -65;
        bs[938] = -102;
        bs[939] = -84;
        bs[940] = -50;
        bs[941] = 50;
        bs[942] = -4;
        bs[943] = 14;
        bs[944] = 87;
        bs[945] = 7;
        bs[946] = -106;
        bs[947] = 48;
        bs[948] = 105;
        bs[949] = 45;
        bs[950] = 84;
        bs[951] = -102;
        bs[952] = 53;
        bs[953] = 55;
        bs[954] = 16;
        bs[955] = -40;
        bs[956] = -14;
        bs[957] = 95;
        bs[958] = 22;
        bs[959] = 6;
        bs[960] = 101;
        bs[961] = -46;
        bs[962] = -36;
        bs[963] = -107;
        bs[964] = 120;
        bs[965] = 92;
        bs[966] = 2;
        bs[967] = -8;
        bs[968] = -20;
        bs[969] = -10;
        bs[970] = -9;
        bs[971] = 78;
        bs[972] = 105;
        bs[973] = -32;
        bs[974] = -8;
        bs[975] = -16;
        bs[976] = -7;
        bs[977] = -55;
        bs[978] = 51;
        bs[979] = 72;
        bs[980] = -28;
        bs[981] = -51;
        bs[982] = -92;
        bs[983] = 123;
        bs[984] = 2;
        bs[985] = 94;
        bs[986] = 89;
        bs[987] = -25;
        bs[988] = 112;
        bs[989] = 92;
        bs[990] = 23;
        bs[991] = 104;
        bs[992] = -61;
        bs[993] = 90;
        bs[994] = 24;
        bs[995] = -69;
        bs[996] = -1;
        bs[997] = 116;
        bs[998] = -15;
        bs[999] = -88;
        bs[1000] = -62;
        bs[1001] = -28;
        bs[1002] = -79;
        bs[1003] = 69;
        bs[1004] = 27;
        bs[1005] = 57;
        bs[1006] = -66;
        bs[1007] = -42;
        bs[1008] = 78;
        bs[1009] = 90;
        bs[1010] = -36;
        bs[1011] = 112;
        bs[1012] = -56;
        bs[1013] = -28;
        bs[1014] = -128;
        bs[1015] = 72;
        bs[1016] = 89;
        bs[1017] = -40;
        bs[1018] = 37;
        bs[1019] = -98;
        bs[1020] = -26;
        bs[1021] = 14;
        bs[1022] = 84;
        bs[1023] = 106;
        bs[1024] = -107;
        bs[1025] = 74;
        bs[1026] = -13;
        bs[1027] = 98;
        bs[1028] = -38;
        bs[1029] = -69;
        bs[1030] = 42;
        bs[1031] = -24;
        bs[1032] = 94;
        bs[1033] = 30;
        bs[1034] = -31;
        bs[1035] = 28;
        bs[1036] = 47;
        bs[1037] = 19;
        bs[1038] = 69;
        bs[1039] = -12;
        bs[1040] = 28;
        bs[1041] = -14;
        bs[1042] = 21;
        bs[1043] = -25;
        bs[1044] = -48;
        bs[1045] = 40;
        bs[1046] = -65;
        bs[1047] = 65;
        bs[1048] = 11;
        bs[1049] = -51;
        bs[1050] = -49;
        bs[1051] = 2;
        bs[1052] = 22;
        bs[1053] = 35;
        bs[1054] = 51;
        bs[1055] = 92;
        bs[1056] = 87;
        bs[1057] = -49;
        bs[1058] = 21;
        bs[1059] = 82;
        bs[1060] = 36;
        bs[1061] = -31;
        bs[1062] = -103;
        bs[1063] = -20;
        bs[1064] = -34;
        bs[1065] = -72;
        bs[1066] = -82;
        bs[1067] = 28;
        bs[1068] = -105;
        bs[1069] = 126;
        bs[1070] = 4;
        bs[1071] = 100;
        bs[1072] = -58;
        bs[1073] = -48;
        bs[1074] = 109;
        bs[1075] = 124;
        bs[1076] = 32;
        bs[1077] = 108;
        bs[1078] = 121;
        bs[1079] = -75;
        bs[1080] = -5;
        bs[1081] = 37;
        bs[1082] = -107;

        // The finished table becomes the static payload that initPayload reads when the splash
        // canvas is built.
        payload = (bs);
    }
    /**
     * Creates a new GameCanvas instance.
     * @param mainMid The main MIDlet instance.
     */
    public GameCanvas(MainMid mainMid)
    {
        // Labels are 确认 (OK), 返回 (Back), 菜单 (Menu), 跳过 (Skip), 是 (Yes) and 否 (No); the same words
        // are drawn as soft-key captions by drawSoftKeys.
        okCommand = new Command("确认", Command.SCREEN, 1);
        backCommand = new Command("返回", Command.SCREEN, 1);
        menuCommand = new Command("菜单", Command.SCREEN, 1);
        skipCommand = new Command("跳过", Command.SCREEN, 1);
        yesCommand = new Command("是", Command.SCREEN, 1);
        noCommand = new Command("否", Command.SCREEN, 1);
        // Name slots start at 0 rather than -1, but name entry resets them to -1 before any name
        // is typed.
        nameLetters = new byte[5];
        //sine values scaled by 100000, used for the logo wave
        sineTable = new int[]
        {
            0, 5234, 12187, 17365, 24192, 30902, 35837, 42262, 46947, 52992, 58779, 62932, 68200, 71934,
            76604, 80902, 83867, 87462, 89879, 92718, 95106, 96593, 98163, 99027, 99756, 100000, 99756, 99027,
            98163, 96593, 95106, 92718, 89879, 87462, 83867, 80902, 76604, 71934, 68200, 62932, 58779, 52992, 46947,
            42262, 35837, 30902, 24192, 17365, 12187, 5234, 0, -5234, -12187, -17365, -24192, -30902, -35837,
            -42262, -46947, -52992, -58779, -62932, -68200, -71934, -76604, -80902, -83867, -87462, -89879, -92718,
            -95106, -96593, -98163, -99027, -99756, -100000, -99756, -99027, -98163, -96593, -95106, -92718, -89879,
            -87462, -83867, -80902, -76604, -71934, -68200, -62932, -58779, -52992, -46947, -42262, -35837, -30902,
            -24192, -17365, -12187, -5234, 0
        };
        this.mainMid = mainMid;
        this.sound = new SoundPlayer();
        
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = (short)font.getHeight();


        // running starts true so the game loop works at once; hideNotify and showNotify toggle it
        // as the canvas is hidden and shown.
        running = true;
        this.stage = new Stage();
        world = new SceneListener(stage);
        // -1 is a sentinel meaning nothing is loaded yet; the first updateState sees it differ
        // from STATE_LOGO and loads the logo assets.
        state = -1;
        prevState = state;
        nextState = STATE_LOGO;

           // Settings and high scores are read before the thread starts, so the first frame
           // already has the sound flag, game speed, hard mode and the table.
           loadConfig("config");
           loadHighScores("highScore");
           new Thread(this).start();
    }

    /**
     * Starts another game loop on this canvas; the loop never exits, so calling this while one
     * runs leaves two threads driving the same state.
     */
    public void restart() {
        // Start new game thread
        new Thread(this).start();
    }

    /**
     * Handles user action (Command selected) events.
     * @param c The Command that was activated.
     * @param d The Displayable on which the event occurred.
     */
    public void commandAction(Command c, Displayable d)
    {
        // OK acts by screen. Most cases only record prevState and nextState, and the game thread
        // performs the switch and its loading at the start of its next frame.
        if (c == okCommand)
        {
            switch (state)
            {
                case STATE_MENU:
                    switch (menuIndex)
                    {
                        // New Game resets level and score, then goes to hero select; name entry
                        // and the story follow from there.
                        case 0: //新游戏
                            level = 0;
                            score = 0; //new game triggered, reset the score
                            prevState = state;
                            nextState = STATE_HERO_SELECT;
                            break;
                        case 1: //继续游戏
                            // With a save, loadGame restores level, score, heroType and name, and
                            // the intro of that level follows; updateState frees menu assets and
                            // loads play assets on that transition.
                            if (hasSave)
                            {
                                loadGame("save");
                                prevState = state;
                                nextState = STATE_LEVEL_INTRO;
                            }
                            else
                            {
                                level = 0;
                                score = 0; //seems no save, load new game
                                prevState = state;
                                nextState = STATE_HERO_SELECT;
                            }
                            break;
                        // 战机改造 (hero rebuild) opens the pixel editor for the custom hero.
                        case 2: //战机改造
                            prevState = state;
                            nextState = STATE_HERO_EDITOR;
                            break;
                        case 3: //高分榜
                            prevState = state;
                            nextState = STATE_HIGHSCORE;
                            break;
                        case 4: //游戏设定
                            prevState = state;
                            nextState = STATE_OPTIONS;
                            break;
                        // This entry opens the scrolling help text, which is STATE_HELP.
                        case 5: //游戏帮助
                            prevState = state;
                            nextState = STATE_HELP;
                            break;
                        case 6: //退出游戏
                            // 退出游戏 (exit) hands control to the MIDlet at once instead of going
                            // through a state.
                            mainMid.exitGame(); //quit
                            break;
                    }
                    break;

                case STATE_PAUSE:
                    switch (menuIndex)
                    {
                        // The pause menu offers resume, help and main menu; going to the menu
                        // saves the score and the game in updateState.
                        case 0: //resume game
                            prevState = state;
                            nextState = STATE_PLAY;
                            break;
                        case 1: //help
                            prevState = state;
                            nextState = STATE_HELP;
                            break;
                        case 2: //main menu
                            prevState = state;
                            nextState = STATE_MENU;
                            break;

                    }
                    break;
                case STATE_HERO_SELECT:
                    // The custom hero, index 4, has no look until something is saved in "mine", so
                    // choosing it without that record opens the editor instead of name entry.
                    heroType = cursor;
                    if (heroType == 4 && !recordExists("mine"))
                    {
                        prevState = state;
                        nextState = STATE_HERO_EDITOR;
                    }
                    else
                    {
                        prevState = state;
                        nextState = STATE_NAME_ENTRY;
                    }
                    break;

                case STATE_OPTIONS:
                    // Applies the edited copies in menuSettings. Returning to prevState then
                    // triggers saveOptions in updateState when that state is the main menu.
                    sound.setSoundEnabled(menuSettings[0] == 1);
                    gameSpeed = menuSettings[1];
                    hardMode = menuSettings[2] == 1;
                    nextState = prevState;
                    prevState = state;
                    break;

                case STATE_NAME_ENTRY:
                    // The name is accepted only if at least one slot holds a letter from 0 to 25.
                    // The break ends only the loop, and with every slot blank OK does nothing.
                    for (int i = 0; i < 5; i++)
                    {
                        if (nameLetters[i] >= 0 && nameLetters[i] < 26)
                        {
                            prevState = state;
                            nextState = STATE_STORY;
                            break;
                        }
                    }
                    break;
                // During the intro story, OK jumps to the next page. After the last page, cursor
                // stays on it and the level intro is requested; OK does nothing during the ending.
                case STATE_STORY:
                    switch (prevState)
                    {
                        case STATE_NAME_ENTRY:
                            frameCounter = 0;
                            cursor++;
                            if (cursor >= storyText.length)
                            {
                                cursor = (byte) (storyText.length - 1);
                                prevState = state;
                                nextState = STATE_LEVEL_INTRO;
                            }
                            break;
                    }
                    break;

            }
        }
        else if (c == menuCommand)
        {
            // Opens pause from play; fireSoftKey sends this command for the left soft key in
            // STATE_PLAY.
            prevState = state;
            nextState = STATE_PAUSE;
        }
        else if (c == backCommand)
        {
            // Back swaps to prevState, but hero select always returns to the main menu even if it
            // was reached from the editor or name entry, and pause always returns to play.
            if (state == STATE_HERO_SELECT)
            {
                prevState = STATE_MENU;
            }

            if (state == STATE_PAUSE)
            {
                prevState = STATE_PLAY;
            }

            nextState = prevState;
            prevState = state;
        }
        else if (c == skipCommand)
        {
            // Skip ends the intro story and goes straight to the first level intro, or ends the
            // ending and goes back to the main menu.
            if (prevState == STATE_NAME_ENTRY && state == STATE_STORY)
            {
                prevState = state;
                nextState = STATE_LEVEL_INTRO;
            }
            else if (prevState == STATE_PLAY && state == STATE_STORY)
            {
                prevState = state;
                nextState = STATE_MENU;
            }
        }
        else if (c == yesCommand)
        {
            // Yes at game over replays the current level, because STATE_LEVEL_INTRO reloads the level
            // assets.
            prevState = state;
            nextState = STATE_LEVEL_INTRO;
        }
        else if (c == noCommand)
        {
            prevState = state;
            nextState = STATE_MENU;
        }
    }

    /**
     * Renders the game graphics to the given Graphics context.
     * @param g The Graphics context to render to.
     */
    public void paint(Graphics g) {
        // Splash mode: until the splash loop finishes, paint only clears the screen, draws the
        // splash image and converts the next decodedStrings entry.
        if (startedFlag < 1) {
            if (decodeCount < 20) {
                // One entry is converted per painted frame, so all 20 are done after 20 splash
                // paints.
                decodedStrings[decodeCount] = decodeString(decodedStrings[decodeCount]);
                decodeCount++;
            }
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            if (splashImage != null) {
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }

        //clear screen
        g.setColor(0x000000);
        // The whole canvas is cleared each frame, because the layout area is usually smaller than
        // the canvas and the margins must stay black.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(font);

        try
        {
            // Logo, story and loading draw in canvas coordinates with no translation; the loading
            // bar is drawn whenever loadAssets has set STATE_LOADING and called repaintNow.
            switch (state)
            {
                case STATE_LOGO:
                    drawTitle(g);
                    break;
                case STATE_STORY:
                    drawStory(g);
                    break;
                case STATE_LOADING:
                    drawLoadProgress(g);
                    break;
            }

            // Menu-type screens share one background image, drawn untranslated at the top-left
            // before the layout area is offset.
            switch (state)
            {
                case STATE_MENU:
                case STATE_HELP:
                case STATE_OPTIONS:
                case STATE_HIGHSCORE:
                case STATE_HERO_SELECT:
                case STATE_HERO_EDITOR:
                case STATE_NAME_ENTRY:
                    g.drawImage(backgroundImage, 0, 0, 0);
                    break;
                default:
                    break;
            }

            //draw at center
            g.translate((getWidth()-screenWidth)/2, (320-screenHeight)/2);
            // Menu-type screens are drawn with their layout area centred in a 320-pixel-tall
            // canvas; for example, on a 240-pixel-wide canvas a 176 by 208 area is offset by (32,
            // 56).
            switch (state)
            {
                case STATE_MENU:
                    drawMenu(g);
                    break;
                case STATE_HELP:
                    drawHelp(g);
                    break;
                case STATE_OPTIONS:
                    drawOptions(g);
                    break;
                case STATE_HIGHSCORE:
                    drawHighScore(g);
                    break;
                case STATE_HERO_SELECT:
                    drawHeroSelect(g);
                    break;
                case STATE_HERO_EDITOR:
                    drawHeroEditor(g);
                    break;
                case STATE_NAME_ENTRY:
                    drawNameEntry(g);
                    break;
            }
            // The clip is reset after undoing the offset, because drawImageClip ends by clipping
            // to the layout size in the translated coordinates.
            g.translate(-(getWidth()-screenWidth)/2, -(320-screenHeight)/2);
            g.setClip(0, 0, getWidth(), getHeight());

            // Gameplay screens sit in the bottom-right corner. An even level, 176 by 320, leaves a
            // strip on the left; an odd level, full width by 208, leaves a strip on top.
            g.translate(getWidth() - screenWidth,  320 - screenHeight);
            switch (state)
            {
                case STATE_PAUSE:
                    drawPauseMenu(g);
                    break;
                case STATE_LEVEL_INTRO:
                    drawLevelIntro(g);
                    break;
                case STATE_PLAY:
                    if (running)
                    {
                        drawGame(g);
                    }
                    break;
                case STATE_GAME_OVER:
                    drawGameOver(g);
                    break;
            }
            g.translate(-(getWidth()-screenWidth), -(320-screenHeight));
            g.setClip(0, 0, getWidth(), getHeight());

            // Fills the strip left over by the gameplay area: a hero portrait for the stock
            // heroes, or part of the background for the custom hero. The 64-pixel and 112-pixel
            // strips match a 240 by 320 canvas.
            if (state == STATE_LEVEL_INTRO || state == STATE_PLAY || state == STATE_GAME_OVER || state == STATE_PAUSE)
            {
                if (heroType < 4)
                {
                    g.drawImage(heroSmallImage, 0, 0, 0);
                }
                else if (level%2 == 0)
                {
                    g.setClip(0, 0, 64, 320);
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 64, 320);
                    g.drawImage(backgroundImage, - 71, 0, 0);
                    g.setClip(0, 0, getWidth(), getHeight());
                }
                else
                {
                    g.setClip(0, 0, 240, 112);
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 112);
                    g.drawImage(backgroundImage, 0, -55, 0);
                    g.setClip(0, 0, getWidth(), getHeight());
                }
            }
            // Soft-key captions are drawn last and in canvas coordinates, so they sit at the
            // screen corners whatever the layout offset.
            drawSoftKeys(g);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Clearing the flag releases the game thread waiting in run; it is cleared even after a
        // drawing exception, so the loop never stalls.
        drawing = false;
    }


    /**
     * Handles raw key press events and maps them to game inputs.
     * @param keyCode The key code of the pressed key.
     */
    protected void keyPressed(int keyCode)
    {
        // The two soft keys are routed the same way in every state; every other key goes to the
        // handler for the current state.
        switch (keyCode)
        {
            case KEY_SOFT_RIGHT:
                fireSoftKey(KEY_SOFT_RIGHT);
                break;

            case KEY_SOFT_LEFT:
                fireSoftKey(KEY_SOFT_LEFT);
                break;

            default:
                switch (state)
                {
                    case STATE_LOGO:
                        // The logo skip only works after the first 40 frames, so the intro
                        // animation always plays and the title has been shown at least once.
                        if (frameCounter > 40)
                        {
                            prevState = state;
                            nextState = STATE_MENU;
                        }
                        break;

                    case STATE_PLAY:
                        handleGameKey(keyCode);
                        break;

                    case STATE_MENU:
                    case STATE_PAUSE:
                    case STATE_HELP:
                    case STATE_OPTIONS:
                    case STATE_HIGHSCORE:
                    case STATE_HERO_SELECT:
                    case STATE_HERO_EDITOR:
                    case STATE_NAME_ENTRY:
                    case STATE_STORY:
                    case STATE_GAME_OVER:
                        handleMenuKey(keyCode);
                        break;
                }
                break;
        }
    }

    /**
     * Navigates the menu-type screens. maxIndex is the highest selectable index on the current
     * screen and bounds the cursor and menu moves below.
     */
    private void handleMenuKey(int keyCode)
    {
        // Hero select allows index 4, the custom hero, only in hard mode; name entry has five
        // slots, 0 to 4.
        int maxIndex = 0;
        switch (state)
        {
            case STATE_MENU:
                maxIndex = 6;
                break;
            case STATE_PAUSE:
                maxIndex = 2;
                break;
            case STATE_HERO_SELECT:
                maxIndex = hardMode ? 4 : 3;
                break;
            case STATE_OPTIONS:
                maxIndex = 2;
                break;
            case STATE_NAME_ENTRY:
                maxIndex = 4;
                break;
            case STATE_STORY:
                maxIndex = 2;
                break;
            case STATE_HELP:
            case STATE_HIGHSCORE:
            case STATE_HERO_EDITOR:
            case STATE_GAME_OVER:
                maxIndex = 0;
                break;
        }

        switch (state)
        {
            case STATE_MENU:
            case STATE_PAUSE:
                switch (keyCode)
                {
                    // Menu and pause wrap around. For example, pressing up on main-menu entry 0
                    // selects entry 6.
                    case '2'://up
                    case '4'://left
                    case KEY_UP:
                    case KEY_LEFT:
                        menuIndex--;
                        if (menuIndex < 0)
                        {
                            menuIndex = (byte) maxIndex;
                        }
                        break;
                    case '8'://down
                    case '6'://right
                    case KEY_DOWN:
                    case KEY_RIGHT:
                        menuIndex++;
                        if (menuIndex > maxIndex)
                        {
                            menuIndex = 0;
                        }
                        break;


                    // Fire acts like the left soft key, which sends OK to commandAction for these
                    // screens.
                    case '5'://fire
                    case KEY_FIRE:
                        fireSoftKey(KEY_SOFT_LEFT);
                        break;
                }
                break;
            case STATE_HELP:
                switch (keyCode)
                {
                    case '5'://fire
                    case KEY_FIRE:
                        fireSoftKey(KEY_SOFT_RIGHT);
                        break;
                    case '8'://down
                    case '6'://right
                    case KEY_DOWN:
                    case KEY_RIGHT:
                        // A key only sets a direction. drawHelp keeps scrolling 5 pixels per frame
                        // until the text reaches an end, then sets the speed back to 0.
                        scrollSpeed = -5;
                        break;
                    case '2'://up
                    case '4'://left
                    case KEY_UP:
                    case KEY_LEFT:
                        scrollSpeed = 5;
                        break;
                }
                break;
            case STATE_HIGHSCORE:
                switch (keyCode)
                {
                    case '5'://fire
                    case KEY_FIRE:
                        fireSoftKey(KEY_SOFT_RIGHT);
                        break;
                }
                break;
            case STATE_HERO_SELECT:
                switch (keyCode)
                {
                    case '5'://fire
                    case KEY_FIRE:
                        fireSoftKey(KEY_SOFT_LEFT);
                        break;
                    case '8'://down
                    case '6'://right
                    case KEY_DOWN:
                    case KEY_RIGHT:
                        // The icon column shows four heroes from scrollOffset. Moving down from
                        // the bottom visible icon shifts the window by one, limited to maxIndex -
                        // 3; for example, in hard mode with cursor 3 and offset 0, a down press
                        // gives offset 1 and cursor 4.
                        if (cursor == scrollOffset + 3)
                        {
                            scrollOffset++;
                            if (scrollOffset > maxIndex - 3)
                            {
                                scrollOffset = (byte) (maxIndex - 3);
                            }
                        }
                        cursor++;
                        if (cursor > maxIndex)
                        {
                            cursor = (byte) maxIndex;
                        }
                        else
                        {
                            // The preview is reset only when the cursor really moved, so pressing
                            // down at the last hero keeps its animation running.
                            resetHero(cursor);
                        }
                        break;
                    case '2'://up
                    case '4'://left
                    case KEY_UP:
                    case KEY_LEFT:
                        if (cursor == scrollOffset)
                        {
                            scrollOffset--;
                            if (scrollOffset < 0)
                            {
                                scrollOffset = 0;
                            }
                        }
                        cursor--;
                        if (cursor < 0)
                        {
                            cursor = 0;
                        }
                        else
                        {
                            resetHero(cursor);
                        }
                        break;
                }
                break;
            case STATE_HERO_EDITOR:
                switch (keyCode)
                {
                    case '5'://fire
                    case KEY_FIRE:
                        // Editor presses set the same held bits as gameplay; updateCursor reads
                        // them once per frame and clears the fire bit after acting, so one press
                        // is one action.
                        keysHeld |= 0x10;
                        break;
                    case '6'://right
                    case KEY_RIGHT:
                        // Pressing a direction clears its opposite, so the cursor never gets both
                        // left and right in one frame.
                        keysHeld |= 8;
                        keysHeld &= ~4;
                        break;
                    case '4'://left
                    case KEY_LEFT:
                        keysHeld |= 4;
                        keysHeld &= ~8;
                        break;
                    case '8'://down
                    case KEY_DOWN:
                        keysHeld |= 2;
                        keysHeld &= ~1;
                        break;
                    case '2'://up
                    case KEY_UP:
                        keysHeld |= 1;
                        keysHeld &= ~2;
                        break;
                    // The 0 key toggles lineMode, which paints on every frame while the cursor is
                    // over a drawing area.
                    case '0':
                        lineMode = !lineMode;
                        break;
                }
                break;
            case STATE_OPTIONS:
                switch (keyCode)
                {
                    case '5'://fire
                    case KEY_FIRE:
                        fireSoftKey(KEY_SOFT_LEFT);
                        break;
                    case '8'://down
                    case KEY_DOWN:
                        cursor++;
                        if (cursor > maxIndex)
                        {
                            cursor = 0;
                        }
                        break;
                    case '2'://up
                    case KEY_UP:
                        cursor--;
                        if (cursor < 0)
                        {
                            cursor = (byte) maxIndex;
                        }
                        break;


                    // Right selects the second column (value 0) for sound and hard mode and raises
                    // speed up to 5. Left selects the first column (value 1) and lowers speed
                    // down to 1.
                    case '6'://right
                    case KEY_RIGHT:
                        switch (cursor)
                        {
                            case 0:
                                menuSettings[0] = 0;
                                break;
                            case 1:
                                menuSettings[1]++;
                                if (menuSettings[1] > 5)
                                {
                                    menuSettings[1] = 5;
                                }
                                break;
                            case 2:
                                menuSettings[2] = 0;
                                break;
                        }
                        break;
                    case '4'://left
                    case KEY_LEFT:
                        switch (cursor)
                        {
                            case 0:
                                menuSettings[0] = 1;
                                break;
                            case 1:
                                menuSettings[1]--;
                                if (menuSettings[1] < 1)
                                {
                                    menuSettings[1] = 1;
                                }
                                break;
                            case 2:
                                menuSettings[2] = 1;
                                break;
                        }
                        break;
                }
                break;
            case STATE_NAME_ENTRY:
                switch (keyCode)
                {
                    case '5'://fire
                    case KEY_FIRE:
                        // Fire stores the highlighted letter in the current slot and moves to the
                        // next slot, wrapping from 4 back to 0.
                        nameLetters[cursor] = letterIndex;
                        cursor++;
                        if (cursor > maxIndex)
                        {
                            cursor = 0;
                        }
                        break;
                    case '2'://up
                    case KEY_UP:
                        // The letter grid has 7 columns, so up and down move by 7; a move that
                        // would leave the range 0 to 25 is undone. For example, index 3 stays 3 on
                        // up, and 20 stays 20 on down because 27 is past 25.
                        letterIndex -= 7;
                        if (letterIndex < 0)
                        {
                            letterIndex += 7;
                        }
                        break;
                    case '8'://down
                    case KEY_DOWN:
                        // Moving down from the last full row is refused rather than clamped, so
                        // the column is kept.
                        letterIndex += 7;
                        if (letterIndex > 25)
                        {
                            letterIndex -= 7;
                        }
                        break;
                    case '4'://left
                    case KEY_LEFT:
                        // Left and right step through the 26 letters in reading order and wrap
                        // between 0 and 25.
                        letterIndex--;
                        if (letterIndex < 0)
                        {
                            letterIndex = 25;
                        }
                        break;
                    case '6'://right
                    case KEY_RIGHT:
                        letterIndex++;
                        if (letterIndex > 25)
                        {
                            letterIndex = 0;
                        }
                        break;
                }
                break;
            case STATE_STORY:
            case STATE_GAME_OVER:
                switch (keyCode)
                {
                    case '5':
                    case KEY_FIRE:
                        fireSoftKey(KEY_SOFT_LEFT);
                        break;
                }
                break;
        }
    }

    private void handleGameKey(int keyCode)
    {
        // Direction and fire keys only change keysHeld, which the world reads on the next painted
        // frame; bomb and charge act on the world at once.
        switch (keyCode)
        {
            case '2'://up
            case KEY_UP:
                keysHeld |= 1;
                keysHeld &= ~2;
                break;
            case '8'://down
            case KEY_DOWN:
                keysHeld |= 2;
                keysHeld &= ~1;
                break;
            case '6'://right
            case KEY_RIGHT:
                keysHeld |= 8;
                keysHeld &= ~4;
                break;
            case '4'://left
            case KEY_LEFT:
                keysHeld |= 4;
                keysHeld &= ~8;
                break;
            case '9':
                // The 9 key uses a bomb and the 7 key fires the charged attack, both straight
                // through the world rather than through keysHeld.
                world.useBomb();
                break;
            case '7':
                world.useChargeAttack();
                break;
            case '5'://fire
            case KEY_FIRE:
                keysHeld |= 0x10;
                break;
        }
    }


    /**
     * Handles raw key release events and maps them to game inputs.
     * @param keyCode The key code of the released key.
     */
    protected void keyReleased(int keyCode)
    {
        // Held bits are only cleared on release in the two states that read them continuously;
        // every other state ignores releases.
        if ((state == STATE_PLAY) || (state == STATE_HERO_EDITOR))
        {
            switch (keyCode)
            {
                case '2'://up
                case KEY_UP:
                    if ((keysHeld & 1) != 0)
                    {
                        keysHeld &= ~1;
                    }
                    break;
                case '8'://down
                case KEY_DOWN:
                    if ((keysHeld & 2) != 0)
                    {
                        keysHeld &= ~2;
                    }
                    break;
                case '6'://right
                case KEY_RIGHT:
                    if ((keysHeld & 8) != 0)
                    {
                        keysHeld &= ~8;
                    }
                    break;
                case '4'://left
                case KEY_LEFT:
                    if ((keysHeld & 4) != 0)
                    {
                        keysHeld &= ~4;
                    }
                    break;
                case '5'://fire
                case KEY_FIRE:
                    if ((keysHeld & 0x10) != 0)
                    {
                        keysHeld &= ~0x10;
                    }
                    break;
            }
        }
    }

    /**
     * Main loop, runs in a separate thread; shows the splash first, then drives the game states.
     */
    public void run()
    {
        // Splash mode: loops at about 64 ms per frame while the splash is shown, then raises
        // startedFlag and hands over to the MIDlet's game launch.
        if (startedFlag < 1)
        {
            // elapsedTime grows by a fixed frameMillis per shown frame, not by real time, so the
            // splash lasts 32 shown frames; while the canvas is hidden the loop runs without
            // advancing.
            while (elapsedTime < splashDuration)
            {
                if (isShown())
                {
                    long startTime = System.currentTimeMillis();
                    noop();
                    repaint();
                    serviceRepaints();
                    int loopDelay = (int) (System.currentTimeMillis() - startTime);
                    if (loopDelay < frameMillis)
                    {
                        try
                        {
                            Thread.sleep(frameMillis - loopDelay);
                        }
                        catch (Exception ignored)
                        {
                        }
                        // The frame time is counted as frameMillis whether or not the frame ran
                        // late, so slow frames lengthen the splash in real time.
                        elapsedTime += frameMillis;
                    }
                    else
                    {
                        elapsedTime += frameMillis;
                    }
                }
            }
            // Raising startedFlag before closeMidlet lets systemTime, resourceStream and
            // currentDisplayable work for the game that closeMidlet starts.
            incrementStage();
            try
            {
                closeMidlet();
            }
            catch (Exception ignored)
            {
            }
            return;
        }
        // The loading image is loaded up front because loadAssets shows it for every later load.
        loadImage = loadImage("/other/load.png");
        while (true)
        {
            if (running)
            {
                try
                {
                    // Each frame first applies any pending transition, then paints synchronously
                    // and waits for paint to finish, so state logic and drawing never overlap.
                    frameTime = System.currentTimeMillis();
                    updateState();
                    // Set just before the repaint so the wait below cannot finish early on a value
                    // left over from an earlier paint.
                    drawing = true;
                    repaintNow();
                    // Waits in 1 ms steps until paint clears drawing at its end.
                    while (drawing)
                    {
                        sleepMs(1);
                    }
                    frameTime = System.currentTimeMillis() - frameTime;
                    if (state == STATE_PLAY)
                    {
                        // The gameplay frame period is 100 - 4 * gameSpeed: 80 ms at speed 5 and 96
                        // ms at speed 1. Every other state just pauses 20 ms after each frame.
                        if (frameTime < (100 - gameSpeed * 4))
                        {
                            sleepMs((int) (100 - gameSpeed * 4 - frameTime));
                        }
                    }
                    else
                    {
                        // Outside play, a fixed 20 ms pause follows every frame regardless of how
                        // long it took.
                        sleepMs(20);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Frames 0 to 39 play the intro animation, frame 40 only starts the title music, and later
     * frames show the title.
     */
    private void drawTitle(Graphics g)
    {
        if (frameCounter < 40)
        {
            drawIntroAnimation(g);
        }
        else if (frameCounter == 40)
        {
            // Frame 40 draws nothing but the cleared screen while the title track starts.
            sendSound(STATE_LOGO);

        }
        else
        {
            //draw title
            g.drawImage(titleImages[0], 0, 0, 0);

            // The prompt is hidden on every fourth frame, which gives a short blink.
            if ((frameCounter%4) > 0)
            {
                g.drawImage(titleImages[1], screenWidth / 2, screenHeight - 10, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        frameCounter++;
    }


    private void drawMenu(Graphics g)
    {
        // Lays out seven menu boxes, 149 by 19, 5 pixels apart and centred. For a 176 by 208 area,
        // boxX = (176 - 149) / 2 = 13 and boxY = (208 - 133 - 30) / 2 = 22.
        boxWidth = 149;
        boxHeight = 19;
        int space = 5;
        boxX = (screenWidth - boxWidth) / 2;
        boxY = (screenHeight - 7 * boxHeight - 6 * space) / 2;

        g.setColor(0x656293);
        for (int i = 0; i < 7; i++)
        {
            g.drawRoundRect(boxX, (boxY + ((space + boxHeight) * i)), boxWidth, boxHeight, 6, 6);
        }

        g.setColor(0x7A71F8);
        g.drawRoundRect(boxX, (boxY + ((space + boxHeight) * menuIndex)), boxWidth, boxHeight, 6, 6);

        for (int i = 0; i < 7; i++)
        {
            // The seven labels are stacked 12-pixel rows of one word image: row i starts at y = 12
            // * i and is centred in box i.
            drawImageClip(g, wordImages[0], 0, i * 12, 48, 12, (boxX + (boxWidth - 48) / 2), (boxY + ((space + boxHeight) * i)+((boxHeight - 12) / 2)));
        }
        g.drawImage(arrowImages[0], (boxX + boxWidth + 2), (boxY + ((space + boxHeight) * menuIndex)) + ((boxHeight - 9) / 2), 0);
    }

    /**
     * Shows the frozen stage and HUD under a three-entry panel whose rows are 16 pixels apart; the
     * highlight rectangle follows menuIndex.
     */
    private void drawPauseMenu(Graphics g)
    {
        stage.drawStill(g);
        drawHud(g);
        boxWidth = 78;
        boxHeight = 49;
        boxX = (screenWidth - boxWidth) / 2;
        boxY = (screenHeight - boxHeight) / 2;
        g.drawImage(optionImage, boxX, boxY, 0);
        for (int i = 0; i < 3; i++)
        {
            drawImageClip(g, gameWordImages[1], 0, i * 12, 48, 12, (boxX + 15), (boxY + 3 + i * 16));
        }

        g.setColor(0x848AF1);
        // The highlight is a 77 by 16 rectangle moved down by 16 pixels per entry, so menuIndex 2
        // frames the third row.
        g.drawRect(boxX, (boxY + (menuIndex * 16)), 77, 16);
    }

    private void drawHelp(Graphics g)
    {
        textWidth = (short) (font.stringWidth(helpText[10]) + 10);

        // The visible height is rounded down to whole lines. For example, with fontHeight 12 the
        // pitch is 16 and h = 165 / 16 * 16 = 160.
        int h = 165 / (fontHeight+4)*(fontHeight+4);
        
        int itemCount = helpText.length;
        int i;

        g.setColor(0xFFFFFF);
        g.setClip((screenWidth - textWidth) / 2, (screenHeight - h) / 2 + 2, textWidth, h);
        for (i = 0; i < itemCount; i++)
        {
            // frameCounter, zeroed by updateState on entry, is the scroll offset: it runs from 0
            // down to a negative limit and shifts every line up by that amount.
            g.drawString(helpText[i], (screenWidth - textWidth) / 2, (screenHeight - h) / 2 + 2 + i * (fontHeight+4) + frameCounter, 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        g.drawImage(arrowImages[1], (screenWidth / 2), ((screenHeight - h) / 2 - 5), Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(arrowImages[2], (screenWidth / 2), ((screenHeight + h) / 2 + 5), Graphics.HCENTER | Graphics.VCENTER);

        // The scroll stops at both ends. With 36 lines of 16 pixels and h = 160, the offset stays
        // between 160 - 576 = -416 and 0.
        frameCounter += scrollSpeed;
        if (frameCounter > 0)
        {
            scrollSpeed = 0;
            frameCounter = 0;
        }
        else if (frameCounter < h - itemCount * (fontHeight+4))
        {
            scrollSpeed = 0;
            frameCounter = h - itemCount * (fontHeight+4);
        }
    }

    /**
     * Draws the sound, speed and hard-mode rows 44 pixels apart, from the edited copies in
     * menuSettings; the selected row's marker blinks and the others stay lit.
     */
    private void drawOptions(Graphics g)
    {
        int rowGap = 44;
        int markWidth = 19;
        int markHeight = 16;

        boxX = 18;
        boxY = 44;

        drawImageClip(g, wordImages[0], 0, 84, 48, 12, boxX, boxY);

        g.setColor(0x000000);
        g.fillRect((boxX + 71), (boxY - 1), 53, 14);
        drawImageClip(g, wordImages[1], 0, 36, 10, 9, (boxX + 71 + 4), (boxY - 1 + 3));
        drawImageClip(g, wordImages[1], 10, 35, 11, 10, (boxX + 71 + 39), (boxY - 1 + 2));
        // nextFrame(4) cycles 1, 2, 3, 0, so the marker shows on two of every four frames. The
        // marker frames the first column when the value is 1 and the second when it is 0.
        if (cursor == 0)
        {
            if (nextFrame((byte) 4) > 1)
            {
                if (menuSettings[0] == 1)
                {
                    drawCornerBox(g, boxX + 71 + 4 - 5, boxY - 2, markWidth, markHeight, 3, 0xB7FF00);
                }
                else
                {
                    drawCornerBox(g, boxX + 71 + 39 - 4, boxY - 2, markWidth, markHeight, 3, 0xB7FF00);
                }
            }
        }
        else
        {
            if (menuSettings[0] == 1)
            {
                drawCornerBox(g, boxX + 71 + 4 - 5, boxY - 2, markWidth, markHeight, 3, 0xB7FF00);
            }
            else
            {
                drawCornerBox(g, boxX + 71 + 39 - 4, boxY - 2, markWidth, markHeight, 3, 0xB7FF00);
            }
        }

        // The speed marker frames the whole bar, so it does not move with the value.
        int barMarkWidth = 84;
        int barMarkHeight = 11;
        drawImageClip(g, wordImages[0], 0, 96, 48, 12, boxX, boxY + rowGap);
        g.setColor(0x000000);
        g.fillRoundRect((boxX + 57), (boxY + rowGap + 2), 80, 7, 4, 4);
        // Speed segments are 14 pixels wide at a 15-pixel pitch, so 5 segments span 3 + 75 = 78
        // pixels of the 80-pixel trough.
        for (int segment = 1; segment <= menuSettings[1]; segment++)
        {
            g.setColor(0xB7FF00);
            g.fillRect((boxX + 57 + 3 + (segment - 1) * 15), (boxY + rowGap + 2 + 2), 14, 2);
            g.setColor(0x8F10);
            g.fillRect((boxX + 57 + 3 + (segment - 1) * 15), (boxY + rowGap + 2 + 2 + 2), 14, 1);
        }
        if (cursor == 1)
        {
            if (nextFrame((byte) 4) > 1)
            {
                drawCornerBox(g, boxX + 57 - 2, boxY + rowGap + 2 - 2, barMarkWidth, barMarkHeight, 3, 0xB7FF00);
            }
        }
        else
        {
            drawCornerBox(g, boxX + 57 - 2, boxY + rowGap + 2 - 2, barMarkWidth, barMarkHeight, 3, 0xB7FF00);
        }

        drawImageClip(g, wordImages[0], 0, 108, 48, 12, boxX, boxY + 2 * rowGap);
        g.setColor(0x000000);
        g.fillRect((boxX + 71), (boxY + 2 * rowGap - 1), 53, 14);
        drawImageClip(g, wordImages[1], 22, 35, 11, 10, (boxX + 71 + 3), (boxY + 2 * rowGap - 1 + 2));
        drawImageClip(g, wordImages[1], 34, 36, 11, 9, (boxX + 71 + 39), (boxY + 2 * rowGap - 1 + 3));
        if (cursor == 2)
        {
            if (nextFrame((byte) 4) > 1)
            {
                if (menuSettings[2] == 1)
                {
                    drawCornerBox(g, boxX + 71 + 4 - 5, boxY + 2 * rowGap - 2, markWidth, markHeight, 3, 0xB7FF00);
                }
                else
                {
                    drawCornerBox(g, boxX + 71 + 39 - 4, boxY + 2 * rowGap - 2, markWidth, markHeight, 3, 0xB7FF00);
                }
            }
        }
        else
        {
            if (menuSettings[2] == 1)
            {
                drawCornerBox(g, boxX + 71 + 4 - 5, boxY + 2 * rowGap - 2, markWidth, markHeight, 3, 0xB7FF00);
            }
            else
            {
                drawCornerBox(g, boxX + 71 + 39 - 4, boxY + 2 * rowGap - 2, markWidth, markHeight, 3, 0xB7FF00);
            }
        }
    }


    /**
     * Draws a grid with a 19-pixel header and eight 18-pixel rows, then each entry's name and
     * score; the top three rows use the type-0 letter and digit images and the rest type 1.
     */
    private void drawHighScore(Graphics g)
    {
        boxWidth = 149;
        boxHeight = 165;
        boxX = (screenWidth - boxWidth) / 2;
        boxY = (screenHeight - boxHeight) / 2;

        g.setColor(0x8284E8);
        int i;
        // Nine rows in two columns, 67 and 83 pixels wide; the grid is 19 + 8 * 18 = 163 pixels
        // tall inside the 165-pixel box.
        for (i = 0; i < 9; i++)
        {
            if (i == 0)
            {
                g.drawRect((boxX), (boxY), 67, 19);
                g.drawRect((boxX + 67), (boxY), 83, 19);
            }
            else
            {
                g.drawRect((boxX), (boxY + 19 + (i - 1) * 18), 67, 18);
                g.drawRect((boxX + 67), (boxY + 19 + (i - 1) * 18), 83, 18);
            }
        }
        boxX = 34;
        boxY = 24;
        drawImageClip(g, wordImages[1], 0, 0, 26, 12, boxX, boxY);
        drawImageClip(g, wordImages[1], 26, 0, 25, 12, boxX + 74, boxY);

        boxX = 18;
        boxY = 46;
        boxHeight = 18;
        // Row i of the table is drawn at y = 46 + 18 * i.
        for (i = 0; i < 3; i++)
        {
            drawWord(g, highScoreNames[i], boxX, boxY + i * boxHeight, 0);
            drawNumber(g, highScores[i], boxX + 68, boxY + i * boxHeight, 0);
        }
        for (i = 3; i < 8; i++)
        {
            drawWord(g, highScoreNames[i], boxX, boxY + i * boxHeight, 1);
            drawNumber(g, highScores[i], boxX + 68, boxY + i * boxHeight, 1);
        }
    }


    /**
     * Draws the preview of the highlighted hero with its live shots and bullets in a clipped
     * frame, then its name, three stat bars and a scrolling column of hero icons.
     */
    private void drawHeroSelect(Graphics g)
    {
        boxX = 58;
        boxY = 6;
        int subHeight = 42;
        int y = 152;

        g.setColor(0x7A71F8);
        g.drawRoundRect(boxX, boxY, 110, 149, 6, 6);
        g.drawRoundRect(boxX, boxY + y, 110, subHeight, 6, 6);

        int regionX = boxX + 2;
        int regionW = 110 - 2 - 1;
        int regionY = boxY + 2;
        int regionH = 149 - 2 - 1;
        int csL = regionX;
        int csR = regionX + regionW;
        int csT = regionY;
        int csB = regionY + regionH;

        // Everything the preview hero fires is drawn inside this rectangle, one pixel inside the
        // frame on the left and top.
        g.setClip(csL, csT, csR - csL, csB - csT);
        int i;
        for (i = 0; i < shotCount; i++)
        {
            if (shotObjects[i].isActive())
            {
                short[] spriteBounds = shotObjects[i].getBounds();

                // Shots that reach past the frame edge are deactivated rather than clipped,
                // which returns their pool slots.
                if ((spriteBounds[0] < csL) || (spriteBounds[1] < csT) || (spriteBounds[0] + spriteBounds[2] > csR) || (spriteBounds[1] + spriteBounds[3] > csB))
                {
                    shotObjects[i].deactivate();
                }


                if (shotObjects[i].isActive())
                {
                    shotObjects[i].draw(g, (short) 0, (short) 0);
                }
            }
        }

        for (i = 0; i < bulletCount; i++)
        {
            if (bulletObjects[i].isActive())
            {
                short[][] rect = bulletObjects[i].getLine();
                
                int maxX = Math.max(rect[0][0], rect[0][2]);
                int minX = Math.min(rect[0][0], rect[0][2]);
                int maxY = Math.max(rect[0][1], rect[0][3]);
                int minY = Math.min(rect[0][1], rect[0][3]);

                if ((maxX < csL) || (minX > csR) || (maxY < csT + 50) || (minY > csB))
                {
                    bulletObjects[i].deactivate();
                }

                if (bulletObjects[i].isActive())
                {
                    bulletObjects[i].draw(g, (short) 0, (short) 0);
                }
            }
        }
        // The offset places the hero in frame coordinates; drawing uses a zero scroll offset.
        heroSprites[cursor].setOffset((short) csL, (short) csT);
        heroSprites[cursor].draw(g, (short) 0, (short) 0, (byte) 0);
        g.setClip(0, 0, screenWidth, screenHeight);

        g.setColor(0x7A71F8);
        g.fillRect(132, 109, 3, 3);
        g.drawLine(133, 110, 157, 88);
        g.drawLine(157, 88, 157, 22);
        g.fillRect(156, 21, 3, 3);

        //hero name
        boxX = 163;
        boxY = 8;
        switch (cursor)
        {
            case 0:
                drawImageClip(g, wordImages[3], 0, 0, 33, 10, boxX - 33, boxY);
                break;
            case 1:
                drawImageClip(g, wordImages[3], 4, 11, 26, 10, boxX - 26, boxY);
                break;
            case 2:
                drawImageClip(g, wordImages[3], 5, 21, 25, 11, boxX - 25, boxY);
                break;
            case 3:
                drawImageClip(g, wordImages[3], 4, 33, 26, 10, boxX - 26, boxY);
                break;
            case 4:
                drawImageClip(g, wordImages[3], 4, 77, 26, 8, boxX - 26, boxY);
                break;
        }
        
        boxX = 63;
        boxY = 162;
        
        drawImageClip(g, wordImages[3], 4, 44, 29, 10, boxX, boxY);
        drawImageClip(g, wordImages[3], 5, 55, 28, 10, boxX, boxY + 13);
        drawImageClip(g, wordImages[3], 4, 66, 29, 10, boxX, boxY + 26);

        //stat bars
        int bar;
        boxX = 98;
        boxY = 167;
        int topBar;
        int middleBar;
        int bottomBar;
        // Fixed stat bar lengths per hero index; index 4, the custom hero, gets 6 in all three.
        switch (cursor)
        {
            case 0:
                topBar = 5;
                middleBar = 3;
                bottomBar = 8;
                break;
            case 1:
                topBar = 6;
                middleBar = 6;
                bottomBar = 4;
                break;
            case 2:
                topBar = 4;
                middleBar = 7;
                bottomBar = 4;
                break;
            case 3:
                topBar = 8;
                middleBar = 6;
                bottomBar = 3;
                break;
            default:
                topBar = 6;
                middleBar = 6;
                bottomBar = 6;
                break;
        }
        // Each bar is made of 7-pixel segments at an 8-pixel pitch, with two light rows over one
        // dark row.
        for (bar = 0; bar < topBar; bar++)
        {
            g.setColor(0x52D500);
            g.fillRect(boxX + bar * 8, boxY, 7, 2);
            g.setColor(0x389801);
            g.fillRect(boxX + bar * 8, boxY + 2, 7, 1);
        }
        for (bar = 0; bar < middleBar; bar++)
        {
            g.setColor(0x52D500);
            g.fillRect(boxX + bar * 8, boxY + 13, 7, 2);
            g.setColor(0x389801);
            g.fillRect(boxX + bar * 8, boxY + 13 + 2, 7, 1);
        }
        for (bar = 0; bar < bottomBar; bar++)
        {
            g.setColor(0x52D500);
            g.fillRect(boxX + bar * 8, boxY + 26, 7, 2);
            g.setColor(0x389801);
            g.fillRect(boxX + bar * 8, boxY + 26 + 2, 7, 1);
        }
        boxX = 6;
        boxY = 20;

        int iconSize = 35;

        int icon;
        // The icon sheet has two 35-pixel columns, so icon n is cut from column n % 2 and row n /
        // 2. Visible icons sit 41 pixels apart and every other one is shifted 11 pixels right.
        for (icon = scrollOffset; icon <= scrollOffset + 3; icon++)
        {
            drawImageClip(g, selectImages[0], (icon % 2) * iconSize, (icon / 2) * iconSize, iconSize, iconSize, boxX + ((icon - scrollOffset) % 2) * 11, boxY + (icon - scrollOffset) * 41);
        }
        drawImageClip(g, selectImages[1], (cursor % 2) * iconSize, (cursor / 2) * iconSize, iconSize, iconSize, boxX + ((cursor - scrollOffset) % 2) * 11, boxY + (cursor - scrollOffset) * 41);

        boxX = 23;
        boxY = 11;
        int viewPortLength = 172;

        g.drawImage(arrowImages[1], boxX, boxY, 0);
        g.drawImage(arrowImages[2], boxX, boxY + viewPortLength, 0);

    }


    /**
     * Moves the cursor and applies edits first, then draws the palette, both drawing grids, the
     * paint and erase toggles, the save and cancel buttons and the cursor.
     */
    private void drawHeroEditor(Graphics g)
    {
        updateCursor();

        //palette
        boxX = LevelData.editorRects[0][0] - 3;
        boxY = LevelData.editorRects[0][1] - 3;
        boxWidth = 93;
        boxHeight = 49;
        drawCornerBox(g, boxX, boxY, boxWidth, boxHeight, 8, 0x7774A0);
        g.setColor(0x000000);
        g.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);

        int i;
        for (i = 0; i < 32; i++)
        {
            g.setColor(LevelData.palette[i]);
            // The 32 palette colours are 10-pixel swatches on an 11-pixel pitch in 8 columns, so
            // colour 13 sits at column 5, row 1.
            g.fillRect(boxX + 3 + i % 8 * 11, boxY + 3 + i / 8 * 11, 10, 10);
        }
        drawCornerBox(g, boxX + 2 + colorIndex % 8 * 11, boxY + 2 + colorIndex / 8 * 11, 11, 11, 3, 0xB7FF00);

        boxX = 6;
        boxY = 8;
        g.drawImage(rebuildImages[4], boxX, boxY, 0);
        //painted pixels of both drawing areas
        for (i = 0; i < 875; i++)
        {
            // A cell is drawn only when its RGB bits are nonzero, so a colour whose RGB is 0 would
            // not show; each cell is a 2 by 2 block.
            if ((mineGrid[0][i] & 0xFFFFFF) > 0)
            {
                g.setColor(mineGrid[0][i]);
                g.fillRect((LevelData.editorRects[1][0] + (i % 25) * 2), (LevelData.editorRects[1][1] + (i / 25) * 2), 2, 2);
            }
            if ((mineGrid[1][i] & 0xFFFFFF) > 0)
            {
                g.setColor(mineGrid[1][i]);
                g.fillRect((LevelData.editorRects[2][0] + (i % 35) * 2), (LevelData.editorRects[2][1] + (i / 35) * 2), 2, 2);
            }
        }

        // The two toggle images swap halves of the sprite sheet so that exactly one of paint or
        // erase appears selected.
        if (painting)
        {
            drawImageClip(g, rebuildImages[3], 25, 0, 25, 19, LevelData.editorRects[3][0], LevelData.editorRects[3][1]);
        }
        else
        {
            drawImageClip(g, rebuildImages[3], 0, 0, 25, 19, LevelData.editorRects[3][0], LevelData.editorRects[3][1]);
        }

        if (!painting)
        {
            drawImageClip(g, rebuildImages[3], 25, 19, 25, 19, LevelData.editorRects[4][0], LevelData.editorRects[4][1]);
        }
        else
        {
            drawImageClip(g, rebuildImages[3], 0, 19, 25, 19, LevelData.editorRects[4][0], LevelData.editorRects[4][1]);
        }

        g.setColor(0x7A71F8);
        g.drawRoundRect(LevelData.editorRects[5][0], LevelData.editorRects[5][1], LevelData.editorRects[5][2], LevelData.editorRects[5][3], 6, 6);
        drawImageClip(g, wordImages[1], 0, 23, 32, 12, LevelData.editorRects[5][0] + (LevelData.editorRects[5][2] - 32) / 2, LevelData.editorRects[5][1] + (LevelData.editorRects[5][3] - 12) / 2);
        g.drawRoundRect(LevelData.editorRects[6][0], LevelData.editorRects[6][1], LevelData.editorRects[6][2], LevelData.editorRects[6][3], 6, 6);
        drawImageClip(g, wordImages[1], 1, 12, 31, 11, LevelData.editorRects[6][0] + (LevelData.editorRects[6][2] - 31) / 2, LevelData.editorRects[6][1] + (LevelData.editorRects[6][3] - 11) / 2);

        if (painting)
        {
            g.drawImage(rebuildImages[0], cursorX, (cursorY - 15), 0);
        }
        else
        {
            g.drawImage(rebuildImages[1], cursorX, (cursorY - 11), 0);
        }


        // The step is 5 pixels over the palette, the buttons or empty space, and 2 over either
        // drawing grid, where it crosses one cell per frame.
        if ((hitCell < 32) || (hitCell >= 875 * 2 + 32))
        {
            moveStepX = 5;
            moveStepY = 5;
        }
        else
        {
            moveStepX = 2;
            moveStepY = 2;
        }
        if (hitCell < 0)
        {
            g.drawImage(rebuildImages[2], cursorX, (cursorY - 3 - 18), 0);
        }
    }

    /**
     * Shows the title image, five name slots with an underline each (the current one blinks), and
     * a 7-column grid of 26 letters with the highlighted letter redrawn on top in the other style.
     */
    private void drawNameEntry(Graphics g)
    {
        boxX = screenWidth / 2;
        boxY = 30;
        g.drawImage(wordImages[2], boxX, boxY, Graphics.HCENTER | Graphics.VCENTER);

        int fieldWidth = 76;
        int fieldHeight = 15;
        boxX = (screenWidth - fieldWidth) / 2;
        boxY = 60;
        g.setColor(0x3D305F);
        g.fillRect(boxX, boxY, fieldWidth, fieldHeight);
        g.setColor(0x000000);
        g.fillRect(boxX + 1, boxY + 1, fieldWidth - 2, fieldHeight - 2);
        int i;
        g.setColor(0xFFFFFF);
        // Slots are 10 pixels apart starting 15 pixels into the field; a slot with -1 shows only
        // its underline.
        for (i = 0; i < 5; i++)
        {
            if (i == cursor)
            {
                if (nextFrame((byte) 4) > 1)
                {
                    g.drawLine((boxX + 15 + i * 10), boxY + 11, (boxX + 15 + i * 10 + 7), boxY + 11);
                }
            }
            else
            {
                g.drawLine((boxX + 15 + i * 10), boxY + 11, (boxX + 15 + i * 10 + 7), boxY + 11);
            }
            if (nameLetters[i] >= 0 && nameLetters[i] < 26)
            {
                drawLetter(g, nameLetters[i], boxX + 15 + i * 10, boxY + 3, 0);
            }
        }

        int gridWidth = 100;
        int gridHeight = 70;
        boxX = (screenWidth - gridWidth) / 2;
        boxY = 80;
        g.setColor(0x7A71F8);
        g.drawRect(boxX, boxY, gridWidth, gridHeight);

        // Letter i sits at column i % 7 and row i / 7, on a 13 by 15 pixel pitch, matching the
        // plus and minus 7 steps in handleMenuKey.
        for (i = 0; i < 26; i++)
        {
            drawLetter(g, i, boxX + 8 + (i % 7) * 13, boxY + 9 + (i / 7) * 15, 1);
        }
        drawLetter(g, letterIndex, boxX + 8 + (letterIndex % 7) * 13, boxY + 9 + (letterIndex / 7) * 15, 0);
    }

    /**
     * After name entry, shows one story page at a time: the page picture above y = 208 and the
     * text scrolling up below it. After play, slides the ending picture down over the ending hero.
     */
    private void drawStory(Graphics g)
    {
        switch (prevState)
        {
            case STATE_NAME_ENTRY:
                g.drawImage(stageImages[cursor], (screenWidth - stageImages[cursor].getWidth()) / 2, (208 - stageImages[cursor].getHeight()) / 2, 0);

                textWidth = (short) font.stringWidth(storyText[cursor][1]);
                boxWidth = textWidth;
                // The text box is the whole lines that fit below y = 208, minus one. With a 320
                // layout height and fontHeight 12 that is 112 / 16 * 16 - 16 = 96 pixels.
                boxHeight = (screenHeight - 208) / (fontHeight+4)*(fontHeight+4) - (fontHeight+4);
                int lineCount = storyText[cursor].length;
                boxX = (screenWidth - boxWidth) / 2;
                boxY = 208;
                g.setColor(0x6AC1FF);

                g.setClip(boxX, boxY, boxWidth, boxHeight);
                int i;
                for (i = 0; i < lineCount; i++)
                {
                    g.drawString(storyText[cursor][i], boxX, boxY + boxHeight + i * (fontHeight+4) + frameCounter, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);

                // Text moves up one pixel per frame. A page ends once its last line has passed the
                // top of the box, after 96 + lines * 16 frames in the example above.
                frameCounter -= 1;
                if (frameCounter < (-boxHeight - lineCount * (fontHeight+4)))
                {
                    frameCounter = 0;
                    cursor++;
                    if (cursor >= storyText.length)
                    {
                        prevState = state;
                        nextState = STATE_LEVEL_INTRO;
                    }
                }
                break;

            case STATE_PLAY:
                // The ending picture starts just above the screen and moves down one pixel per
                // frame; once it has moved its own height, the main menu is requested.
                g.drawImage(endImage, 0, frameCounter - endImage.getHeight(), 0);
                heroSprites[0].draw(g, (short) 0, (short) 0, (byte) 0);
                frameCounter += 1;
                if (frameCounter > endImage.getHeight())
                {
                    prevState = state;
                    nextState = STATE_MENU;
                }
                break;
        }
    }


    /**
     * Holds the frozen stage for 60 frames while a level label and the level number blink, then
     * starts play.
     */
    private void drawLevelIntro(Graphics g)
    {
        stage.drawStill(g);
        drawHud(g);
        if (frameCounter < 60)
        {
            // The label is visible when frameCounter % 20 is 7 to 19, so it shows 13 of every 20
            // frames.
            if ((frameCounter % 20) > 6)
            {
                drawImageClip(g, gameWordImages[0], 0, 55, 53, 16, (screenWidth - 53) / 2, (screenHeight) / 2);
                switch (level)
                {
                    case 0:
                        drawImageClip(g, gameWordImages[0], 53, 56, 14, 13, (screenWidth - 14) / 2, screenHeight / 2 + 2);
                        break;
                    case 1:
                        drawImageClip(g, gameWordImages[0], 68, 56, 15, 13, (screenWidth - 15) / 2, screenHeight / 2 + 2);
                        break;
                    case 2:
                        drawImageClip(g, gameWordImages[0], 82, 56, 14, 13, (screenWidth - 14) / 2, screenHeight / 2 + 2);
                        break;
                    case 3:
                        drawImageClip(g, gameWordImages[0], 97, 56, 14, 13, (screenWidth - 14) / 2, screenHeight / 2 + 2);
                        break;
                    case 4:
                        drawImageClip(g, gameWordImages[0], 111, 56, 15, 13, (screenWidth - 14) / 2 - 1, screenHeight / 2 + 2);
                        break;
                }
            }
        }
        else
        {
            prevState = state;
            nextState = STATE_PLAY;
        }
        frameCounter++;
    }

    /**
     * Draws and advances one game frame, then watches the world's result to end the level.
     */
    private void drawGame(Graphics g)
    {
        // Game logic runs inside paint: world.update consumes keysHeld and advances one step per
        // painted frame, between the background and foreground layers.
        stage.drawBackground(g, world.getScrollX(), world.getScrollY(), world.getShakeX(), world.getShakeY());
        world.update(g, keysHeld, stage.getScrollSpeed(), stage.getScrollOffset());
        stage.drawForeground(g);
        drawHud(g);
        drawDrop(g);
        world.handleSpawn(stage.getSpawn());
        world.handleEvent(stage.getEvent());
        // A result of -1 is a loss: a label blinks for 15 frames, then game over is requested.
        if (world.getResult() == -1)
        {
            if (frameCounter < 15)
            {
                if ((frameCounter % 5) > 2)
                {
                    drawImageClip(g, gameWordImages[0], 0, 40, 62, 15, (screenWidth - 62) / 2, (screenHeight) / 2);
                }
            }
            else
            {
                prevState = state;
                nextState = STATE_GAME_OVER;
            }
            frameCounter++;
        }
        else if (world.getResult() == 1)
        {
            if (frameCounter < 15)
            {
                if ((frameCounter % 5) > 2)
                {
                    if (level == 4)
                    {
                        drawImageClip(g, gameWordImages[0], 0, 0, 125, 25, (screenWidth - 125) / 2, (screenHeight) / 2);
                    }
                    else
                    {
                        drawImageClip(g, gameWordImages[0], 0, 25, 62, 15, (screenWidth - 62) / 2, (screenHeight) / 2);
                    }
                }
            }
            else
            {
                // level advances here during paint, and the freeing code in updateState steps it
                // back by one to release the finished level. Because updateState runs before the
                // next paint, this increment happens once.
                level++;
                if (level > 4)
                {
                    prevState = state;
                    nextState = STATE_STORY;
                }
                else
                {
                    prevState = state;
                    nextState = STATE_LEVEL_INTRO;
                }
            }
            frameCounter++;
        }

    }

    /**
     * Game over shows the frozen stage, a centred label and two 15-pixel-tall glyphs at the bottom
     * corners, which sit under the left and right soft keys that send Yes and No.
     */
    private void drawGameOver(Graphics g)
    {
        stage.drawStill(g);

        drawImageClip(g, gameWordImages[0], 63, 25, 67, 15, (screenWidth - 63) / 2, (screenHeight) / 2);

        drawImageClip(g, gameWordImages[0], 68, 40, 15, 15, 0, screenHeight - 15);
        drawImageClip(g, gameWordImages[0], 96, 40, 16, 15, screenWidth - 16, screenHeight - 15);
    }

    /**
     * Keeps each pixel's RGB and replaces its alpha with the low 8 bits of brightness. For
     * example, brightness 51 gives alpha 0x33 and 255 makes the pixels opaque.
     */
    private void tintPixels(int[] pixels, int brightness)
    {
        int count = pixels.length;
        int alphaMask = ((brightness & 255) << 24) & 0xFF000000;
        for (int idx = 0; idx < count; idx++)
        {
            pixels[idx] = (pixels[idx] & 0x0FFFFFF) | alphaMask;
        }
    }

    /**
     * Frames 0 to 23 reveal a white start screen; frames 24 to 39 fade the game logo in with a
     * row-by-row sine wave and a widening centre strip.
     */
    private void drawIntroAnimation(Graphics g)
    {
        int yOffset;
        int logoX;

        if (frameCounter < 24)
        {
            //show monternet
            g.setColor(255,255,255);
            g.fillRect(0,0,screenWidth,screenHeight);

            // Stacks a 72-pixel logo, 20-pixel gaps and a 20-pixel slogan, and centres the stack
            // vertically.
            yOffset = (screenHeight - 72 - 20 - 20) / 2;
            g.drawImage(logoImage, (screenWidth - 120) / 2, yOffset, 0);

            yOffset = yOffset + 72 + 20;

            // The slogan is uncovered left to right by widening the clip 5 pixels per frame, so
            // 100 pixels are visible by frame 20.
            g.setClip((screenWidth - 120) / 2, yOffset, frameCounter * 5, 20);
            g.drawImage(sloganImage, (screenWidth - 120) / 2, yOffset, 0);

            // Reset clip to full screen
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        else if( frameCounter < 40)
        {
            directGraphics = DirectUtils.getDirectGraphics(g);
            g.setColor(255,255,255);
            g.fillRect(0,0,screenWidth,screenHeight);

            g.drawImage(bboxImage, 0, 0, 0);

            // logo
            {
                // The alpha is rewritten on the whole array every frame, so the fade does not
                // build up across frames.
                tintPixels(logoPixels, logoWave);
                for (int j = 0; j < boxHeight; j++)
                {
                    // Row j moves sideways by logoOffset * sineTable[j] / 100000; for example, on
                    // the first frame row 25 moves the full 45 pixels, and row 0 does not move.
                    logoX = boxX + ((logoOffset * sineTable[j]) / 100000) + (boxWidth - logoWidthReveal)/2;

                    // Each row draws a strip logoWidthReveal pixels wide, starting at the same
                    // centred column in the source array and on screen, so the logo opens from the
                    // middle outwards.
                    directGraphics.drawPixels(logoPixels, true, j * boxWidth + ((boxWidth - logoWidthReveal)/2), boxWidth,
                                              logoX, boxY + j, logoWidthReveal, 1, 0, DirectGraphics.TYPE_INT_8888_ARGB);
                }
                logoOffset -= 3;
                // The alpha rises by 51 over frames 24 to 29, which draw with 0, 51, 102, 153, 204
                // and 255; it then falls by 34 until frame 34 and rises by 34 after that.
                if( (frameCounter - 24)  <= 5 )
                {
                    logoWave += 51;
                }
                else if( (frameCounter - 24)  <= 10 )
                {
                    logoWave -= 34;
                }
                else
                {
                    logoWave += 34;
                }
                // With a start of 6 and steps of 8, the strip after k frames is 6 + 8k pixels
                // wide, capped at the logo width.
                logoWidthReveal += 8;

                if( logoWidthReveal > boxWidth)
                {
                    logoWidthReveal = boxWidth;
                }
            }
        }

    }

    /**
     * Applies a pending transition: it sets the new layout size, clears frameCounter, runs the
     * exit work for the pair of old and new state, and only then makes nextState current.
     */
    private void updateState()
    {
        // When nothing is pending this frame does nothing, so a state is entered only once per
        // request.
        if (nextState != state)
        {
            //exit old state
            setScreenSize(nextState);
            // Every state uses frameCounter as its own timer or scroll offset, so it starts from 0
            // in each new state.
            frameCounter = 0;

            switch (state)
            {
                // The first transition out of the -1 sentinel only loads the intro assets.
                case -1:
                    loadAssets(STATE_LOGO);
                    break;

                case STATE_LOGO:
                    freeAssets(STATE_LOGO);
                    loadAssets(STATE_MENU);
                    menuIndex = 0;
                    // The save record is checked again on each entry to the menu, because play and
                    // pause may have just written it.
                    hasSave = recordExists("save");
                    break;

                case STATE_MENU:
                    switch (nextState)
                    {
                        case STATE_HELP:
                        case STATE_OPTIONS:
                        case STATE_HIGHSCORE:
                            // The config record is re-read and copied into menuSettings, so the
                            // options screen starts from the stored values rather than edits left
                            // from an earlier visit.
                            loadConfig("config");
                            scrollSpeed = 0;
                            menuSettings[0] = sound.isSoundEnabled() ? (byte) 1 : (byte) 0;
                            menuSettings[1] = gameSpeed;
                            menuSettings[2] = hardMode ? (byte) 1 : (byte) 0;
                            cursor = 0;
                            break;
                        case STATE_HERO_SELECT:
                            cursor = 0;
                            resetHero(cursor);
                            // The custom hero's drawing is reloaded so the preview and the choice
                            // at index 4 reflect what was last saved.
                            loadBoard("mine");
                            scrollOffset = 0;
                            break;
                        case STATE_HERO_EDITOR:
                            loadBoard("mine");

                            cursor = 0;
                            keysHeld = 0;
                            // The editor cursor starts in the middle of the palette rectangle, in
                            // painting mode with colour 0 and line mode off.
                            cursorX = (short) (LevelData.editorRects[0][0] + LevelData.editorRects[0][2] / 2);
                            cursorY = (short) (LevelData.editorRects[0][1] + LevelData.editorRects[0][3] / 2);
                            moveStepX = 5;
                            moveStepY = 5;
                            colorIndex = 0;
                            painting = true;
                            lineMode = false;
                            break;
                        case STATE_LEVEL_INTRO:
                            // Starting a level from the menu, as Continue does, releases the menu
                            // and hero-preview assets before loading the gameplay ones.
                            freeAssets(STATE_MENU);
                            loadAssets(STATE_PLAY);
                            break;

                    }
                    break;

                case STATE_PAUSE:
                    switch (nextState)
                    {
                        case STATE_MENU:
                            // On quit from pause, the score is taken from the world and both
                            // records are written before the gameplay assets, the world included,
                            // are released.
                            score = world.getScore();
                            saveHighScore("highScore");

                            saveGame("save");

                            freeAssets(STATE_PLAY);
                            loadAssets(STATE_MENU);

                            menuIndex = 0;
                            hasSave = recordExists("save");
                            break;
                        case STATE_HELP:
                            scrollSpeed = 0;
                            cursor = 0;
                            break;
                        case STATE_PLAY:
                            // Held keys are cleared when resuming, so a direction held while the
                            // menu opened does not move the hero.
                            keysHeld = 0;
                            break;
                    }
                    break;

                case STATE_HELP:
                case STATE_OPTIONS:
                    switch (nextState)
                    {
                        case STATE_MENU:
                            // Options edited through OK are stored when returning to the main
                            // menu. A visit to help also passes here and stores unchanged values.
                            saveOptions("config");
                            break;
                    }
                    break;

                case STATE_HIGHSCORE:
                    switch (nextState)
                    {
                    }
                    break;

                case STATE_HERO_SELECT:
                    switch (nextState)
                    {
                        case STATE_HERO_EDITOR:
                            // Entered from hero select when the custom hero has no drawing yet;
                            // the editor starts from the same defaults as when opened from the
                            // main menu.
                            loadBoard("mine");

                            cursor = 0;
                            keysHeld = 0;
                            cursorX = (short) (LevelData.editorRects[0][0] + LevelData.editorRects[0][2] / 2);
                            cursorY = (short) (LevelData.editorRects[0][1] + LevelData.editorRects[0][3] / 2);
                            moveStepX = 5;
                            moveStepY = 5;
                            colorIndex = 0;
                            painting = true;
                            lineMode = false;
                            break;
                        case STATE_NAME_ENTRY:
                            cursor = 0;
                            letterIndex = 0;
                            // All five name slots start blank, so OK cannot accept the name until
                            // a letter has been placed.
                            for (int i = 0; i < 5; i++)
                            {
                                nameLetters[i] = -1;
                            }
                            break;
                    }
                    break;
                case STATE_HERO_EDITOR:
                    switch (nextState)
                    {
                        case STATE_HERO_SELECT:
                            cursor = 0;
                            resetHero(cursor);
                            loadBoard("mine");
                            scrollOffset = 0;
                            break;
                    }
                    break;
                case STATE_NAME_ENTRY:
                    switch (nextState)
                    {
                        case STATE_HERO_SELECT:
                            cursor = 0;
                            resetHero(cursor);
                            loadBoard("mine");
                            scrollOffset = 0;
                            break;
                        case STATE_STORY:
                            // Leaving name entry for the story frees the menu and hero-preview
                            // assets; cursor then selects story page 0.
                            freeAssets(STATE_MENU);
                            loadAssets(STATE_STORY);
                            cursor = 0;
                            break;
                    }
                    break;
                case STATE_STORY:
                    switch (nextState)
                    {
                        case STATE_MENU:
                            freeAssets(STATE_STORY);
                            loadAssets(STATE_MENU);

                            menuIndex = 0;
                            hasSave = recordExists("save");
                            break;
                        case STATE_LEVEL_INTRO:
                            freeAssets(STATE_STORY);
                            loadAssets(STATE_PLAY);
                            break;
                    }
                    break;

                case STATE_LEVEL_INTRO:
                    // Held keys are cleared as play starts, so the hero does not move until a key
                    // is pressed in play.
                    keysHeld = 0; //clear keysHeld
                    break;
                case STATE_PLAY:
                    switch (nextState)
                    {
                        case STATE_PAUSE:
                            // The pause menu always opens on its first entry, resume.
                            menuIndex = 0;
                            break;

                        case STATE_STORY:
                            score = world.getScore(); //save highest score
                            saveHighScore("highScore");

                            // The cleared level's enemies are freed under its own number.
                            level--;
                            freeAssets(STATE_PLAY);
                            level++;
                            loadAssets(STATE_STORY);
                            cursor = 0;
                            break;

                        case STATE_LEVEL_INTRO:
                            // A cleared level is saved after drawGame advanced level, with the
                            // score it reached. The cleared level's assets are freed under its
                            // own number, then the gameplay assets are loaded for the new level.
                            score = world.getScore();
                            saveGame("save");

                            level--;
                            freeAssets(STATE_PLAY);
                            level++;
                            loadAssets(STATE_PLAY);

                            break;

                        case STATE_GAME_OVER:
                            // The game-over state saves the current level, so Continue from the
                            // menu retries the level that was lost.
                            cursor = 0;

                            score = world.getScore(); //save highest score
                            saveHighScore("highScore");
                            saveGame("save");
                            break;
                    }
                    break;

                case STATE_GAME_OVER:
                    switch (nextState)
                    {
                        case STATE_MENU:
                            // A retry goes through freeAssets and loadAssets for play, so the
                            // world, stage and enemies of the same level are rebuilt from scratch.
                            freeAssets(STATE_PLAY);
                            loadAssets(STATE_MENU);

                            menuIndex = 0;
                            hasSave = recordExists("save");
                            break;

                        case STATE_LEVEL_INTRO:
                            freeAssets(STATE_PLAY);
                            loadAssets(STATE_PLAY);
                            break;

                    }
                    break;


            }
            // state is assigned last, because loadAssets sets it to STATE_LOADING while loading.
            state = nextState;
        }

    }


    /**
     * Processes soft key events (options/back buttons).
     * @param key The soft key code.
     */
    private void fireSoftKey(int key)
    {
        // Maps the soft keys to the command each screen expects: left means OK, Menu or Yes, and
        // right means Back, Skip or No. States not listed ignore the key.
        if (key == KEY_SOFT_LEFT)
        {
            switch (state)
            {
                case STATE_MENU:
                case STATE_HERO_SELECT:
                case STATE_NAME_ENTRY:
                case STATE_STORY:
                case STATE_PAUSE:
                case STATE_OPTIONS:
                    commandAction(okCommand, this);
                    break;

                case STATE_PLAY:
                    commandAction(menuCommand, this);
                    break;

                case STATE_GAME_OVER:
                    //new game
                    commandAction(yesCommand, this);
                    break;
            }
        }
        else if ((key == KEY_SOFT_RIGHT))
        {
            switch (state)
            {
                case STATE_PAUSE:
                case STATE_HERO_SELECT:
                case STATE_NAME_ENTRY:
                case STATE_OPTIONS:
                case STATE_HELP:
                case STATE_HIGHSCORE:
                    commandAction(backCommand, this);
                    break;

                case STATE_STORY:
                    commandAction(skipCommand, this);
                    break;

                case STATE_GAME_OVER:
                    commandAction(noCommand, this);
                    break;
            }
        }
    }


    /**
     * Renders the soft key indicators on the screen.
     * @param g The Graphics context to render to.
     */
    private void drawSoftKeys(Graphics g)
    {
        // Captions are left- or right-aligned against the canvas bottom; the right caption is
        // placed by the width of a two-character string plus 2 pixels.
        textWidth = (short) (font.stringWidth("选择") + 2);
        switch (state)
        {
            case STATE_MENU:
                drawOutlinedText(g, "确认", 0, getHeight()-fontHeight-1, 0, 0xFFFF00);
                break;
            case STATE_HELP:
            case STATE_HIGHSCORE:
                drawOutlinedText(g, "返回", getWidth()-textWidth-1, getHeight()-fontHeight-1, 0, 0xFFFF00);
                break;

            case STATE_NAME_ENTRY:
                drawOutlinedText(g, "确认", 0, getHeight()-fontHeight-1, 0, 0xFFFF00);
                drawOutlinedText(g, "返回", getWidth()-textWidth-1, getHeight()-fontHeight-1, 0, 0xFFFF00);
                break;
            case STATE_OPTIONS:
            case STATE_HERO_SELECT:
                drawOutlinedText(g, "确认", 0, getHeight()-fontHeight-1, 0, 0xFFFF00);
                drawOutlinedText(g, "返回", getWidth()-textWidth-1, getHeight()-fontHeight-1, 0, 0xFFFF00);
                break;
            case STATE_STORY:
                if (prevState == STATE_NAME_ENTRY)
                {
                    drawOutlinedText(g, "确认", 0, getHeight()-fontHeight-1, 0, 0xFFFF00);
                }
                drawOutlinedText(g, "跳过", getWidth()-textWidth-1, getHeight()-fontHeight-1, 0, 0xFFFF00);
                break;
        }
    }
     
    /**
     * Draws the HUD frames, health line, score, lives, energy pips and bombs; the layout differs
     * between even levels, which are tall, and odd levels, which are wide.
     */
    private void drawHud(Graphics g)
    {
        if (level%2 == 0)
        {
            g.drawImage(statusImages[0], 0, 5, 0);

            byte health = world.getHealth();

            g.setColor(0xFEFA80);
            // On even levels the health line is health pixels long, starting at x = 29 and drawn
            // in three shades on rows 7 to 9.
            g.drawLine(29, 7, 28 + health, 7);
            g.setColor(0xFFB567);
            g.drawLine(29, 8, 28 + health, 8);
            g.setColor(0xE7831A);
            g.drawLine(29, 9, 28 + health, 9);
            
            g.drawImage(statusImages[1], screenWidth, 5, Graphics.TOP | Graphics.RIGHT);
            drawNumber(g, world.getScore(), screenWidth - 63, 8, 2);

            g.drawImage(statusImages[2], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);

        }
        else
        {
            g.drawImage(statusImages[10], 0, 0, 0);

            byte health = world.getHealth();

            g.setColor(0xFEFA80);
            g.drawLine(29, 2, 28 + health * 82 / 57, 2);
            g.setColor(0xFFB567);
            g.drawLine(29, 3, 28 + health * 82 / 57, 3);
            g.setColor(0xE7831A);
            g.drawLine(29, 4, 28 + health * 82 / 57, 4);
            
            g.drawImage(statusImages[1], screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
            drawNumber(g, world.getScore(), screenWidth - 63, 3, 2);

            g.drawImage(statusImages[9], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);

        }
 
        g.drawImage(statusImages[3], 7, screenHeight - 13, 0);
        drawNumber(g, world.getLives(), 28, screenHeight - 12, 3);

        int energy = world.getEnergy();
        // One pip per 10 energy, up to 10 pips, with the first 2, the next 3 and the rest each
        // using their own image. For example, energy 73 gives 7 pips in groups of 2, 3 and 2.
        int pips = Math.min(10, energy / 10);
        for (int i = 0; i < pips; i++)
        {
            if (i < 2)
            {
                g.drawImage(statusImages[4], 49 + 5 * i, screenHeight - 7, 0);
            }
            else if (i < 5)
            {
                g.drawImage(statusImages[5], 49 + 5 * i, screenHeight - 7, 0);
            }
            else
            {
                g.drawImage(statusImages[6], 49 + 5 * i, screenHeight - 7, 0);
            }
        }

        // One bomb icon per remaining bomb, 6 pixels apart from 41 pixels left of the right edge.
        for (int i = 0; i < world.getBombs(); i++)
        {
            g.drawImage(statusImages[7], screenWidth - 41 + i * 6, screenHeight - 10, 0);
        }
        
        g.drawImage(statusImages[8], screenWidth - 18, screenHeight - 18, 0);
    }

    /**
     * Draws digits by clipping a horizontal strip of digit glyphs; type selects the strip and the
     * style: types 0 and 1 draw only the needed digits, type 2 draws ten digits with leading
     * zeros, and type 3 draws a single digit.
     */
    private void drawNumber(Graphics g, int value, int x, int y, int type)
    {
        if (type < 2)
        {
            // The digit count comes from repeated division, so a value of 0 gives 0 digits and
            // nothing is drawn. The value 305 has 3 digits: 5 at x + 14, 0 at x + 7 and 3 at x.
            int digits = 0;
            for (int rest = value; rest > 0; rest /= 10)
            {
                digits++;
            }
            byte i;
            for (i = 0; i < digits; i++)
            {
                g.setClip(x + (digits - 1 - i) * 7, y, 6, 6);
                g.drawImage(numImages[type], x + (digits - 1 - i) * 7 - (value % 10) * 6, y, 0);
                value /= 10;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        else if (type == 2)
        {
            // Always ten digits at a 6-pixel pitch, from 5-pixel glyphs, so 1234 draws as
            // 0000001234.
            int digits = 10;
            byte i;
            for (i = 0; i < digits; i++)
            {
                g.setClip(x + (digits - 1 - i) * 6, y, 5, 5);
                g.drawImage(numImages[type], x + (digits - 1 - i) * 6 - (value % 10) * 5, y, 0);
                value /= 10;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        else if (type == 3)
        {
            // A single 10-pixel glyph chosen by value. For values up to 4 the strip is placed one
            // pixel further left, and for 4 the clip is one pixel taller.
            g.setClip(x, y, 10, 10 + ((value == 4) ? 1 : 0));
            g.drawImage(numImages[type], x - (value * 10) - ((value > 4) ? 0 : 1), y, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Draws a name from letter indices, skipping any entry outside 0 to 25; each letter advances
     * the pen by its own width from LevelData.letterRects plus 1 pixel.
     */
    private void drawWord(Graphics g, byte[] nameIndices, int x, int y, int size)
    {
        int length = nameIndices.length;
        int offset = 0;
        int i;
        for (i = 0; i < length; i++)
        {
            if (nameIndices[i] >= 0 && nameIndices[i] < 26)
            {
                drawLetter(g, nameIndices[i], x + offset, y, size);
                // Blank slots add no space, so a name with a blank in the middle is drawn closed
                // up.
                offset += LevelData.letterRects[nameIndices[i]][2] + 1;
            }
        }
    }

    /**
     * Cuts letter index out of the chosen letter sheet using its x, y, width and height from
     * LevelData.letterRects.
     */
    private void drawLetter(Graphics g, int index, int x, int y, int size)
    {
        if (index >= 0 && index < 26)
        {
            drawImageClip(g, letterImages[size], LevelData.letterRects[index][0], LevelData.letterRects[index][1], LevelData.letterRects[index][2], LevelData.letterRects[index][3], (x), (y));
        }
    }

    /**
     * Draws the loading image and a 162 by 3 bar frame two thirds of the way down the canvas.
     */
    private void drawLoadProgress(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(loadImage, getWidth() / 2 , getHeight() * 2 / 3 - 20, Graphics.HCENTER | Graphics.VCENTER);

        g.setColor(0xAAFF00);
        // The fill is 160 * loadStep / loadTotal pixels with integer division. For example, step 3
        // of 9 gives 53 pixels.
        g.fillRect((getWidth() - 162) / 2 + 1, getHeight() * 2 / 3 + 1, 160 * loadStep / loadTotal, 2);

        g.setColor(0x3D305F);
        g.drawRect((getWidth() - 162) / 2, getHeight() * 2 / 3, 162, 3);
    }

    /**
     * Moves the editor cursor by the held directions, looks up what lies under it, paints in line
     * mode, and handles a fire press on the palette, a grid cell or one of the four buttons.
     */
    private void updateCursor()
    {
        // The cursor is kept between x 0 and screenWidth - 2 and between y 2 and screenHeight.
        if ((keysHeld & 1) != 0)
        {
            cursorY -= moveStepY;
            if (cursorY < 2)
            {
                cursorY = 2;
            }
        }
        if ((keysHeld & 2) != 0)
        {
            cursorY += moveStepY;
            if (cursorY > screenHeight)
            {
                cursorY = (screenHeight);
            }
        }
        if ((keysHeld & 4) != 0)
        {
            cursorX -= moveStepX;
            if (cursorX < 0)
            {
                cursorX = 0;
            }
        }
        if ((keysHeld & 8) != 0)
        {
            cursorX += moveStepX;
            if (cursorX > screenWidth - 2)
            {
                cursorX = (short) (screenWidth - 2);
            }
        }

        // hitCell codes are: 0 to 31 a palette swatch, 32 to 906 a cell of grid 0, 907 to 1781 a
        // cell of grid 1, 1782 to 1785 the paint, erase, save and cancel buttons, and -1 nothing.
        hitCell = hitTest(cursorX, cursorY);
        // With lineMode on, the cursor snaps to the centre of the cell under it and paints or
        // clears that cell every frame.
        if (lineMode)
        {
            if ((hitCell >= 32) && (hitCell < 32 + 875))
            {
                cursorX = (short) (LevelData.editorRects[1][0] + ((hitCell - 32) % 25) * 2 + 1);
                cursorY = (short) (LevelData.editorRects[1][1] + ((hitCell - 32) / 25) * 2 + 1);
                if (painting)
                {
                    mineGrid[0][hitCell - 32] = LevelData.palette[colorIndex];
                }
                else
                {
                    mineGrid[0][hitCell - 32] = 0;
                }
            }
            else if ((hitCell >= 875 + 32) && (hitCell < 875 * 2 + 32))
            {
                cursorX = (short) (LevelData.editorRects[2][0] + (((hitCell - 875) - 32) % 35) * 2 + 1);
                cursorY = (short) (LevelData.editorRects[2][1] + (((hitCell - 875) - 32) / 35) * 2 + 1);
                if (painting)
                {
                    mineGrid[1][(hitCell - 875) - 32] = LevelData.palette[colorIndex];
                }
                else
                {
                    mineGrid[1][(hitCell - 875) - 32] = 0;
                }
            }
        }

        // Fire acts once: the same cell effects as line mode, plus colour picking on the palette
        // and the four buttons. The fire bit is cleared below even when the press hits nothing.
        if ((keysHeld & 0x10) != 0)
        {
            // hitCell is already the palette index on the 8 by 4 grid.
            if ((hitCell >= 0) && (hitCell < 32))
            {
                colorIndex = (byte) (hitCell);
            }
            else if ((hitCell >= 32) && (hitCell < 32 + 875))
            {
                cursorX = (short) (LevelData.editorRects[1][0] + ((hitCell - 32) % 25) * 2 + 1);
                cursorY = (short) (LevelData.editorRects[1][1] + ((hitCell - 32) / 25) * 2 + 1);
                if (painting)
                {
                    mineGrid[0][hitCell - 32] = LevelData.palette[colorIndex];
                }
                else
                {
                    mineGrid[0][hitCell - 32] = 0;
                }
            }
            else if ((hitCell >= 875 + 32) && (hitCell < 875 * 2 + 32))
            {
                cursorX = (short) (LevelData.editorRects[2][0] + (((hitCell - 875) - 32) % 35) * 2 + 1);
                cursorY = (short) (LevelData.editorRects[2][1] + (((hitCell - 875) - 32) / 35) * 2 + 1);
                if (painting)
                {
                    mineGrid[1][(hitCell - 875) - 32] = LevelData.palette[colorIndex];
                }
                else
                {
                    mineGrid[1][(hitCell - 875) - 32] = 0;
                }
            }

            else if (hitCell == 32 + 875 * 2)
            {
                // 1782 and 1783 are the paint and erase buttons, editorRects 3 and 4; they switch
                // what fire and line mode write into a cell.
                painting = true;
            }
            else if (hitCell == 32 + 875 * 2 + 1)
            {
                painting = false;
            }
            else if (hitCell == 32 + 875 * 2 + 2)
            {
                // Save writes both grids to "mine" and goes back to the screen the editor was
                // opened from; cancel goes back without writing.
                saveBoard("mine");
                nextState = prevState;
                prevState = state;
            }
            else if (hitCell == 32 + 875 * 2 + 3)
            {
                nextState = prevState;
                prevState = state;
            }
            // Clearing the fire bit makes each fire press act once, however long the key is held.
            keysHeld &= ~0x10;
        }
    }

    /**
     * Checks the seven editor rectangles in order and returns the first hit as a code in the
     * ranges described above. boxWidth and boxHeight are used as scratch offsets, so their earlier
     * values are lost.
     */
    private int hitTest(int x, int y)
    {
        for (int i = 0; i < 7; i++)
        {
            // Offsets from the rectangle's top-left corner; the grid cases index cells from these.
            boxWidth = x - LevelData.editorRects[i][0];
            boxHeight = y - LevelData.editorRects[i][1];
            switch (i)
            {
                case 0:
                    int column = -1;
                    int row = -1;
                    //palette grid 8 * 4
                    for (int k = 0; k < 8; k++)
                    {
                        // Swatch k covers offsets 11k to 11k + 9, so the 1-pixel gaps between
                        // swatches do not count as a swatch.
                        if ((boxWidth >= k * 11) && (boxWidth < 10 + k * 11))
                        {
                            column = k;
                            break;
                        }
                    }
                    for (int k = 0; k < 4; k++)
                    {
                        if ((boxHeight >= k * 11) && (boxHeight < 10 + k * 11))
                        {
                            row = k;
                            break;
                        }
                    }
                    if ((column >= 0) && (row >= 0))
                    {
                        return row * 8 + column;
                    }
                    break;
                case 1:
                    if (boxWidth >= 0 && boxWidth < 2 * 25 && boxHeight >= 0 && boxHeight < 2 * 35)
                    {
                        // Grid 0 cells are 2 by 2 pixels in rows of 25. For example, offset (7,
                        // 10) is row 5, column 3, giving code 32 + 125 + 3 = 160; updateCursor
                        // then snaps to the cell centre at offset (7, 11).
                        return 32 + (boxHeight / 2) * 25 + (boxWidth / 2);
                    }
                    break;
                case 2:
                    if (boxWidth >= 0 && boxWidth < 2 * 35 && boxHeight >= 0 && boxHeight < 2 * 25)
                    {
                        // Grid 1 has rows of 35 cells. Offset (7, 10) gives code 32 + 875 + 175 +
                        // 3 = 1085.
                        return 32 + 875 + (boxHeight / 2) * 35 + (boxWidth / 2);
                    }
                    break;
                default:
                    if (x >= LevelData.editorRects[i][0] && x < LevelData.editorRects[i][0] + LevelData.editorRects[i][2] && y >= LevelData.editorRects[i][1] && y < LevelData.editorRects[i][1] + LevelData.editorRects[i][3])
                    {
                        // Rectangles 3 to 6 become codes 1782 to 1785.
                        return 32 + 875 * 2 + (i - 3);
                    }
                    break;
            }
        }
        return -1;
    }

    /**
     * Loads what the given state needs. The menu, story and play loads switch to STATE_LOADING and
     * repaint a progress bar after each step, with a garbage collection and a 100 ms pause before
     * the next.
     */
    private void loadAssets(byte state)
    {
        // Music is stopped before loading; the intro story, ending and play loads start their own
        // track with sendSound.
        sound.stopPlayback();
        int i;
        switch (state)
        {
            case STATE_LOGO:
                // load assets for STATE_LOGO
                logoImage = loadImage("/monternet.png");
                sloganImage = loadImage("/slogan.png");
                bboxImage = loadImage("/bbox50.png");
                gameLogoImage = loadImage("/logo.png");

                // Sets the starting values of the intro animation: a 45-pixel wave, zero alpha and
                // a 6-pixel strip.
                logoOffset = 45;
                logoWave = 0;
                logoWidthReveal = 6;

                boxWidth = gameLogoImage.getWidth();
                boxHeight = gameLogoImage.getHeight();
                boxX = (screenWidth-boxWidth)/2;
                boxY = (screenHeight-boxHeight)/2;

                // The logo is drawn into a mutable image so its ARGB pixels can be read into
                // logoPixels, which the intro then tints and draws row by row.
                logoPixels = new int[boxWidth * boxHeight];
                Image logoRgbImage = Image.createImage(boxWidth, boxHeight);
                Graphics g = logoRgbImage.getGraphics();
                g.drawImage(gameLogoImage,0,0,0);
                DirectUtils.getDirectGraphics(g).getPixels(logoPixels, 0, boxWidth, 0, 0, boxWidth, boxHeight, DirectGraphics.TYPE_INT_8888_ARGB);

                
                g = null;
                logoRgbImage = null;

                titleImages = new Image[2];
                for (i = 0; i < 2; i++)
                {
                    titleImages[i] = loadImage("/bg/title" + i + ".png");
                }
                break;

            case STATE_MENU:
                // Switching to STATE_LOADING makes paint show the loading bar during the load.
                // updateState replaces the state when loading is done.
                this.state = STATE_LOADING;
                // mineGrid is allocated before loadHeroes, because every preview Hero is
                // initialised with it.
                mineGrid = new int[2][875];

                // Nine steps, each followed by a synchronous repaint of the loading bar.
                loadStep = 1;
                loadTotal = 9;
                repaintNow();
                System.gc();
                sleepMs(100);

                backgroundImage = loadImage("/bg/3.png");

                loadStep = 2;
                loadTotal = 9;
                repaintNow();
                System.gc();
                sleepMs(100);

                wordImages = new Image[4];
                for (i = 0; i < 4; i++)
                {
                    wordImages[i] = loadImage("/menu/word/" + i + ".png");
                }

                loadStep = 3;
                loadTotal = 9;
                repaintNow();
                System.gc();
                sleepMs(100);

                arrowImages = new Image[3];
                for (i = 0; i < 3; i++)
                {
                    arrowImages[i] = loadImage("/menu/arrow/" + i + ".png");
                }

                loadStep = 4;
                loadTotal = 9;
                repaintNow();
                System.gc();
                sleepMs(100);

                selectImages = new Image[2];
                for (i = 0; i < 2; i++)
                {
                    selectImages[i] = loadImage("/menu/select/" + i + ".png");
                }

                loadStep = 5;
                loadTotal = 9;
                repaintNow();
                System.gc();
                sleepMs(100);

                rebuildImages = new Image[5];
                for (i = 0; i < 5; i++)
                {
                    rebuildImages[i] = loadImage("/menu/rebuild/" + i + ".png");
                }

                loadStep = 6;
                loadTotal = 9;
                repaintNow();
                System.gc();
                sleepMs(100);

                numImages = new Image[2];
                for (i = 0; i < 2; i++)
                {
                    numImages[i] = loadImage("/other/num/" + i + ".png");
                }

                loadStep = 7;
                loadTotal = 9;
                repaintNow();
                System.gc();
                sleepMs(100);

                letterImages = new Image[2];
                for (i = 0; i < 2; i++)
                {
                    letterImages[i] = loadImage("/other/letter/" + i + ".png");
                }
                loadStep = 8;
                loadTotal = 9;
                repaintNow();
                System.gc();
                sleepMs(100);

                // Builds the five preview heroes with shared shot and bullet pools, used by hero
                // select.
                loadHeroes();

                loadStep = 9;
                loadTotal = 9;
                repaintNow();
                System.gc();
                sleepMs(100);
                break;

            case STATE_STORY:
                
                // The story load depends on how it was reached: after name entry it loads the
                // story pictures and text; after play it builds the ending scene.
                switch(prevState)
                {
                    case STATE_NAME_ENTRY:

                this.state = STATE_LOADING;

                loadStep = 1;
                loadTotal = 6;
                repaintNow();

                System.gc();
                sleepMs(100);

                // The story pages come straight from LevelData, and each page index also selects
                // the picture with the same index.
                storyText = LevelData.storyText;

                stageImages = new Image[5];
                stageImages[0] = loadImage("/bg/0.png");

                loadStep = 2;
                loadTotal = 6;
                repaintNow();
                System.gc();
                sleepMs(100);

                stageImages[1] = loadImage("/bg/1.png");

                loadStep = 3;
                loadTotal = 6;
                repaintNow();
                System.gc();
                sleepMs(100);

                stageImages[2] = loadImage("/bg/2.png");

                loadStep = 4;
                loadTotal = 6;
                repaintNow();
                System.gc();
                sleepMs(100);

                // The story music starts partway through loading, between the third and fourth
                // pictures.
                sendSound(state);

                stageImages[3] = loadImage("/bg/3.png");

                loadStep = 5;
                loadTotal = 6;
                repaintNow();
                System.gc();
                sleepMs(100);

                stageImages[4] = loadImage("/bg/4.png");

                loadStep = 6;
                loadTotal = 6;
                repaintNow();
                System.gc();
                sleepMs(100);



                   break;

                    case STATE_PLAY:

                // The ending uses one freshly pooled hero of the chosen type that moves on its own
                // over the ending picture.
                this.state = STATE_LOADING;

                loadStep = 1;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                endImage = loadImage("/bg/end.png");

                loadStep = 2;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                //allocate memory
                shotObjects = new Enemy[shotCount];
                // These are new pools; the menu-time pools were released with the hero previews
                // when the menu was left.
                bulletObjects = new Bullet2[bulletCount];

                loadStep = 3;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);


                for (i = 0; i < shotCount; i++)
                {
                    shotObjects[i] = new Enemy();
                }
                for (i = 0; i < bulletCount; i++)
                {
                    bulletObjects[i] = new Bullet2();
                }

                heroSprites = new Hero[1];



                loadStep = 4;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                heroSpriteImages = new Image[1];
                heroSpriteActs = new byte[1][][];
                heroSpriteFrames = new short[1][][][];
                heroSpriteCmu = new short[1][][];

                loadStep = 5;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                heroSpriteImages[0] = loadImage("/game/hero/" + heroType + "/0.png");

                loadStep = 6;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                heroSpriteActs[0] = AnimationLoader.loadActions("/game/hero/" + heroType + "/0.act");

                loadStep = 7;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                heroSpriteFrames[0] = AnimationLoader.loadFrames("/game/hero/" + heroType + "/0.frm");

                loadStep = 8;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                heroSpriteCmu[0] = AnimationLoader.loadCmu("/game/hero/" + heroType + "/0.cmu");

                loadStep = 9;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                // The Hero takes the shot and bullet pools it will fire into; the last argument is
                // null here and in the preview heroes.
                heroSprites[0] = new Hero(shotObjects, shotCount, bulletObjects, bulletCount, null);

                loadStep = 10;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                // The custom hero needs its saved drawing before init, which receives mineGrid.
                if (heroType == 4)
                {
                    mineGrid = new int[2][875];
                    loadBoard("mine");
                }

                loadStep = 11;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                // The ending hero is initialised the same way as a preview hero, with the hero
                // type, pixel grid and animation tables loaded above.
                heroSprites[0].init(screenWidth, screenHeight, heroType, (byte) 0, screenWidth, mineGrid, heroSpriteImages[0], heroChargeImage, heroSpriteActs[0], heroSpriteFrames[0], heroSpriteCmu[0], false);

                loadStep = 12;
                loadTotal = 13;
                repaintNow();
                System.gc();
                sleepMs(100);

                heroSprites[0].setPosition((short) (screenWidth / 2), (short) (screenHeight - 50), (byte) 0, false);
                // Placed at the horizontal centre, 50 pixels above the bottom, then set moving by
                // itself.
                heroSprites[0].startAutoMove();
                sendSound(state);

                loadStep = 13;
                loadTotal = 13;
                repaintNow();

                System.gc();
                sleepMs(100);


                        break;

                }
                break;

            case STATE_PLAY:

                this.state = STATE_LOADING;

                loadStep = 1;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);


                // The array is replaced with four slots and only slots 2 and 3 are filled: the HUD
                // score and lives digits. Slots 0 and 1 stay null in play.
                numImages = new Image[4];
                for (i = 2; i < 4; i++)
                {
                    numImages[i] = loadImage("/other/num/" + i + ".png");
                }

                loadStep = 2;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);

                statusImages = new Image[12];
                for (i = 0; i < 12; i++)
                {
                    statusImages[i] = loadImage("/game/status/" + i + ".png");
                }

                loadStep = 3;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);

                gameWordImages = new Image[2];
                for (i = 0; i < 2; i++)
                {
                    gameWordImages[i] = loadImage("/game/word/" + i + ".png");
                }

                loadStep = 4;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);

                optionImage = loadImage("/game/option.png");

                loadStep = 5;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);


                backgroundImage = loadImage("/bg/3.png");

                loadStep = 6;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);


                arrowImages = new Image[3];
                for (i = 0; i < 3; i++)
                {
                    arrowImages[i] = loadImage("/menu/arrow/" + i + ".png");
                }

                loadStep = 7;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);


                //tile
                if (level == 4)
                {
                    // Level 4 reuses the level 0 tile set.
                    tileImage = loadImage("/game/tile0.png");
                }
                else
                {
                    tileImage = loadImage("/game/tile" + level + ".png");
                }

                loadStep = 8;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);


                // stage.init comes after the tile image it draws with and before loadHeroSprites,
                // whose file names depend on stage.getType().
                stage.init(screenWidth, screenHeight, level, tileImage);

                loadStep = 9;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);


                // Loads the playing hero's image and animation tables for this stage type, and the
                // custom drawing for hero 4.
                loadHeroSprites();

                loadStep = 10;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);


                blastImages = new Image[4];
                for (i = 0; i < 4; i++)
                {
                    blastImages[i] = loadImage("/game/blast/" + i + ".png");
                }

                loadStep = 11;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);


                itemImage = loadImage("/game/item/0.png");

                loadStep = 12;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);


                loadEnemies();

                loadStep = 13;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);



                // world.init comes last because it takes every asset loaded above.
                world.init(screenWidth, screenHeight, level, score, stage.getType(), heroType, stage.getMap(), mineGrid, heroImage, heroChargeImage, blastImages, itemImage, enemyImages, bulletImage, bossImage, heroActs, heroFrames, heroCmuData, enemyActs, enemyFrames, enemyCmu, bossActs, bossFrames, bossCmu, bossBoxes);

                loadStep = 14;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);

                // Stock heroes get a portrait for the side strip that paint draws; the custom hero
                // shows part of the background there instead.
                if (heroType < 4)
                {
                    heroSmallImage = loadImage("/game/hero/" + heroType + "/s" + stage.getType() + ".png");
                }

                sendSound(state);


                loadStep = 15;
                loadTotal = 15;
                repaintNow();
                System.gc();
                sleepMs(100);
                break;

            default:
                break;
        }
    }


    /**
     * Releases what the given state loaded by dropping references; the play branch also releases
     * the stage and world, and the story branch chooses what to drop by nextState.
     */
    private void freeAssets(byte state)
    {
        switch (state)
        {
            // sineTable is released with the logo because only the intro uses it.
            case STATE_LOGO:
                logoImage = null;
                sloganImage = null;
                bboxImage = null;
                gameLogoImage = null;
                logoPixels = null;
                sineTable = null;
                titleImages = null;
                break;

            case STATE_MENU:

                // Dropping mineGrid here is paired with the reload in loadAssets(STATE_PLAY) or in
                // the ending, which allocate a new one for hero 4.
                mineGrid = null;
                backgroundImage = null;
                wordImages = null;
                arrowImages = null;
                selectImages = null;
                rebuildImages = null;

                numImages = null;
                letterImages = null;

                freeHeroes();
                break;

            case STATE_STORY:

                // The story branch ends with its own collection and yield and returns, because the
                // intro story and the ending hold different assets.
                switch (nextState)
                {
                    case STATE_LEVEL_INTRO:
                        storyText = null;
                        stageImages = null;
                        System.gc();
                        Thread.yield();
                        return;

                    case STATE_MENU:
                        endImage = null;

                        //free shotObjects
                        byte l;
                        for (l = 0; l < shotCount; l++)
                        {
                            shotObjects[l].deactivate();
                        }
                        //free bulletObjects
                        for (l = 0; l < bulletCount; l++)
                        {
                            bulletObjects[l].deactivate();
                        }
                        shotObjects = null;
                        bulletObjects = null;

                        // The ending hero is released before the pools and its tables are dropped.
                        heroSprites[0].release();
                        heroSprites = null;
                        heroSpriteImages = null;
                        heroSpriteActs = null;
                        heroSpriteFrames = null;
                        heroSpriteCmu = null;

                        if (heroType == 4)
                        {
                            mineGrid = null;
                        }

                        System.gc();
                        Thread.yield();
                        return;

                    default:
                        System.gc();
                        Thread.yield();
                        return;
                }

            case STATE_PLAY:

                numImages = null;
                statusImages = null;
                gameWordImages = null;
                optionImage = null;
                backgroundImage = null;
                tileImage = null;
                // The stage and world free their own resources here; stage.release runs before
                // world.release.
                stage.release();

                arrowImages = null;

                freeHeroSprites();

                blastImages = null;
                itemImage = null;
                // freeEnemies runs after world.release and clears only the enemy range of the
                // current level, so callers set level to the finished level before calling.
                world.release();
                freeEnemies();

                heroSmallImage = null;

                break;
        }
        // Collect and yield so the dropped images can be reclaimed before the next load.
        System.gc();
            Thread.yield();
    }

    /**
     * Creates the shared shot and bullet pools, then loads and initialises all five heroes for the
     * select screen, each with its own image and animation tables.
     */
    private void loadHeroes()
    {
        int i;

        //allocate memory
        shotObjects = new Enemy[shotCount];
        bulletObjects = new Bullet2[bulletCount];

        for (i = 0; i < shotCount; i++)
        {
            shotObjects[i] = new Enemy();
        }
        for (i = 0; i < bulletCount; i++)
        {
            bulletObjects[i] = new Bullet2();
        }
        // All five heroes fire into the same pools, which is why resetHero clears every shot and
        // bullet before showing another hero.
        heroSprites = new Hero[5];

        heroSpriteImages = new Image[5];
        heroSpriteActs = new byte[5][][];
        heroSpriteFrames = new short[5][][][];
        heroSpriteCmu = new short[5][][];

        for (byte m = 0; m < 5; m++)
        {
            heroSpriteImages[m] = loadImage("/game/hero/" + m + "/0.png");

            heroSpriteActs[m] = AnimationLoader.loadActions("/game/hero/" + m + "/0.act");
            heroSpriteFrames[m] = AnimationLoader.loadFrames("/game/hero/" + m + "/0.frm");
            heroSpriteCmu[m] = AnimationLoader.loadCmu("/game/hero/" + m + "/0.cmu");

            // Each preview hero is initialised with its own index as the type and with the shared
            // mineGrid, which the custom hero draws from.
            heroSprites[m] = new Hero(shotObjects, shotCount, bulletObjects, bulletCount, null);
            heroSprites[m].init(screenWidth, screenHeight, m, (byte) 0, screenWidth, mineGrid, heroSpriteImages[m], heroChargeImage, heroSpriteActs[m], heroSpriteFrames[m], heroSpriteCmu[m], false);
        }

    }

    /**
     * Clears every pooled shot and bullet, places hero n at (113, 121), resets it and steps it
     * three times before it is first drawn.
     */
    private void resetHero(byte n)
    {
        byte l;

        for (l = 0; l < shotCount; l++)
        {
            shotObjects[l].deactivate();
        }
        for (l = 0; l < bulletCount; l++)
        {
            bulletObjects[l].deactivate();
        }

        // 113, 121 is a position inside the preview frame of drawHeroSelect, whose clip starts at
        // (60, 8).
        heroSprites[n].setPosition((short) 113, (short) 121, (byte) 0, false);
        heroSprites[n].reset();
        heroSprites[n].update();
        heroSprites[n].update();
        heroSprites[n].update();
    }

    /**
     * Deactivates every pooled object before dropping the pools, then releases all five heroes; it
     * relies on loadHeroes having run.
     */
    private void freeHeroes()
    {
        byte m;

        //free shotObjects
        for (byte j = 0; j < shotCount; j++)
        {
            shotObjects[j].deactivate();
        }
        //free bulletObjects
        for (byte j = 0; j < bulletCount; j++)
        {
            bulletObjects[j].deactivate();
        }
        shotObjects = null;
        bulletObjects = null;

        for (m = 0; m < 5; m++)
        {
            heroSprites[m].release();
        }
        heroSprites = null;
        heroSpriteImages = null;
        heroSpriteActs = null;
        heroSpriteFrames = null;
        heroSpriteCmu = null;
    }

    /**
     * Resource names combine the hero type and stage type; for example, hero 2 on stage type 1
     * uses /game/hero/2/1.png and the matching act, frm and cmu files.
     */
    private void loadHeroSprites()
    {

        if (heroType == 4)
        {
            mineGrid = new int[2][875];
            loadBoard("mine");
        }

        // The in-game hero image comes from the stage type, unlike the preview image, which is
        // always file 0.
        heroImage = loadImage("/game/hero/" + heroType + "/" + stage.getType() + ".png");

        // Only hero 3 has the charge image, and for other heroes heroChargeImage keeps its
        // previous value.
        if (heroType == 3)
        {
            heroChargeImage = loadImage("/game/hero/" + heroType + "/xuli" + stage.getType() + ".png");
        }

        //act frm cmu
        heroActs = AnimationLoader.loadActions("/game/hero/" + heroType + "/" + stage.getType() + ".act");
        // The three AnimationLoader tables are passed to world.init as heroActs, heroFrames and
        // heroCmuData.
        heroFrames = AnimationLoader.loadFrames("/game/hero/" + heroType + "/" + stage.getType() + ".frm");
        heroCmuData = AnimationLoader.loadCmu("/game/hero/" + heroType + "/" + stage.getType() + ".cmu");
    }


    /**
     * Drops the play-time hero resources; mineGrid goes only for hero 4, because the stock heroes
     * do not own it in play.
     */
    private void freeHeroSprites()
    {

        if (heroType == 4)
        {
            mineGrid = null;
        }

        heroImage = null;
        heroChargeImage = null;

        //act frm cmu
        heroActs = null;
        heroFrames = null;
        heroCmuData = null;
    }

    /**
     * Loads the enemy ids for the current level into their own slots, then the shared bullet image
     * and the level's boss image, animation tables and boxes.
     */
    private void loadEnemies()
    {
        int i;
        switch (level)
        {
            case 0:
                for (i = 0; i < 5; i++)
                {
                    enemyImages[i] = loadImage("/game/enemy/" + i + ".png");
                    enemyActs[i] = AnimationLoader.loadActions("/game/enemy/" + i + ".act");
                    enemyFrames[i] = AnimationLoader.loadFrames("/game/enemy/" + i + ".frm");
                    enemyCmu[i] = AnimationLoader.loadCmu("/game/enemy/" + i + ".cmu");
                }
                break;
            case 1:
                for (i = 5; i < 8; i++)
                {
                    enemyImages[i] = loadImage("/game/enemy/" + i + ".png");
                    enemyActs[i] = AnimationLoader.loadActions("/game/enemy/" + i + ".act");
                    enemyFrames[i] = AnimationLoader.loadFrames("/game/enemy/" + i + ".frm");
                    enemyCmu[i] = AnimationLoader.loadCmu("/game/enemy/" + i + ".cmu");
                }

                // Enemy 8 on level 1 only gets an image, with no animation tables.
                enemyImages[8] = loadImage("/game/enemy/8.png");
                break;
            case 2:
                for (i = 9; i < 14; i++)
                {
                    enemyImages[i] = loadImage("/game/enemy/" + i + ".png");
                    enemyActs[i] = AnimationLoader.loadActions("/game/enemy/" + i + ".act");
                    enemyFrames[i] = AnimationLoader.loadFrames("/game/enemy/" + i + ".frm");
                    enemyCmu[i] = AnimationLoader.loadCmu("/game/enemy/" + i + ".cmu");
                }
                break;
            case 3:
                for (i = 14; i < 16; i++)
                {
                    enemyImages[i] = loadImage("/game/enemy/" + i + ".png");
                    enemyActs[i] = AnimationLoader.loadActions("/game/enemy/" + i + ".act");
                    enemyFrames[i] = AnimationLoader.loadFrames("/game/enemy/" + i + ".frm");
                    enemyCmu[i] = AnimationLoader.loadCmu("/game/enemy/" + i + ".cmu");
                }
                break;
            case 4:
                // Level 4 loads only enemy 10.
                for (i = 10; i < 11; i++)
                {
                    enemyImages[i] = loadImage("/game/enemy/" + i + ".png");
                    enemyActs[i] = AnimationLoader.loadActions("/game/enemy/" + i + ".act");
                    enemyFrames[i] = AnimationLoader.loadFrames("/game/enemy/" + i + ".frm");
                    enemyCmu[i] = AnimationLoader.loadCmu("/game/enemy/" + i + ".cmu");
                }
                break;
        }

        bulletImage = loadImage("/game/enemy/bullet.png");
        bossImage = loadImage("/game/enemy/boss" + level + ".png");
        bossActs = AnimationLoader.loadActions("/game/enemy/boss" + level + ".act");
        bossFrames = AnimationLoader.loadFrames("/game/enemy/boss" + level + ".frm");
        bossCmu = AnimationLoader.loadCmu("/game/enemy/boss" + level + ".cmu");
        // Boxes for bosses 0 and 1 are read from their act files; the other three are fixed here
        // as tables of signed byte values.
        switch (level)
        {
            case 0:
            case 1:
                bossBoxes = AnimationLoader.loadBoxes("/game/enemy/boss" + level + ".act");
                break;
            case 2:
                // Levels 2 to 4 list box rectangles as groups of four numbers, so this table holds
                // four rectangles for boss 2.
                bossBoxes = new byte[][][]
                {
                    {
                        {-56, -33, 113, 41, -44, 7, 13, 17, 31, 7, 13, 17, -12, 7, 27, 12}
                    }
                };
                break;
            case 3:
                bossBoxes = new byte[][][]
                {
                    {
                        {-32, -10, 64, 20}
                    }
                };
                break;
            case 4:
                bossBoxes = new byte[][][]
                {
                    {
                        {-32, -44, 67, 103}, {-17, -4, 35, 29}
                    }
                };
                break;
        }
    }

    /**
     * Clears the same slot range that loadEnemies filled for the current level, then the boss and
     * bullet data.
     */
    private void freeEnemies()
    {
        int i;
        switch (level)
        {
            case 0:

                for (i = 0; i < 5; i++)
                {
                    enemyImages[i] = null;
                    enemyActs[i] = null;
                    enemyFrames[i] = null;
                    enemyCmu[i] = null;
                }
                break;
            case 1:

                // The level 1 range stops before 9, so it also clears slot 8, which was loaded as
                // an image only.
                for (i = 5; i < 9; i++)
                {
                    enemyImages[i] = null;
                    enemyActs[i] = null;
                    enemyFrames[i] = null;
                    enemyCmu[i] = null;
                }
                break;
            case 2:
                for (i = 9; i < 14; i++)
                {
                    enemyImages[i] = null;
                    enemyActs[i] = null;
                    enemyFrames[i] = null;
                    enemyCmu[i] = null;
                }
                break;
            case 3:
                for (i = 14; i < 16; i++)
                {
                    enemyImages[i] = null;
                    enemyActs[i] = null;
                    enemyFrames[i] = null;
                    enemyCmu[i] = null;
                }
                break;
            case 4:
                for (i = 10; i < 11; i++)
                {
                    enemyImages[i] = null;
                    enemyActs[i] = null;
                    enemyFrames[i] = null;
                    enemyCmu[i] = null;
                }
                break;
        }
        bulletImage = null;
        bossImage = null;

        bossActs = null;
        bossFrames = null;
        bossCmu = null;
        bossBoxes = null;
    }

    // 储存关卡

    private void saveGame(String fileName)
    {
        // Any stream or store failure is printed and otherwise ignored, so a failed save leaves
        // the previous record as it was.
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);

            // Save layout, 11 bytes: level, score as a 4-byte int, hero type, then the five name
            // letters.
            out.writeByte(level);
            out.writeInt(score);
            out.writeByte(heroType);
            for (int j = 0; j < 5; j++)
            {
                out.writeByte(nameLetters[j]);
            }
            // The bytes are taken from the backing array before the stream is closed.
            byte[] buffer = stream.toByteArray();
            out.close();
            writeRecord(fileName, buffer, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the 11-byte layout written by saveGame; an exception partway leaves the fields read so
     * far changed and the rest as they were.
     */
    private void loadGame(String fileName)
    {
        byte[] data;
        try
        {
            data = readRecord(fileName, 1);

            ByteArrayInputStream bIn = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bIn);

            level = in.readByte();
            score = in.readInt();
            heroType = in.readByte();
            for (int j = 0; j < 5; j++)
            {
                nameLetters[j] = in.readByte();
            }
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Writes both grids as 1750 big-endian ints, 7000 bytes, grid 0 first.
     */
    private void saveBoard(String fileName)
    {
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);

            for (int j = 0; j < 2; j++)
            {
                for (int k = 0; k < 875; k++)
                {
                    out.writeInt(mineGrid[j][k]);
                }
            }
            byte[] buffer = stream.toByteArray();
            out.close();

            writeRecord(fileName, buffer, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills mineGrid in place from the "mine" record, or with zeros when there is no record;
     * mineGrid must be allocated beforehand.
     */
    private void loadBoard(String fileName)
    {
        byte[] data;
        try
        {
            if (recordExists(fileName))
            {
                data = readRecord(fileName, 1);

                ByteArrayInputStream bIn = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bIn);

                for (int j = 0; j < 2; j++)
                {
                    for (int k = 0; k < 875; k++)
                    {
                        mineGrid[j][k] = in.readInt();
                    }
                }
                in.close();
            }
            else
            {
                // With no record, both grids are cleared, so the editor and the custom hero start
                // empty.
                for (int j = 0; j < 2; j++)
                {
                    for (int k = 0; k < 875; k++)
                    {
                        mineGrid[j][k] = 0;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Writes the live settings rather than menuSettings; the options screen's OK copies the edits
     * into the live fields first.
     */
    private void saveOptions(String file)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The "config" record is three bytes: sound, game speed and hard mode.
            dos.writeByte(sound.isSoundEnabled() ? 1 : 0);
            dos.writeByte(gameSpeed);
            dos.writeByte(hardMode ? 1 : 0);
            byte[] data = baos.toByteArray();
            dos.close();
            writeRecord(file, data, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the three-byte config record into the sound flag, gameSpeed and hardMode.
     */
    private void loadConfig(String file)
    {
        try
        {
            if (recordExists(file))
            {
                byte[] data = readRecord(file, 1);
                ByteArrayInputStream bIn = new ByteArrayInputStream(data);
                DataInputStream dIn = new DataInputStream(bIn);
                sound.setSoundEnabled(dIn.readByte() == 1);
                
                gameSpeed = dIn.readByte();
                hardMode = (dIn.readByte() == 1);
                data = null;
                bIn = null;
                dIn.close();
            }
            else
            {
                //defaults
                sound.setSoundEnabled(true);

                // Without a record the game starts at speed 5, the fastest gameplay frame of 80
                // ms.
                gameSpeed = 5;
                hardMode = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Inserts the current score, name and level into the table if it beats an entry, then writes
     * all eight entries to the record.
     */
    private void saveHighScore(String fileName)
    {
        int i;
        for (i = 0; i < 8; i++)
        {
            // The table is kept in descending order, and a score must be strictly higher to enter.
            // For example, 500 in a table of 900, 500, 300 goes to index 2, pushing 300 down and
            // dropping the last entry.
            if (score > highScores[i])
            {
                for (int j = 8 - 1; j > i; j--)
                {
                    for (int k = 0; k < 5; k++)
                    {
                        highScoreNames[j][k] = highScoreNames[j - 1][k];
                    }
                    highScores[j] = highScores[j - 1];
                    highScoreTypes[j] = highScoreTypes[j - 1];
                }
                highScores[i] = score;
                highScoreTypes[i] = level;
                for (int j = 0; j < 5; j++)
                {
                    highScoreNames[i][j] = nameLetters[j];
                }
                break;
            }
        }
        try
        {
            int k;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            // Each entry is written as five name bytes, an int score and the level byte, 10 bytes
            // each and 80 in all; loadHighScores reads the same order.
            for (i = 0; i < 8; i++)
            {
                for (k = 0; k < 5; k++)
                {
                    out.writeByte(highScoreNames[i][k]);
                }
                out.writeInt(highScores[i]);
                out.writeByte(highScoreTypes[i]);
            }
            byte[] buffer = stream.toByteArray();
            out.close();
            writeRecord(fileName, buffer, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Reads the 80-byte high-score layout, or fills the table with blank names, zero scores and
     * level -1 when there is no record.
     */
    private void loadHighScores(String fileName)
    {
        byte[] data;
        try
        {
            if (recordExists(fileName))
            {
                data = readRecord(fileName, 1);
                if (data != null)
                {
                    ByteArrayInputStream bIn = new ByteArrayInputStream(data);
                    DataInputStream in = new DataInputStream(bIn);
                    for (int i = 0; i < 8; i++)
                    {
                        for (int j = 0; j < 5; j++)
                        {
                            highScoreNames[i][j] = in.readByte();
                        }
                        highScores[i] = in.readInt();
                        highScoreTypes[i] = in.readByte();
                    }
                    data = null;
                    bIn = null;
                    in.close();
                }
            }
            else
            {
                // -1 letters are skipped by drawWord, so empty rows show no name; a zero score
                // shows no digits.
                for (int i = 0; i < 8; i++)
                {
                    for (int j = 0; j < 5; j++)
                    {
                        highScoreNames[i][j] = -1;
                    }
                    highScores[i] = 0;
                    highScoreTypes[i] = -1;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    //FILE IO
    protected void writeRecord(String file, byte[] bytes, int recordId)
    {
        try
        {
            // Opening with create set to true makes the store if it is missing, so the first save
            // of each kind also creates its store.
            recordStore = RecordStore.openRecordStore(file, true);
            // The record recordId is overwritten if the store already has at least that many
            // records; otherwise a new record is added. With recordId = 1 on an empty store, the
            // first add creates record 1.
            if (recordStore.getNumRecords() < recordId)
            {
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            else
            {
                recordStore.setRecord(recordId, bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failed add or set, such as on a full store, still closes the store it opened.
            try
            {
                recordStore.closeRecordStore();
            }
            catch (Exception ignored)
            {
            }
        }
    }
    /**
     * Returns record recordId of the store, or null when the store has fewer records or any step
     * fails; the store is created if missing.
     */
    protected byte[] readRecord(String file, int recordId)
    {
        byte[] bytes = null;
        try
        {
            recordStore = RecordStore.openRecordStore(file, true);
            if (recordStore.getNumRecords() >= recordId)
            {
                bytes = recordStore.getRecord(recordId);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bytes;
    }
    /**
     * Opening with create set to true means this check creates an empty store when none exists;
     * the answer is true only if the store holds at least one record.
     */
    protected boolean recordExists(String file)
    {
        boolean exists = false;
        try
        {
            recordStore = RecordStore.openRecordStore(file, true);
            if (recordStore.getNumRecords() > 0)
            {
                exists = true;
            }
            recordStore.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return exists;
    }

    //UTILITY
    private void repaintNow()
    {
        // Requests a repaint and blocks until it is done, so each loading step shows before the
        // next one starts.
        repaint();
        serviceRepaints();
    }

    /**
     * Interruptions are swallowed, so a sleep may end early without notice.
     */
    private void sleepMs(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Returns null when the image cannot be created; callers use the result without checking it.
     */
    private Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws the text five times in the border colour, once diagonally up-left and once at each
     * orthogonal one-pixel offset, then once in the fill colour on top.
     */
    private void drawOutlinedText(Graphics g, String text, int x, int y, int borderColor, int fillColor)
    {
        g.setColor(borderColor);

        g.drawString(text, x - 1, y - 1, 0);
        g.drawString(text, x - 1, y, 0); //(1)
        g.drawString(text, x + 1, y, 0); //(2)
        g.drawString(text, x, y - 1, 0); //(3)
        g.drawString(text, x, y + 1, 0); //(4)

        g.setColor(fillColor);
        g.drawString(text, x, y, 0);
    }
    
    /**
     * Draws the w by h region at (sx, sy) of a sprite sheet at (dx, dy), by clipping to the target
     * and shifting the whole sheet; the clip is then reset to the layout size.
     */
    private void drawImageClip(Graphics g, Image source, int sx, int sy, int w, int h, int dx, int dy)
    {
        g.setClip(dx, dy, w, h);
        g.drawImage(source, (dx - sx), (dy - sy), 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Draws only the four corner brackets of a rectangle, each leg cornerSize pixels long, with
     * (x2, y2) as the last pixel inside the box.
     */
    private void drawCornerBox(Graphics g, int x, int y, int width, int height, int cornerSize, int color)
    {
        g.setColor(color);
        int x2 = x + width - 1;
        int y2 = y + height - 1;
        //upleft
        g.drawLine(x, y, x + cornerSize, y);
        g.drawLine(x, y, x, y + cornerSize);
        //upright
        g.drawLine(x2 - cornerSize, y, x2, y);
        g.drawLine(x2, y, x2, y + cornerSize);
        //downleft
        g.drawLine(x, y2, x + cornerSize, y2);
        g.drawLine(x, y2 - cornerSize, x, y2);
        //downright
        g.drawLine(x2 - cornerSize, y2, x2, y2);
        g.drawLine(x2, y2 - cornerSize, x2, y2);
    }
    /**
     * Advances the shared counter and wraps it at frameRange. With range 4 the calls return 1, 2,
     * 3, 0, so a test of greater than 1 is true on two of every four calls.
     */
    private byte nextFrame(byte frameRange)
    {
        spinCounter++;
        if (spinCounter >= frameRange) {spinCounter = 0;}
        return spinCounter;
    }

    /**
     * Chooses a track for the state and plays it: track 5 for the logo and both story screens, the
     * level number in play, and the previous cue for other story entries. Any other state stops
     * playback.
     */
    private void sendSound(byte state)
    {
        switch (state)
        {
            case STATE_LOGO:
                soundCue = 5;
                break;

            case STATE_PLAY:
                soundCue = level;
                break;

            case STATE_STORY:
                // Story cases return after playing, so they never reach the shared play call at
                // the end.
                switch (prevState)
                {
                    case STATE_NAME_ENTRY:
                    soundCue = 5;
                    sound.playTrack(soundCue);
                        return;
                    case STATE_PLAY:
                    soundCue = 5;
                    sound.playTrack(soundCue);
                        return;
                    default:
                    sound.playTrack(soundCue);
                        return;
                }

            default:
                sound.stopPlayback();
                return;
        }
        sound.playTrack(soundCue);
    }

    /**
     * Sets the layout size paint offsets against: full width by 320 for logo and story, 176 by 208
     * for menu screens, and by level parity for gameplay screens.
     */
    private void setScreenSize(byte state)
    {
        switch (state)
        {
            case STATE_LOGO:
            case STATE_STORY:
                screenWidth = (short) getWidth();
                screenHeight = 320;
                break;

            case STATE_MENU:
            case STATE_HELP:
            case STATE_OPTIONS:
            case STATE_HIGHSCORE:
            case STATE_HERO_SELECT:
            case STATE_HERO_EDITOR:
            case STATE_NAME_ENTRY:
                screenWidth = 176;
                screenHeight = 208;
                break;

            case STATE_PAUSE:
            case STATE_LEVEL_INTRO:
            case STATE_PLAY:
            case STATE_GAME_OVER:
                if (level%2 == 0)
                {
                    screenWidth = 176;
                    screenHeight = 320;
                }
                else
                {
                    screenWidth = (short) getWidth();
                    screenHeight = 208;
                }
                break;

        }
    }

    /**
     * Restarts the six-frame drop animation that drawDrop shows at the bottom-right of the HUD.
     */
    public static void resetEffect() {lifeFrame = 0;}

    /**
     * Over six frames the image moves down 5 pixels per frame inside a 16-pixel clip, from 28 to 3
     * pixels above the bottom edge.
     */
    private void drawDrop(Graphics g)
    {
        if (lifeFrame < 6)
        {
            g.setClip((screenWidth - 18), (screenHeight - 18), 16, 16);
            g.drawImage(statusImages[11], (screenWidth - 18), (screenHeight - 18 - 10 + lifeFrame * 5), 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            lifeFrame++;
        }
    }

        
    /**
     * The first hide after the splash ends only raises startedFlag from 1 to 2 and keeps the game
     * running; any later hide pauses the game loop and stops the music.
     */
    protected void hideNotify()
    {
        if (startedFlag == 1) {
            startedFlag++;
            return;
        }
        running = false;
        sound.stopPlayback(); //disable music
    }
        
    /**
     * Resumes the loop and restarts the music for the current state.
     */
    protected void showNotify()
    {
        running = true;
        // The splash canvas has no sound module.
        if (sound != null)
        {
            sendSound(state); //enable music
        }
    }

    /**
     * RC4 key schedule: fills the permutation with 0 to 255, swaps it under the key, and resets
     * the stream indices to 0.
     */
    private void rc4Init(byte[] key)
    {
        int i;
        for (i = 0; i < 256; ++i)
        {
            rc4State[i] = (byte) i;
        }

        int j = 0;
        for (i = 0; i < 256; ++i)
        {
            // Addition binds tighter than the mask, so j becomes (j + state byte + key byte) mod
            // 256; the signed bytes give the same result after masking.
            j = j + rc4State[i] + key[i % key.length] & 0xFF;
            byte tmp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = tmp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Hashes the string's default-charset bytes from last to first with h = h * 147 ^ byte,
     * starting from 147. For a single byte 65, h = 21609 ^ 65 = 21544.
     */
    private static final int hashString(String s)
    {
        byte[] b = s.getBytes();
        int h = 147;

        try
        {
            int i = b.length;
            while (i > 0)
            {
                // Multiplication binds tighter than xor, and bytes above 127 enter as negative
                // values.
                h = h * 147 ^ b[--i];
            }
            return h;
        }
        catch (Exception ignored)
        {
        }
        return h;
    }

    /**
     * Loads a resource only after the splash. With no class it prefixes a slash and loads through
     * the String class, so a name is always treated as an absolute path.
     */
    public static InputStream resourceStream(Class type, String name) {
        if (startedFlag >= 1) {
            if (type != null) {
                return type.getResourceAsStream(name);
            }
            if (!name.startsWith("/")) {
                name = "/".concat(name);
            }
            // A leading slash makes the name absolute, so the location of the String class plays
            // no part in the lookup.
            return "".getClass().getResourceAsStream(name);
        }
        return null;
    }

    /**
     * Returns a string of the same length where each character becomes (c - 1) xor its index. For
     * example, "b" at index 0 gives "a", and "c" at index 1 gives "c".
     */
    private String decodeString(String s)
    {
        char[] c = new char[s.length()];
        s.getChars(0, s.length(), c, 0);
        int s0 = (char) 0;
        for (int i = 0; i < c.length; i++)
        {
            // Subtraction binds tighter than xor, so 1 is taken off the character before the index
            // is applied.
            c[i] = (char) (c[i] - 1 ^ s0++);
        }
        return new String(c);
    }

    /**
     * RC4 stream step: xors length bytes from inputData into output, continuing from the saved
     * indices so that consecutive calls form one stream.
     */
    private void rc4Crypt(byte[] inputData, int offset, byte[] output, int outputOffset, int length)
    {
        int i = rc4I, j = rc4J;
        for (int k = 0; k < length; ++k)
        {
            i = (i + 1) & 0xFF;
            j = (j + rc4State[i]) & 0xFF;
            // Swap
            byte tmp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = tmp;
            // The key byte is read from the permutation after the swap, at index (S[i] + S[j]) mod
            // 256.
            output[outputOffset + k] = (byte) (inputData[offset + k] ^ rc4State[(rc4State[i] + rc4State[j]) & 0xFF]);
        }
        rc4I = i;
        rc4J = j;
    }

    /**
     * Starts a new SHA-1 hash with the standard initial chaining words and empty buffers; it must
     * run before each hash, because sha1Final drops the buffers.
     */
    private final void sha1Init() {
	hashA = 0x67452301;
	hashB = 0xEFCDAB89;
	hashC = 0x98BADCFE;
	hashD = 0x10325476;
	hashE = 0;
	hashBits = 0;
        hashBytes = 0;

	hashE = 0xC3D2E1F0;
	hashBuffer = new byte[64];
	hashWords = new int[80];
    }

    /**
     * Writes val big-endian into four bytes at off.
     */
    private static void writeInt(byte[] out, int off, int val) {
	out[off] = (byte) (val >>> 24);
	out[off + 1] = (byte) (val >>> 16);
	out[off + 2] = (byte) (val >>> 8);
	out[off + 3] = (byte) (val);
    }

    /**
     * Compresses one 64-byte block at off into the chaining words: 16 big-endian words are read,
     * extended to 80 by the rotate-left-1 rule, and run through four groups of 20 rounds.
     */
    private void sha1Block(byte[] data, int off) {
	int[] h = hashWords;
	for (int i = 0; i < 16; i++) {
	    h[i] = (data[off] << 24)
                    | ((data[off + 1] & 0xff) << 16)
                    | ((data[off + 2] & 0xff) << 8)
                    | ((data[off + 3] & 0xff));
	    off += 4;
	}
	// Each new schedule word is the xor of the words 3, 8, 14 and 16 places back, rotated left by
	// one bit.
	for (int i = 16; i < 80; i++) {
	    int v = h[i - 3] ^ h[i - 8] ^ h[i - 14] ^ h[i - 16];
	    h[i] = v << 1 | v >>> 31;
	}

	int a = hashA;
	int b = hashB;
	int c = hashC;
	int d = hashD;
	int e = hashE;

	int i = 0;
	while (i < 20) {
	    // Rounds 0 to 19 use the choose function; each of the four groups adds its own round
	    // constant.
	    int t = (a << 5 | a >>> 27) + ((b & c) | (~b & d)) + e + h[i] + 1518500249;
	    e = d;
	    d = c;
	    c = b << 30 | b >>> 2;
	    b = a;
	    a = t;
	    ++i;
	}
	while (i < 40) {
	    int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + h[i] + 1859775393;
	    e = d;
	    d = c;
	    c = b << 30 | b >>> 2;
	    b = a;
	    a = t;
	    ++i;
	}
	while (i < 60) {
	    int t = (a << 5 | a >>> 27) + ((b & c) | (b & d) | (c & d)) + e + h[i] - 1894007588;
	    e = d;
	    d = c;
	    c = b << 30 | b >>> 2;
	    b = a;
	    a = t;
	    ++i;
	}
	while (i < 80) {
	    int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + h[i] - 899497514;
	    e = d;
	    d = c;
	    c = b << 30 | b >>> 2;
	    b = a;
	    a = t;
	    ++i;
	}
        // The block's result is added into the chaining words, wrapping at 32 bits.
        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;

        // Each block adds 512 bits to the message length that sha1Final encodes.
        hashBits += 0x200;
    }

    /**
     * Pads the buffered tail with 0x80, zeros and the 64-bit bit length, compresses it, then
     * writes the five chaining words big-endian as 20 bytes at off.
     */
    private final void sha1Final(byte[] out, int off) {
	byte[] m = this.hashBuffer;
	if (m != null) {
	    int i = hashBytes;

	    // Total length in bits is the whole blocks hashed so far plus 8 per buffered byte.
	    long n = this.hashBits + (i << 3);
	    m[i++] = (byte) 0x80;
	    // If the 0x80 marker leaves no room for the 8-byte length, this block is padded and
	    // compressed, and the length goes into a further block.
	    if (i > 56) {
	    	while (i < 64) m[i++] = 0;
	    	sha1Block(m, 0);
                i = 0;
	    }
            while (i < 56) {
                m[i++] = 0;
            }
            // The length is stored big-endian in the last 8 bytes of the final block, high word
            // first.
            writeInt(m, 56, (int)(n >> 32));
            writeInt(m, 60, (int)n);
	    // Compute the final digest
	    sha1Block(m, 0);
	    // Discard sensitive information:
	    hashBuffer = null;
	    this.hashWords = null;
	}
	// The digest is written even if the buffer was already dropped, so a second call gives the
	// same 20 bytes without hashing again.
	writeInt(out, off, hashA);
	writeInt(out, off + 4, hashB);
	writeInt(out, off + 8, hashC);
	writeInt(out, off + 12, hashD);
	writeInt(out, off + 16, hashE);
    }

    /**
     * Finishes the hash in progress into a new 20-byte array.
     */
    private final byte[] sha1Digest() {
	byte[] rt = new byte[20];
	sha1Final(rt, 0);
	return rt;
    }

    /**
     * Feeds n bytes from in at p: it first tops up any partial block, then compresses whole
     * 64-byte blocks straight from the input and keeps the remainder.
     */
    private final void sha1Update(byte[] in, int p, int n) {
	if (hashBytes > 0) {
	    int m = 64 - hashBytes;
	    if (n >= m) {
		System.arraycopy(in, p, hashBuffer, hashBytes, m);
		sha1Block(hashBuffer, 0);
	    	hashBytes = 0;
	    	p += m;
	    	n -= m;
	    }
	}
	// Whole blocks are hashed in place without copying into the buffer.
	while (n >= 64) {
	    sha1Block(in, p);
	    p += 64;
	    n -= 64;
	}
	System.arraycopy(in, p, hashBuffer, hashBytes, n);
	hashBytes += n;
    }

    /**
     * Returns the displayed screen only once the splash has finished; before that, or when nothing
     * is displayed, it returns null.
     */
    public static Displayable currentDisplayable() {
        return Display.getDisplay(midletRef).getCurrent() == null ? null : startedFlag < 1 ? null : Display.getDisplay(midletRef).getCurrent();
    }

    private void noop() {}

    /**
     * Called once when the splash time is up, moving startedFlag from 0 to 1.
     */
    private void incrementStage() {startedFlag++;}

    /**
     * Reads a big-endian int from four bytes at pos.
     */
    private static int readInt(byte[] b, int pos) {
        return (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16
                | (b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF);
    }

    /**
     * Unpacks a buffer laid out as the tag byte, 7 header bytes and an RC4-encrypted body. It
     * derives the RC4 key from SHA-1 of those 7 bytes and the given key, decrypts, checks a
     * trailing SHA-1, and returns the inner data.
     */
    private byte[] unpack(byte[] key, byte[] data)
    {
        int dataLength = data.length;
        // 36 bytes is the smallest valid buffer: 8 plain header bytes, 8 inner header bytes and a
        // 20-byte digest.
        if (dataLength < 36 || data[0] != magicByte)
        {
            throw new IllegalArgumentException();
        }
        // The RC4 key is the SHA-1 digest of header bytes 1 to 7 followed by the caller's key; the
        // tag byte is not part of it.
        sha1Init();
        sha1Update(data, 1, 7);
        sha1Update(key, 0, key.length);
        
        rc4Init(sha1Digest());

        // Everything after the 8-byte header is decrypted. For the 1083-byte static payload that
        // is 1075 bytes.
        byte[] output = new byte[dataLength - 8];
        rc4Crypt(data, 8, output, 0, dataLength - 8);

        // The check digest covers all 8 header bytes plus the decrypted body except its last 20
        // bytes, which must equal the digest.
        sha1Init();
        sha1Update(data, 0, 8);
        sha1Update(output, 0, dataLength - 28);

        byte[] hash = sha1Digest();

        for (int j = 0; j < 20; j++)
        {
            // Any mismatched byte rejects the buffer with an exception.
            if (hash[j] != output[dataLength - 28 + j])
            {
                throw new IllegalArgumentException();
            }
        }
        // The decrypted body starts with the declared output length and a marker word, which must
        // be -1 for the data to be returned.
        int fullDataLength = readInt(output, 0);
        int missingFrm = readInt(output, 4);
        byte[] fullData = new byte[fullDataLength];
        if (missingFrm == -1)
        {
        	// The data is the decrypted body minus its 8-byte header and 20-byte digest,
        	// dataLength - 36 bytes, so 1047 bytes for the static payload, copied into an array of
        	// the declared length.
        	System.arraycopy(output, 8, fullData, 0, dataLength - 36);
        	return fullData;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds the 16-byte key from two 8-byte halves, each the bytes of a decodeString result, and
     * unpacks the static payload; any failure returns null.
     */
    private byte[] loadPayload()
    {
        try
        {
            byte[] key = new byte[16];
        	// Each half is copied from the start of the string's default-charset bytes.
        	System.arraycopy(decodeString("3321fh7f").getBytes(), 0, key, 0, 8);
        	System.arraycopy(decodeString("19252g38").getBytes(), 0, key, 8, 8);
            return unpack(key, payload);
        }
        catch (Exception ignored)
        {
            return null;
        }
    }

    /**
     * Replaces payload with its unpacked form. The first 80 bytes become 20 decimal strings from
     * big-endian ints, and the rest must decode as an image; any failure ends the MIDlet.
     */
    private void initPayload()
    {
        int offset;
        int i;
        try
        {
            payload = loadPayload();
            offset = 0;
            for (i = 0; i < decodedStrings.length; i++)
            {
                // Each entry is the decimal text of the next big-endian int, so 20 entries use 80
                // bytes.
                decodedStrings[i] =
                    // Convert 4 bytes from payload to int
                    "" + (((payload[offset] & 0xFF) << 24) | ((payload[offset + 1] & 0xFF) << 16)
                    | ((payload[offset + 2] & 0xFF) << 8) | (payload[offset + 3] & 0xFF));
                offset += 4;
            }
            // Create splash image from remaining data (after first 80 bytes)
            splashImage = Image.createImage(payload, 80, payload.length - 80);
            payload = null;
            if (splashImage == null) {midletRef.notifyDestroyed();}
        }
        catch (Exception ignored)
        {
            payload = null;
            midletRef.notifyDestroyed();
        }
    }

    /**
     * Draws white text with a one-pixel black outline on four sides; anchor 20 is TOP | LEFT.
     */
    private static final void drawEffect(Graphics g, String text, int x, int y)
    {
        g.setColor(0x000000);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, 20);
    }

    /**
     * Hands control from the splash to the MIDlet, first through afterSplash and then through
     * launchGame on MainMid.
     */
    public void closeMidlet() throws Exception {((MainMid) midletRef).afterSplash(); ((MainMid) midletRef).launchGame();}

    /**
     * Builds the splash canvas: 64 ms frames for 2048 ms, the payload unpacked at once, then the
     * canvas made full-screen and current. The game thread for this instance is started outside
     * this constructor.
     */
    public GameCanvas(MIDlet entryPoint, int state)
    {
        frameMillis = 64;
        splashDuration = 2048L;
        elapsedTime = 0L;
        midletRef = entryPoint;
        initPayload();
        // Full-screen mode is set before the canvas becomes current, so the splash never appears
        // with a title or command bar.
        setFullScreenMode(true);
        Display.getDisplay(midletRef).setCurrent(this);
    }

    /**
     * True when checkWord9 differs from the hash of decodedStrings[9] minus the splash time, 2048
     * after a full splash; the comparison is done in long arithmetic.
     */
    public static boolean checkKeyA0() {return checkWord9 != hashString(decodedStrings[9]) - elapsedTime;}

    /**
     * Same test as checkKeyA0, using checkWord12 and decodedStrings[12].
     */
    public static boolean checkKeyA1() {return checkWord12 != hashString(decodedStrings[12]) - elapsedTime;}

    /**
     * Same test as checkKeyA0, using checkWord10 and decodedStrings[10].
     */
    public static boolean checkKeyA2() {return checkWord10 != hashString(decodedStrings[10]) - elapsedTime;}
}
