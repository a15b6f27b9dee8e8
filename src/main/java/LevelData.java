/**
 * Static data of the menus: the hero editor's layout and palette, the letter glyphs and the
 * intro story.
 */
public class LevelData
{
    /**
     * Rectangles x, y, w, h in the 176x208 menu layout: 0 the palette (8x4 swatches at an 11-pixel
     * pitch), 1 drawing area 0 (25x35 cells of 2 pixels), 2 drawing area 1 (35x25 cells), 3 the
     * paint button, 4 the erase button, 5 save and exit, 6 exit.
     */
    public static final int[][] editorRects =
    {
        {82, 14, 88, 44},
        {12, 14, 50, 70},
        {12, 100, 70, 50},
        {96, 76, 25, 19},
        {130, 76, 25, 19},
        {96, 110, 60, 18},
        {96, 138, 60, 18}
    };

    /**
     * The editor's 32 colours. None is black, because an RGB of 0 marks an empty cell.
     */
    public static final int[] palette =
    {
        0xFFFFFF, 0xC0C0C0, 0x808080, 0x404040, 0xFF0000, 0x800000, 0xFF8080, 0xFF8000,
        0xFFFF00, 0x808000, 0xFFFF80, 0x00FF00, 0x008000, 0x80FF80, 0x00FFFF, 0x008080,
        0x80FFFF, 0x0000FF, 0x000080, 0x8080FF, 0xFF00FF, 0x800080, 0xFF80FF, 0x804000,
        0xC08040, 0xFFC080, 0x40C0FF, 0x0040C0, 0xC0FF40, 0x40C040, 0xC040C0, 0x606060
    };

    /**
     * Source rectangles x, y, w, h of the letters A to Z in the letter images.
     */
    public static final int[][] letterRects = new int[26][];

    static
    {
        for (int i = 0; i < 26; i++)
        {
            letterRects[i] = new int[] {i * 8, 0, 7, 9};
        }
    }

    /**
     * The intro story, one page per stage image. Lines are padded to the width of line 1, which
     * sets the text window.
     */
    public static final String[][] storyText =
    {
        {"公元二一五零年，", "外星舰队突然来袭，", "地球防线全面崩溃。"},
        {"残存的人类聚集在", "最后一座空中要塞，", "准备发动反击。    "},
        {"新型战机研制成功，", "王牌飞行员受命出", "击，深入敌方阵地。"},
        {"穿过陨石带和敌军", "的层层封锁，目标", "是敌人的母舰。    "},
        {"这是最后的战斗，", "人类的命运就掌握", "在你的手中！      "}
    };
}
