/*
 * Lays out and draws verses stored as single-byte glyph codes, each with its own bitmap and static
 * width, mark-position, joining and kashida tables. getTypeOfSymbol turns each byte into the code
 * to draw by looking at its nearest letter neighbours and skipping marks. measureVerseHeight sums
 * those codes' widths to break lines and stores each line's packed byte range, kashida places and
 * width in a slot of a ten-entry VerseMetaData cache. drawVerse reuses or builds that layout, and
 * drawLines replays it word by word through drawWord. drawWord draws right to left, places marks
 * against the preceding letter and stretches lines with kashida bars.
 */
package com.quadalix.iQuran.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ArabicFontHelper {
    /**
     * The first code with a glyph. Every per-code table in this class is indexed by code minus
     * this value: code 0x60 reads entry 14, and code 0xff reads the last entry, 173.
     */
    private static final byte CHARS_START_INDEX = 0x52;
    /**
     * These metrics are static, so each constructor call overwrites them for all instances.
     */
    private static byte FONT_RESOLUTION = 0;
    /**
     * The height given to BitmapCache for every non-mark glyph, and the glyph body counted once in
     * each line's height.
     */
    private static byte CHAR_HEIGHT = 0x21; //0x38 for res 1
    /**
     * The height of mark bitmaps. Each line reserves two of these bands around the glyph body, and
     * stacked marks rise by half a band per step.
     */
    private static short TASHKIL_HEIGHT = 0x8; //0x10 for res 1
    /**
     * Kashida bars are drawn from yOffset + KASHIDA_OFFSET down KASHIDA_HEIGHT pixels. Example at
     * resolution 0: a line whose yOffset is 22 gets a bar from y 42 to 44.
     */
    private static int KASHIDA_OFFSET = 0x14, //0x21 for res 1
            KASHIDA_HEIGHT = 2;
    /**
     * Added to every line's height and to the first line's top offset, and subtracted from marks
     * that follow 0xfb. It is 0 at resolution 0 and 3 at resolution 1.
     */
    private static int EXTRA_PREV_TASHKIL_OFFSET = 0;
    /**
     * Declared 0, but both constructor branches set it to 10 and it is never scaled, so every line
     * gets 10 extra pixels at any resolution.
     */
    private static int EXTRA_TOP_MARGIN = 0;
    /**
     * The colour of kashida bars and of the bars under in-word symbols when drawText has not set
     * its own colour. It becomes 0xff112244 from resolution 1 up.
     */
    private static int DEFAULT_FONT_COLOR = 0xff000000; //black
    /**
     * The advance of a space in both the measure and draw loops. The measure loop also gives 0x67
     * this width, so both passes agree on where words fall.
     */
    private static int SPACE_CHAR_WIDTH = 0x8;//0x10 for res 1
    /**
     * Holds one image per code from 0x52 to 0xff (174 entries), indexed by code - 0x52.
     */
    private Bitmap[] arabicFontImgs = new Bitmap[0xff - CHARS_START_INDEX + 1];
    /**
     * MAX_KASHIDAS_IN_LINE also sizes the per-verse line arrays, so it limits the number of lines
     * per verse as well.
     */
    private static int MAX_CHARS_IN_WORD = 80, MAX_KASHIDAS_IN_LINE = 70;
    /**
     * Set by getTypeOfSymbol and consumed by the measure and draw loops, each of which resets it
     * before starting.
     */
    private boolean skipNextChar = false;
    /**
     * Shaped codes of the word drawLines is collecting; drawWord draws them.
     */
    private short[] arrWordChars = new short[MAX_CHARS_IN_WORD];
    /**
     * Raw bytes at the same positions as arrWordChars. The joining, kashida and neighbour tests
     * read these, because those tables are indexed by unshaped codes.
     */
    private short[] arrWordOrigChars = new short[MAX_CHARS_IN_WORD];
    /**
     * Private and never reassigned, so kashida places are always counted when a layout is
     * recorded, and lines are always stretched when drawn.
     */
    private boolean useKashidas = true;
    /**
     * Colour of the glyphs and kashida bars while drawText runs; 0 means the defaults (black
     * glyphs, DEFAULT_FONT_COLOR bars). The glyph bitmaps are alpha masks, so the paint's colour
     * is the colour they are drawn in.
     */
    private int drawTextColor = 0;

    /**
     * Replaced with a new array by each constructor call, then scaled in place above resolution 1.
     */
    private static byte[] arabicFontCharWidths = null;

    /**
     * The layout every measure and draw step reads and writes. initCurrentVerseMetaData points it
     * at a cache slot, and drawText points it at a slot of its own.
     */
    private VerseMetaData currVerseMetaData = null;
    /**
     * Up to ten cached verse layouts, created per instance in the constructor and replaced whole
     * by clearCache.
     */
    private VerseMetaData[] arrVerseMetaDataCache = null;

    /**
     * Sets the metrics for fontResolution and takes the glyph images for codes 82..255 from
     * BitmapCache, sized by the width table (marks TASHKIL_HEIGHT tall, the rest CHAR_HEIGHT). The
     * cache keeps the first size of each code, so it is cleared when the resolution changes. The
     * metric fields and tables
     * are static, so the last construction sets them for every instance. Resolution 0 and 1 have
     * their own tables; 2 and above take resolution 1's, scaled.
     */
    public ArabicFontHelper(Context context, int fontResolution, boolean isRightToLeft) {
        // Bounds of the image loop at the end: every code from 0x52 through 0xff, both inclusive,
        // gets a bitmap slot.
        int startIndex = CHARS_START_INDEX;
        int totalChars = 0xff;

        // Ten layout slots, refilled least recently used first.
        arrVerseMetaDataCache = new VerseMetaData[10];
        // Compared before FONT_RESOLUTION is overwritten. The field starts at 0, so the first
        // construction at resolution 0 does not clear the cache, while one at resolution 1 does.
        if (FONT_RESOLUTION != (byte) fontResolution)
            BitmapCache.clear();
        // Narrowed to a byte. Only 0 takes the first branch, so any other value gets resolution
        // 1's metrics, and only values above 1 are scaled.
        FONT_RESOLUTION = (byte) fontResolution;
        if (FONT_RESOLUTION == 0) {
            CHAR_HEIGHT = 0x21;
            TASHKIL_HEIGHT = 0x8;
            KASHIDA_OFFSET = 0x14;
            KASHIDA_HEIGHT = 2;
            EXTRA_PREV_TASHKIL_OFFSET = 0;
            EXTRA_TOP_MARGIN = 10;
            SPACE_CHAR_WIDTH = 0x8;
            DEFAULT_FONT_COLOR = 0xff000000;
            // Holds 174 widths, one per code from 0x52 to 0xff, indexed by code - 0x52.
            arabicFontCharWidths = new byte[]{
                    // 0    1   2   3   4   5   6   7   8   9
                    0xf, 0xf, 0xc, 0xc, 0xb, 0xb, 0xb, 0xc, 0xc, 0xa,
                    0xa, 0xa, 0x8, 0x8, 0x8, 0x8, 0x8, 0x6, 0x6, 0x6,
                    0x8, 0x8, 0x9, 0x8, 0x6, 0x5, 0x5, 0x8, 0x9, 0x8,
                    0x9, 0xa, 0x8, 0x8, 0xf, 0xf, 0x10, 0x10, 0x9, 0x4,
                    0x9, 0x8, 0x8, 0x5, 0xa, 0x6, 0x9, 0x9, 0x8, 0x9,
                    0xc, 0x8, 0xb, 0xb, 0xb, 0xe, 0xf, 0x8, 0x15, 0x8,
                    0xf, 0xf, 0x14, 0xe, 0x14, 0xe, 0xd, 0xf, 0xd, 0xf,
                    0xd, 0xf, 0xf, 0x9, 0xf, 0x9, 0xf, 0x9, 0x4, 0x4,
                    0x4, 0x4, 0x9, 0x8, 0x8, 0x8, 0x8, 0xc, 0x8, 0x8,
                    0x8, 0xc, 0xc, 0x8, 0x8, 0x8, 0xf, 0x8, 0x8, 0xf,
                    0x8, 0xf, 0xf, 0xd, 0xf, 0xd, 0xf, 0xd, 0x8, 0x8,
                    0xb, 0xb, 0xc, 0xf, 0xc, 0xf, 0xe, 0x14, 0xe, 0x14,
                    0xf, 0xf, 0xc, 0xc, 0xc, 0xc, 0xc, 0xc, 0xc, 0xc,
                    0xc, 0x9, 0x10, 0x9, 0xc, 0xf, 0xb, 0x6, 0xa, 0x8,
                    0x8, 0x9, 0xb, 0xc, 0x9, 0x8, 0xa, 0xc, 0xb, 0x8,
                    0xc, 0xb, 0xa, 0xa, 0xa, 0xa, 0x4, 0x8, 0x6, 0x4,
                    0x8, 0x6, 0x6, 0x7, 0x6, 0x6, 0x6, 0x7, 0x6, 0x7,
                    0x6, 0x7, 0x6, 0x5
            };

            // Per glyph code - 0x52, [0] gives the value used to place marks above that glyph and
            // [1] the value used to place marks below it; see getTashkilYOffset. Entries not set
            // stay 0.
            byte[][] startEndIndexes = new byte[2][];

            // Every construction builds new arrays, and the width table above is a fresh literal
            // too. The in-place scaling further down therefore always starts from unscaled values
            // and never compounds across instances.
            byte[] subStartEndIndexes = new byte[0xff - 0x52 + 1];
            subStartEndIndexes[0] = 0x6;
            subStartEndIndexes[1] = 0x6;
            subStartEndIndexes[2] = 0xb;
            subStartEndIndexes[3] = 0xd;
            subStartEndIndexes[4] = 0xe;
            subStartEndIndexes[5] = 0x12;
            subStartEndIndexes[6] = 0x10;
            subStartEndIndexes[7] = 0xb;
            subStartEndIndexes[8] = 0x12;
            subStartEndIndexes[9] = 0x10;
            subStartEndIndexes[10] = 0x2;
            subStartEndIndexes[11] = 0x2;
            subStartEndIndexes[12] = 0x4;
            subStartEndIndexes[13] = 0x4;
            subStartEndIndexes[14] = 0x2;
            subStartEndIndexes[15] = 0x9;
            subStartEndIndexes[16] = 0x9;
            subStartEndIndexes[20] = 0x10;
            subStartEndIndexes[21] = 0x10;
            subStartEndIndexes[22] = 0x10;
            subStartEndIndexes[23] = 0x10;
            subStartEndIndexes[27] = 0xe;
            subStartEndIndexes[28] = 0xa;
            subStartEndIndexes[29] = 0x1;
            subStartEndIndexes[30] = 0x13;
            subStartEndIndexes[31] = 0x10;
            subStartEndIndexes[32] = 0x10;
            subStartEndIndexes[33] = 0x1;
            subStartEndIndexes[34] = 0x6;
            subStartEndIndexes[35] = 0x6;
            subStartEndIndexes[36] = 0xc;
            subStartEndIndexes[37] = 0x13;
            subStartEndIndexes[38] = 0xd;
            subStartEndIndexes[46] = 0xe;
            subStartEndIndexes[47] = 0x12;
            subStartEndIndexes[48] = 0x6;
            subStartEndIndexes[49] = 0xe;
            subStartEndIndexes[50] = 0x10;
            subStartEndIndexes[51] = 0x10;
            subStartEndIndexes[52] = 0x6;
            subStartEndIndexes[53] = 0x9;
            subStartEndIndexes[54] = 0xd;
            subStartEndIndexes[55] = 0x7;
            subStartEndIndexes[56] = 0x6;
            subStartEndIndexes[57] = 0xb;
            subStartEndIndexes[58] = 0xb;
            subStartEndIndexes[59] = 0xb;
            subStartEndIndexes[60] = 0x6;
            subStartEndIndexes[61] = 0x6;
            subStartEndIndexes[62] = 0xc;
            subStartEndIndexes[63] = 0xc;
            subStartEndIndexes[64] = 0xf;
            subStartEndIndexes[65] = 0xf;
            subStartEndIndexes[66] = 0xb;
            subStartEndIndexes[67] = 0xb;
            subStartEndIndexes[68] = 0xf;
            subStartEndIndexes[69] = 0xf;
            subStartEndIndexes[70] = 0xf;
            subStartEndIndexes[71] = 0xf;
            subStartEndIndexes[72] = 0xa;
            subStartEndIndexes[73] = 0xb;
            subStartEndIndexes[74] = 0xd;
            subStartEndIndexes[75] = 0xe;
            subStartEndIndexes[76] = 0x10;
            subStartEndIndexes[77] = 0x12;
            subStartEndIndexes[78] = 0x12;
            subStartEndIndexes[79] = 0x12;
            subStartEndIndexes[80] = 0x12;
            subStartEndIndexes[81] = 0x12;
            subStartEndIndexes[82] = 0x10;
            subStartEndIndexes[83] = 0x2;
            subStartEndIndexes[85] = 0x3;
            subStartEndIndexes[86] = 0x2;
            subStartEndIndexes[87] = 0xb;
            subStartEndIndexes[88] = 0x6;
            subStartEndIndexes[89] = 0x6;
            subStartEndIndexes[90] = 0xd;
            subStartEndIndexes[91] = 0xb;
            subStartEndIndexes[92] = 0xf;
            subStartEndIndexes[93] = 0x6;
            subStartEndIndexes[94] = 0x6;
            subStartEndIndexes[95] = 0x10;
            subStartEndIndexes[96] = 0xf;
            subStartEndIndexes[97] = 0xc;
            subStartEndIndexes[98] = 0xd;
            subStartEndIndexes[99] = 0xd;
            subStartEndIndexes[100] = 0xa;
            subStartEndIndexes[101] = 0xa;
            subStartEndIndexes[102] = 0xf;
            subStartEndIndexes[103] = 0xf;
            subStartEndIndexes[104] = 0xf;
            subStartEndIndexes[105] = 0xf;
            subStartEndIndexes[106] = 0xb;
            subStartEndIndexes[107] = 0xb;
            subStartEndIndexes[108] = 0xd;
            subStartEndIndexes[109] = 0x9;
            subStartEndIndexes[110] = 0x12;
            subStartEndIndexes[111] = 0xe;
            subStartEndIndexes[112] = 0x12;
            subStartEndIndexes[113] = 0x11;
            subStartEndIndexes[114] = 0xb;
            subStartEndIndexes[115] = 0xa;
            subStartEndIndexes[116] = 0xf;
            subStartEndIndexes[117] = 0xf;
            subStartEndIndexes[118] = 0xc;
            subStartEndIndexes[119] = 0xc;
            subStartEndIndexes[120] = 0x6;
            subStartEndIndexes[121] = 0x6;
            subStartEndIndexes[122] = 0xe;
            subStartEndIndexes[123] = 0xd;
            subStartEndIndexes[124] = 0x10;
            subStartEndIndexes[125] = 0xf;
            subStartEndIndexes[126] = 0x9;
            subStartEndIndexes[127] = 0x9;
            subStartEndIndexes[128] = 0xb;
            subStartEndIndexes[129] = 0xb;
            subStartEndIndexes[130] = 0xb;
            subStartEndIndexes[131] = 0x9;
            subStartEndIndexes[132] = 0xa;
            subStartEndIndexes[133] = 0x9;
            subStartEndIndexes[134] = 0xd;
            subStartEndIndexes[135] = 0x6;
            subStartEndIndexes[136] = 0x6;
            subStartEndIndexes[137] = 0x6;
            subStartEndIndexes[138] = 0x6;
            subStartEndIndexes[139] = 0x10;
            subStartEndIndexes[140] = 0xf;
            subStartEndIndexes[141] = 0xc;
            subStartEndIndexes[142] = 0x10;
            subStartEndIndexes[143] = 0xd;
            subStartEndIndexes[144] = 0x10;
            subStartEndIndexes[145] = 0xe;
            subStartEndIndexes[146] = 0x10;
            subStartEndIndexes[147] = 0xe;
            subStartEndIndexes[148] = 0x14;
            subStartEndIndexes[149] = 0x10;
            subStartEndIndexes[150] = 0xe;
            subStartEndIndexes[151] = 0x14;
            subStartEndIndexes[152] = 0x4;
            subStartEndIndexes[153] = 0x2;
            subStartEndIndexes[154] = 0x9;
            subStartEndIndexes[155] = 0x9;
            subStartEndIndexes[156] = 0x6;
            subStartEndIndexes[157] = 0x5;
            // Row [0] is complete; the variable now takes a fresh array for row [1].
            startEndIndexes[0] = subStartEndIndexes;

            subStartEndIndexes = new byte[0xff - 0x52 + 1];
            subStartEndIndexes[0] = 0x16;
            subStartEndIndexes[1] = 0x16;
            subStartEndIndexes[2] = 0x1c;
            subStartEndIndexes[3] = 0x1d;
            subStartEndIndexes[4] = 0x1d;
            subStartEndIndexes[5] = 0x1d;
            subStartEndIndexes[6] = 0x1d;
            subStartEndIndexes[7] = 0x16;
            subStartEndIndexes[8] = 0x16;
            subStartEndIndexes[9] = 0x1c;
            subStartEndIndexes[10] = 0x16;
            subStartEndIndexes[11] = 0x16;
            subStartEndIndexes[12] = 0x16;
            subStartEndIndexes[13] = 0x16;
            subStartEndIndexes[14] = 0x16;
            subStartEndIndexes[15] = 0x1c;
            subStartEndIndexes[16] = 0x16;
            subStartEndIndexes[20] = 0x16;
            subStartEndIndexes[21] = 0x16;
            subStartEndIndexes[22] = 0x16;
            subStartEndIndexes[23] = 0x16;
            subStartEndIndexes[27] = 0x14;
            subStartEndIndexes[28] = 0x16;
            subStartEndIndexes[29] = 0x16;
            subStartEndIndexes[30] = 0x17;
            subStartEndIndexes[31] = 0x14;
            subStartEndIndexes[32] = 0x16;
            subStartEndIndexes[33] = 0x16;
            subStartEndIndexes[34] = 0x16;
            subStartEndIndexes[35] = 0x16;
            subStartEndIndexes[36] = 0x1e;
            subStartEndIndexes[37] = 0x1e;
            subStartEndIndexes[38] = 0x16;
            subStartEndIndexes[46] = 0x16;
            subStartEndIndexes[47] = 0x1a;
            subStartEndIndexes[48] = 0x16;
            subStartEndIndexes[49] = 0x16;
            subStartEndIndexes[50] = 0x21;
            subStartEndIndexes[51] = 0x17;
            subStartEndIndexes[52] = 0x1b;
            subStartEndIndexes[53] = 0x16;
            subStartEndIndexes[54] = 0x16;
            subStartEndIndexes[55] = 0x18;
            subStartEndIndexes[56] = 0x16;
            subStartEndIndexes[57] = 0x16;
            subStartEndIndexes[58] = 0x17;
            subStartEndIndexes[59] = 0x16;
            subStartEndIndexes[60] = 0x16;
            subStartEndIndexes[61] = 0x16;
            subStartEndIndexes[62] = 0x1c;
            subStartEndIndexes[63] = 0x17;
            subStartEndIndexes[64] = 0x1c;
            subStartEndIndexes[65] = 0x17;
            subStartEndIndexes[66] = 0x20;
            subStartEndIndexes[67] = 0x16;
            subStartEndIndexes[68] = 0x20;
            subStartEndIndexes[69] = 0x16;
            subStartEndIndexes[70] = 0x20;
            subStartEndIndexes[71] = 0x1a;
            subStartEndIndexes[72] = 0x17;
            subStartEndIndexes[73] = 0x16;
            subStartEndIndexes[74] = 0x17;
            subStartEndIndexes[75] = 0x16;
            subStartEndIndexes[76] = 0x1b;
            subStartEndIndexes[77] = 0x1a;
            subStartEndIndexes[78] = 0x16;
            subStartEndIndexes[79] = 0x16;
            subStartEndIndexes[80] = 0x16;
            subStartEndIndexes[81] = 0x16;
            subStartEndIndexes[82] = 0x17;
            subStartEndIndexes[83] = 0x16;
            subStartEndIndexes[84] = 0x16;
            subStartEndIndexes[85] = 0x16;
            subStartEndIndexes[86] = 0x16;
            subStartEndIndexes[87] = 0x1c;
            subStartEndIndexes[88] = 0x1c;
            subStartEndIndexes[89] = 0x1c;
            subStartEndIndexes[90] = 0x16;
            subStartEndIndexes[91] = 0x1b;
            subStartEndIndexes[92] = 0x1c;
            subStartEndIndexes[93] = 0x16;
            subStartEndIndexes[94] = 0x16;
            subStartEndIndexes[95] = 0x1a;
            subStartEndIndexes[96] = 0x1b;
            subStartEndIndexes[97] = 0x16;
            subStartEndIndexes[98] = 0x16;
            subStartEndIndexes[99] = 0x17;
            subStartEndIndexes[100] = 0x16;
            subStartEndIndexes[101] = 0x17;
            subStartEndIndexes[102] = 0x1a;
            subStartEndIndexes[103] = 0x20;
            subStartEndIndexes[104] = 0x16;
            subStartEndIndexes[105] = 0x20;
            subStartEndIndexes[106] = 0x16;
            subStartEndIndexes[107] = 0x20;
            subStartEndIndexes[108] = 0x16;
            subStartEndIndexes[109] = 0x16;
            subStartEndIndexes[110] = 0x1d;
            subStartEndIndexes[111] = 0x1d;
            subStartEndIndexes[112] = 0x16;
            subStartEndIndexes[113] = 0x1c;
            subStartEndIndexes[114] = 0x16;
            subStartEndIndexes[115] = 0x1c;
            subStartEndIndexes[116] = 0x17;
            subStartEndIndexes[117] = 0x1c;
            subStartEndIndexes[118] = 0x17;
            subStartEndIndexes[119] = 0x1c;
            subStartEndIndexes[120] = 0x16;
            subStartEndIndexes[121] = 0x16;
            subStartEndIndexes[122] = 0x16;
            subStartEndIndexes[123] = 0x21;
            subStartEndIndexes[124] = 0x16;
            subStartEndIndexes[125] = 0x21;
            subStartEndIndexes[126] = 0x16;
            subStartEndIndexes[127] = 0x21;
            subStartEndIndexes[128] = 0x16;
            subStartEndIndexes[129] = 0x21;
            subStartEndIndexes[130] = 0x21;
            subStartEndIndexes[131] = 0x16;
            subStartEndIndexes[132] = 0x18;
            subStartEndIndexes[133] = 0x16;
            subStartEndIndexes[134] = 0x1d;
            subStartEndIndexes[135] = 0x16;
            subStartEndIndexes[136] = 0x16;
            subStartEndIndexes[137] = 0x16;
            subStartEndIndexes[138] = 0x1b;
            subStartEndIndexes[139] = 0x16;
            subStartEndIndexes[140] = 0x20;
            subStartEndIndexes[141] = 0x16;
            subStartEndIndexes[142] = 0x1d;
            subStartEndIndexes[143] = 0x16;
            subStartEndIndexes[144] = 0x16;
            subStartEndIndexes[145] = 0x1a;
            subStartEndIndexes[146] = 0x1c;
            subStartEndIndexes[147] = 0x1b;
            subStartEndIndexes[148] = 0x1c;
            subStartEndIndexes[149] = 0x1a;
            subStartEndIndexes[150] = 0x1e;
            subStartEndIndexes[151] = 0x1f;
            subStartEndIndexes[152] = 0x16;
            subStartEndIndexes[153] = 0x16;
            subStartEndIndexes[154] = 0x1c;
            subStartEndIndexes[155] = 0x16;
            subStartEndIndexes[156] = 0x16;
            subStartEndIndexes[157] = 0x15;
            startEndIndexes[1] = subStartEndIndexes;

            // Assigned only after both rows are filled, replacing whatever an earlier construction
            // left.
            CharStartEndIndexes = startEndIndexes;
        } else {
            // Base metrics for resolution 1. Resolutions 2 and up start from these and are scaled
            // after the branch.
            CHAR_HEIGHT = 0x38;
            TASHKIL_HEIGHT = 0x10;
            KASHIDA_OFFSET = 0x21;
            KASHIDA_HEIGHT = 0x4;
            SPACE_CHAR_WIDTH = 0x10;
            EXTRA_PREV_TASHKIL_OFFSET = 3;
            EXTRA_TOP_MARGIN = 10;
            DEFAULT_FONT_COLOR = 0xff112244;
            arabicFontCharWidths = new byte[]{
                    // 0    1   2   3   4   5   6   7   8   9
                    0x1b, 0x1b, 0x12, 0x17, 0x10, 0x10, 0x17, 0x19, 0x19, 0x12,
                    0x12, 0x12, 0xc, 0x16, 0xd, 0xd, 0xc, 0xb, 0xb, 0xa,
                    0x9, 0x9, 0xa, 0xa, 0x16, 0x6, 0xb, 0x8, 0xd, 0xb,
                    0xb, 0x15, 0xa, 0xc, 0x15, 0x15, 0x25, 0x25, 0xd, 0xb,
                    0x18, 0xe, 0x1e, 0x13, 0x1e, 0x10, 0xb, 0xc, 0xb, 0xb,
                    0x10, 0x13, 0x16, 0x13, 0x13, 0x22, 0x19, 0xe, 0x23, 0xf,
                    0x15, 0x15, 0x29, 0x20, 0x29, 0x20, 0x17, 0x1a, 0x17, 0x19,
                    0x17, 0x19, 0x21, 0xb, 0x21, 0xb, 0x20, 0xb, 0x4, 0x4,
                    0x8, 0x4, 0xf, 0x11, 0x10, 0x9, 0xe, 0x11, 0x9, 0x9,
                    0xa, 0x1b, 0x17, 0x8, 0x9, 0xa, 0x1f, 0xb, 0xa, 0x1f,
                    0xa, 0x1f, 0x18, 0x1a, 0x1b, 0x1a, 0x18, 0x1a, 0xe, 0xe,
                    0x10, 0x10, 0x15, 0x21, 0x15, 0x21, 0x1d, 0x29, 0x1d, 0x29,
                    0x1c, 0x1c, 0x13, 0x1a, 0xf, 0x13, 0x12, 0x1a, 0xe, 0x13,
                    0xc, 0xc, 0x22, 0xa, 0x17, 0x17, 0x16, 0xa, 0x14, 0x10,
                    0xd, 0x9, 0x12, 0x11, 0xb, 0xf, 0x11, 0x1b, 0x17, 0xb,
                    0x1b, 0x17, 0x18, 0x13, 0x11, 0x16, 0x6, 0xc, 0xb, 0x7,
                    0x11, 0xb, 0xb, 0x9, 0xb, 0x8, 0xb, 0xe, 0xc, 0x13,
                    0xa, 0xe, 0xe, 0x9
            };

            byte[][] startEndIndexes = new byte[2][];

            byte[] subStartEndIndexes = new byte[0xff - 0x52 + 1];
            subStartEndIndexes[0] = 0x8;
            subStartEndIndexes[1] = 0x8;
            subStartEndIndexes[2] = 0x10;
            subStartEndIndexes[3] = 0x15;
            subStartEndIndexes[4] = 0x18;
            subStartEndIndexes[5] = 0x1f;
            subStartEndIndexes[6] = 0x1b;
            subStartEndIndexes[7] = 0x12;
            subStartEndIndexes[8] = 0x1d;
            subStartEndIndexes[9] = 0x1b;
            subStartEndIndexes[12] = 0x6;
            subStartEndIndexes[13] = 0x6;
            subStartEndIndexes[14] = 0x4;
            subStartEndIndexes[15] = 0xe;
            subStartEndIndexes[16] = 0xe;
            subStartEndIndexes[17] = 0x6;
            subStartEndIndexes[19] = 0x2;
            subStartEndIndexes[20] = 0x8;
            subStartEndIndexes[21] = 0x1;
            subStartEndIndexes[22] = 0x1e;
            subStartEndIndexes[23] = 0x18;
            subStartEndIndexes[25] = 0xa;
            subStartEndIndexes[26] = 0x2;
            subStartEndIndexes[27] = 0xd;
            subStartEndIndexes[28] = 0xd;
            subStartEndIndexes[29] = 0x3;
            subStartEndIndexes[30] = 0x21;
            subStartEndIndexes[31] = 0x16;
            subStartEndIndexes[32] = 0x18;
            subStartEndIndexes[33] = 0x3;
            subStartEndIndexes[34] = 0x9;
            subStartEndIndexes[35] = 0x9;
            subStartEndIndexes[36] = 0x12;
            subStartEndIndexes[37] = 0x1d;
            subStartEndIndexes[38] = 0x14;
            subStartEndIndexes[41] = 0x4;
            subStartEndIndexes[45] = 0x4;
            subStartEndIndexes[46] = 0x12;
            subStartEndIndexes[47] = 0x1e;
            subStartEndIndexes[48] = 0xa;
            subStartEndIndexes[49] = 0x16;
            subStartEndIndexes[50] = 0x1d;
            subStartEndIndexes[51] = 0x1a;
            subStartEndIndexes[52] = 0xb;
            subStartEndIndexes[53] = 0xa;
            subStartEndIndexes[54] = 0x11;
            subStartEndIndexes[55] = 0xa;
            subStartEndIndexes[56] = 0x6;
            subStartEndIndexes[57] = 0xe;
            subStartEndIndexes[58] = 0x10;
            subStartEndIndexes[59] = 0xe;
            subStartEndIndexes[60] = 0x8;
            subStartEndIndexes[61] = 0x8;
            subStartEndIndexes[62] = 0x13;
            subStartEndIndexes[63] = 0x11;
            subStartEndIndexes[64] = 0x17;
            subStartEndIndexes[65] = 0x17;
            subStartEndIndexes[66] = 0x12;
            subStartEndIndexes[67] = 0x11;
            subStartEndIndexes[68] = 0x1a;
            subStartEndIndexes[69] = 0x18;
            subStartEndIndexes[70] = 0x19;
            subStartEndIndexes[71] = 0x18;
            subStartEndIndexes[72] = 0x12;
            subStartEndIndexes[73] = 0x11;
            subStartEndIndexes[74] = 0x16;
            subStartEndIndexes[75] = 0x16;
            subStartEndIndexes[76] = 0x1a;
            subStartEndIndexes[77] = 0x1e;
            subStartEndIndexes[80] = 0x3;
            subStartEndIndexes[82] = 0x19;
            subStartEndIndexes[83] = 0x4;
            subStartEndIndexes[84] = 0x3;
            subStartEndIndexes[87] = 0xe;
            subStartEndIndexes[88] = 0xa;
            subStartEndIndexes[89] = 0xa;
            subStartEndIndexes[90] = 0xd;
            subStartEndIndexes[91] = 0xc;
            subStartEndIndexes[92] = 0x16;
            subStartEndIndexes[93] = 0xa;
            subStartEndIndexes[94] = 0xa;
            subStartEndIndexes[95] = 0x18;
            subStartEndIndexes[96] = 0x17;
            subStartEndIndexes[97] = 0x10;
            subStartEndIndexes[98] = 0x11;
            subStartEndIndexes[99] = 0x14;
            subStartEndIndexes[100] = 0xc;
            subStartEndIndexes[101] = 0xe;
            subStartEndIndexes[102] = 0x18;
            subStartEndIndexes[103] = 0x1a;
            subStartEndIndexes[104] = 0x18;
            subStartEndIndexes[105] = 0x1a;
            subStartEndIndexes[106] = 0x12;
            subStartEndIndexes[107] = 0x12;
            subStartEndIndexes[108] = 0x14;
            subStartEndIndexes[109] = 0xd;
            subStartEndIndexes[110] = 0x1b;
            subStartEndIndexes[111] = 0x14;
            subStartEndIndexes[112] = 0x1c;
            subStartEndIndexes[113] = 0x19;
            subStartEndIndexes[114] = 0x10;
            subStartEndIndexes[115] = 0xf;
            subStartEndIndexes[116] = 0x16;
            subStartEndIndexes[117] = 0x16;
            subStartEndIndexes[118] = 0x12;
            subStartEndIndexes[119] = 0x12;
            subStartEndIndexes[120] = 0x9;
            subStartEndIndexes[121] = 0x9;
            subStartEndIndexes[122] = 0x14;
            subStartEndIndexes[123] = 0x13;
            subStartEndIndexes[124] = 0x18;
            subStartEndIndexes[125] = 0x18;
            subStartEndIndexes[126] = 0xe;
            subStartEndIndexes[127] = 0xc;
            subStartEndIndexes[128] = 0xf;
            subStartEndIndexes[129] = 0x12;
            subStartEndIndexes[131] = 0xe;
            subStartEndIndexes[132] = 0xa;
            subStartEndIndexes[133] = 0xe;
            subStartEndIndexes[134] = 0xc;
            subStartEndIndexes[135] = 0x8;
            subStartEndIndexes[136] = 0x8;
            subStartEndIndexes[137] = 0x8;
            subStartEndIndexes[138] = 0x7;
            subStartEndIndexes[139] = 0x17;
            subStartEndIndexes[140] = 0x16;
            subStartEndIndexes[141] = 0x12;
            subStartEndIndexes[142] = 0xf;
            subStartEndIndexes[143] = 0x14;
            subStartEndIndexes[144] = 0x16;
            subStartEndIndexes[145] = 0x16;
            subStartEndIndexes[146] = 0x16;
            subStartEndIndexes[147] = 0x14;
            subStartEndIndexes[148] = 0x20;
            subStartEndIndexes[149] = 0x18;
            subStartEndIndexes[150] = 0x13;
            subStartEndIndexes[151] = 0x20;
            subStartEndIndexes[154] = 0x8;
            subStartEndIndexes[155] = 0x8;
            subStartEndIndexes[156] = 0x6;
            subStartEndIndexes[157] = 0xa;
            subStartEndIndexes[158] = 0x4;
            subStartEndIndexes[159] = 0x1;
            subStartEndIndexes[160] = 0x5;
            subStartEndIndexes[162] = 0xa;
            subStartEndIndexes[163] = 0x5;
            subStartEndIndexes[164] = 0x4;
            subStartEndIndexes[165] = 0x8;
            subStartEndIndexes[167] = 0x2;
            subStartEndIndexes[168] = 0x6;
            subStartEndIndexes[169] = 0x8;
            subStartEndIndexes[170] = 0xa;
            subStartEndIndexes[171] = 0x2;
            subStartEndIndexes[172] = 0x2;
            subStartEndIndexes[173] = 0x2;
            startEndIndexes[0] = subStartEndIndexes;

            subStartEndIndexes = new byte[0xff - 0x52 + 1];
            subStartEndIndexes[0] = 0x25;
            subStartEndIndexes[1] = 0x25;
            subStartEndIndexes[2] = 0x31;
            subStartEndIndexes[3] = 0x30;
            subStartEndIndexes[4] = 0x31;
            subStartEndIndexes[5] = 0x31;
            subStartEndIndexes[6] = 0x32;
            subStartEndIndexes[7] = 0x25;
            subStartEndIndexes[8] = 0x24;
            subStartEndIndexes[9] = 0x31;
            subStartEndIndexes[10] = 0x25;
            subStartEndIndexes[11] = 0x25;
            subStartEndIndexes[12] = 0x28;
            subStartEndIndexes[13] = 0x28;
            subStartEndIndexes[14] = 0x28;
            subStartEndIndexes[15] = 0x33;
            subStartEndIndexes[16] = 0x28;
            subStartEndIndexes[17] = 0x10;
            subStartEndIndexes[18] = 0xa;
            subStartEndIndexes[19] = 0x10;
            subStartEndIndexes[20] = 0xe;
            subStartEndIndexes[21] = 0x8;
            subStartEndIndexes[22] = 0x25;
            subStartEndIndexes[23] = 0x25;
            subStartEndIndexes[24] = 0x10;
            subStartEndIndexes[25] = 0x10;
            subStartEndIndexes[26] = 0xf;
            subStartEndIndexes[27] = 0x1a;
            subStartEndIndexes[28] = 0x25;
            subStartEndIndexes[29] = 0x25;
            subStartEndIndexes[30] = 0x25;
            subStartEndIndexes[31] = 0x23;
            subStartEndIndexes[32] = 0x25;
            subStartEndIndexes[33] = 0x25;
            subStartEndIndexes[34] = 0x25;
            subStartEndIndexes[35] = 0x25;
            subStartEndIndexes[36] = 0x32;
            subStartEndIndexes[37] = 0x32;
            subStartEndIndexes[38] = 0x25;
            subStartEndIndexes[39] = 0x10;
            subStartEndIndexes[40] = 0x10;
            subStartEndIndexes[41] = 0x10;
            subStartEndIndexes[42] = 0x10;
            subStartEndIndexes[43] = 0x10;
            subStartEndIndexes[44] = 0x10;
            subStartEndIndexes[45] = 0xf;
            subStartEndIndexes[46] = 0x25;
            subStartEndIndexes[47] = 0x2c;
            subStartEndIndexes[48] = 0x25;
            subStartEndIndexes[49] = 0x25;
            subStartEndIndexes[50] = 0x38;
            subStartEndIndexes[51] = 0x26;
            subStartEndIndexes[52] = 0x33;
            subStartEndIndexes[53] = 0x25;
            subStartEndIndexes[54] = 0x25;
            subStartEndIndexes[55] = 0x29;
            subStartEndIndexes[56] = 0x25;
            subStartEndIndexes[57] = 0x25;
            subStartEndIndexes[58] = 0x29;
            subStartEndIndexes[59] = 0x25;
            subStartEndIndexes[60] = 0x29;
            subStartEndIndexes[61] = 0x29;
            subStartEndIndexes[62] = 0x32;
            subStartEndIndexes[63] = 0x29;
            subStartEndIndexes[64] = 0x32;
            subStartEndIndexes[65] = 0x29;
            subStartEndIndexes[66] = 0x38;
            subStartEndIndexes[67] = 0x25;
            subStartEndIndexes[68] = 0x38;
            subStartEndIndexes[69] = 0x25;
            subStartEndIndexes[70] = 0x38;
            subStartEndIndexes[71] = 0x2c;
            subStartEndIndexes[72] = 0x27;
            subStartEndIndexes[73] = 0x25;
            subStartEndIndexes[74] = 0x27;
            subStartEndIndexes[75] = 0x25;
            subStartEndIndexes[76] = 0x2e;
            subStartEndIndexes[77] = 0x2c;
            subStartEndIndexes[80] = 0x10;
            subStartEndIndexes[82] = 0x29;
            subStartEndIndexes[83] = 0x25;
            subStartEndIndexes[84] = 0x25;
            subStartEndIndexes[85] = 0x25;
            subStartEndIndexes[86] = 0x25;
            subStartEndIndexes[87] = 0x31;
            subStartEndIndexes[88] = 0x32;
            subStartEndIndexes[89] = 0x30;
            subStartEndIndexes[90] = 0x25;
            subStartEndIndexes[91] = 0x2b;
            subStartEndIndexes[92] = 0x33;
            subStartEndIndexes[93] = 0x25;
            subStartEndIndexes[94] = 0x25;
            subStartEndIndexes[95] = 0x2c;
            subStartEndIndexes[96] = 0x2d;
            subStartEndIndexes[97] = 0x26;
            subStartEndIndexes[98] = 0x25;
            subStartEndIndexes[99] = 0x26;
            subStartEndIndexes[100] = 0x25;
            subStartEndIndexes[101] = 0x26;
            subStartEndIndexes[102] = 0x2c;
            subStartEndIndexes[103] = 0x38;
            subStartEndIndexes[104] = 0x25;
            subStartEndIndexes[105] = 0x38;
            subStartEndIndexes[106] = 0x25;
            subStartEndIndexes[107] = 0x38;
            subStartEndIndexes[108] = 0x26;
            subStartEndIndexes[109] = 0x26;
            subStartEndIndexes[110] = 0x30;
            subStartEndIndexes[111] = 0x30;
            subStartEndIndexes[112] = 0x25;
            subStartEndIndexes[113] = 0x32;
            subStartEndIndexes[114] = 0x25;
            subStartEndIndexes[115] = 0x32;
            subStartEndIndexes[116] = 0x28;
            subStartEndIndexes[117] = 0x32;
            subStartEndIndexes[118] = 0x28;
            subStartEndIndexes[119] = 0x32;
            subStartEndIndexes[120] = 0x25;
            subStartEndIndexes[121] = 0x25;
            subStartEndIndexes[122] = 0x25;
            subStartEndIndexes[123] = 0x38;
            subStartEndIndexes[124] = 0x25;
            subStartEndIndexes[125] = 0x38;
            subStartEndIndexes[126] = 0x25;
            subStartEndIndexes[127] = 0x38;
            subStartEndIndexes[128] = 0x26;
            subStartEndIndexes[129] = 0x38;
            subStartEndIndexes[131] = 0x25;
            subStartEndIndexes[132] = 0x25;
            subStartEndIndexes[133] = 0x25;
            subStartEndIndexes[134] = 0x2a;
            subStartEndIndexes[135] = 0x25;
            subStartEndIndexes[136] = 0x26;
            subStartEndIndexes[137] = 0x25;
            subStartEndIndexes[138] = 0x2b;
            subStartEndIndexes[139] = 0x25;
            subStartEndIndexes[140] = 0x36;
            subStartEndIndexes[141] = 0x25;
            subStartEndIndexes[142] = 0x27;
            subStartEndIndexes[143] = 0x25;
            subStartEndIndexes[144] = 0x26;
            subStartEndIndexes[145] = 0x2f;
            subStartEndIndexes[146] = 0x31;
            subStartEndIndexes[147] = 0x2b;
            subStartEndIndexes[148] = 0x33;
            subStartEndIndexes[149] = 0x2d;
            subStartEndIndexes[150] = 0x32;
            subStartEndIndexes[151] = 0x38;
            subStartEndIndexes[152] = 0x25;
            subStartEndIndexes[153] = 0x25;
            subStartEndIndexes[154] = 0x2e;
            subStartEndIndexes[155] = 0x26;
            subStartEndIndexes[156] = 0x25;
            subStartEndIndexes[157] = 0x25;
            subStartEndIndexes[158] = 0x10;
            subStartEndIndexes[159] = 0xe;
            subStartEndIndexes[160] = 0x10;
            subStartEndIndexes[161] = 0xb;
            subStartEndIndexes[162] = 0x10;
            subStartEndIndexes[163] = 0xf;
            subStartEndIndexes[164] = 0x10;
            subStartEndIndexes[165] = 0x10;
            subStartEndIndexes[166] = 0x7;
            subStartEndIndexes[167] = 0xf;
            subStartEndIndexes[168] = 0x10;
            subStartEndIndexes[169] = 0x10;
            subStartEndIndexes[170] = 0x10;
            subStartEndIndexes[171] = 0x10;
            subStartEndIndexes[172] = 0xf;
            subStartEndIndexes[173] = 0xf;
            startEndIndexes[1] = subStartEndIndexes;

            CharStartEndIndexes = startEndIndexes;
        }
        if (FONT_RESOLUTION > 1) {
            // Sizes 2, 3 and 4 are size 1 scaled by 5/4, 6/4 and 7/4.
            int scale = FONT_RESOLUTION + 3;
            // Integer division truncates. Example at resolution 2: CHAR_HEIGHT 56 * 5 / 4 = 70,
            // TASHKIL_HEIGHT 16 * 5 / 4 = 20 and SPACE_CHAR_WIDTH 16 * 5 / 4 = 20. CHAR_HEIGHT is
            // a byte, so the result must stay within 127; resolution 6 gives 126.
            CHAR_HEIGHT = (byte) (CHAR_HEIGHT * scale / 4);
            TASHKIL_HEIGHT = (short) (TASHKIL_HEIGHT * scale / 4);
            KASHIDA_OFFSET = KASHIDA_OFFSET * scale / 4;
            KASHIDA_HEIGHT = KASHIDA_HEIGHT * scale / 4;
            SPACE_CHAR_WIDTH = SPACE_CHAR_WIDTH * scale / 4;
            EXTRA_PREV_TASHKIL_OFFSET = EXTRA_PREV_TASHKIL_OFFSET * scale / 4;
            // The three tables are scaled in place with the same factor. Example: the widest
            // resolution 1 width, 0x29 (41), becomes 41 * 7 / 4 = 71 at resolution 4, and a width
            // of 4 becomes 7.
            for (byte[] table : new byte[][]{arabicFontCharWidths, CharStartEndIndexes[0], CharStartEndIndexes[1]})
                for (int i = 0; i < table.length; i++)
                    table[i] = (byte) (table[i] * scale / 4);
        }

        for (int i = startIndex; i <= totalChars; i++) {
            // This test also counts 0x66 and 0x67 as marks, so their bitmaps are TASHKIL_HEIGHT
            // tall even though the measure and draw loops handle them as letters.
            boolean isMark = i >= 0xf0 || (i <= 0x65 && i >= 0x63) || (i >= 0x79 && i <= 0x7e)
                    || i == 0x6b || i == 0x66 || i == 0x67;
            // Each bitmap is sized from its width entry after scaling, so the images match the
            // advances used when measuring and drawing.
            arabicFontImgs[i - startIndex] = BitmapCache.getBitmap(i, arabicFontCharWidths[i - startIndex],
                    isMark ? TASHKIL_HEIGHT : CHAR_HEIGHT);
            if (arabicFontImgs[i - startIndex] == null)
                System.out.println("\n\n[NULL FONT FOUND]: " + i + "\n\n");
        }
    }

    // all tables below are indexed by (char code - 0x52)
    private static final byte[] IsLinkableWithNext = {1, 1, 0, 1, 0, 0, 1, 1, 1, 0, //0-9
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //10-19
            0, 0, 1, 1, 0, 0, 0, 0, 0, 0, //20-29
            1, 0, 0, 0, 1, 1, 1, 1, 0, 0, //30-39
            0, 0, 0, 0, 0, 0, 0, 1, 1, 1, //40-49
            1, 1, 1, 0, 0, 1, 1, 1, 1, 1, //50-59
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //60-69
            1, 1, 1, 1, 1, 1, 1, 1, 1, 0, //70-79
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //80-89
            1, 1, 1, 0, 0, 1, 1, 0, 1, 1, //90-99
            1, 1, 1, 1, 1, 1, 1, 1, 0, 0, //100-109
            0, 0, 1, 1, 1, 1, 1, 1, 1, 1, //110-119
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //120-129
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //130-139
            1, 1, 1, 1, 1, 1, 0, 1, 1, 1, //140-149
            1, 1, 0, 0, 0, 0, 0, 0, 0, 1, //150-159
            0, 0, 0, 1, 0, 1, 0, 1, 0, 1, //160-169
            0, 1, 0, 0, 0                 //170-174
    };

    /**
     * Non-zero when the code joins to the letter before it. getTypeOfSymbol tests it on the
     * following letter to choose the current letter's [0] shape.
     */
    private static final byte[] IsLinkableWithPrevious = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //0-9
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //10-19
            0, 0, 1, 1, 0, 0, 0, 0, 1, 1, //20-29
            1, 0, 0, 1, 1, 1, 1, 1, 1, 0, //30-39
            0, 0, 0, 0, 0, 0, 0, 1, 1, 1, //40-49
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //50-59
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //60-69
            1, 1, 1, 1, 1, 1, 1, 1, 1, 0, //70-79
            0, 0, 0, 1, 1, 1, 1, 1, 1, 1, //80-89
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //90-99
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //100-109
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //110-119
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //120-129
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //130-139
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //140-149
            1, 1, 0, 0, 0, 0, 1, 1, 0, 1, //150-159
            0, 0, 0, 1, 0, 1, 0, 1, 0, 1, //160-169
            0, 1, 0, 0, 0                 //170-174
    };

    // [0]: shape used when linked with the next char, [1]: shape used when linked with the previous char, 0 = none
    private static final char[][] LinkingCharMap = {
            {0x8e, 0x8f, 0, 0x8b, 0, 0, 0x83, 0, 0, 0, //0-9
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //10-19
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //20-29
                    0, 0, 0, 0, 0, 0, 0xc4, 0xc2, 0xe3, 0, //30-39
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //40-49
                    0x85, 0, 0x82, 0, 0, 0x8a, 0, 0, 0x8d, 0, //50-59
                    0, 0, 0x91, 0, 0x93, 0, 0x95, 0, 0x97, 0, //60-69
                    0x99, 0, 0x9b, 0, 0x9d, 0, 0x9f, 0, 0xdf, 0, //70-79
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //80-89
                    0, 0xac, 0xac, 0, 0, 0, 0xb1, 0, 0, 0xb4, //90-99
                    0, 0xb6, 0, 0xb8, 0, 0xba, 0, 0xbc, 0, 0, //100-109
                    0, 0, 0, 0xc2, 0, 0xc4, 0, 0xc6, 0, 0xc8, //110-119
                    0x75, 0x74, 0, 0xcc, 0, 0xce, 0, 0xd0, 0, 0xd2, //120-129
                    0, 0, 0xd5, 0, 0xd7, 0, 0xd9, 0, 0xdb, 0, //130-139
                    0xdd, 0, 0xdf, 0, 0xe1, 0, 0, 0x69, 0x68, 0, //140-149
                    0xe7, 0xe7, 0, 0, 0, 0, 0, 0, 0xf1, 0xf1, //150-159
                    0xf2, 0xf3, 0xf5, 0xf5, 0xf7, 0xf7, 0xf9, 0xf9, 0xfb, 0xfb, //160-169
                    0xfd, 0xfd, 0, 0xf1, 0                   //170-174
            },
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //0-9
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //10-19
                    0, 0, 0, 0x68, 0, 0, 0, 0, 0, 0, //20-29
                    0, 0, 0, 0x6f, 0x8e, 0x8f, 0, 0, 0, 0, //30-39
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //40-49
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //50-59
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //60-69
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, //70-79
                    0, 0, 0, 0xa6, 0, 0xa8, 0, 0x54, 0xab, 0, //80-89
                    0x80, 0xae, 0, 0xb0, 0, 0x9f, 0x9e, 0x6e, 0x9d, 0x9c, //90-99
                    0x9b, 0x9a, 0x99, 0x98, 0x97, 0x96, 0x95, 0x94, 0x88, 0x87, //100-109
                    0x57, 0x56, 0x5a, 0x77, 0x59, 0x76, 0x93, 0x92, 0x91, 0x90, //110-119
                    0x53, 0x52, 0xce, 0xcf, 0, 0, 0xd2, 0xd3, 0, 0, //120-129
                    0, 0x8d, 0x8c, 0x8b, 0x55, 0x8a, 0x89, 0x82, 0x86, 0x85, //130-139
                    0x84, 0x83, 0x58, 0xe3, 0x78, 0, 0x5b, 0xe6, 0, 0x81, //140-149
                    0xe9, 0, 0, 0, 0, 0, 0xef, 0, 0xf1, 0xf1, //150-159
                    0xf2, 0xf3, 0xf5, 0xf5, 0xf7, 0xf7, 0xf9, 0xf9, 0xfb, 0xfb, //160-169
                    0xfd, 0xfd, 0, 0xf1, 0                   //170-174
            }
    };

    /**
     * Set by the constructor, and null until an instance is built.
     */
    private static byte[][] CharStartEndIndexes = null;

    // kashida class of each letter, -1 = takes no kashida
    private static final byte[] letterClassIndex = {
            7, 6, -1, 10, 4, 4, 14, -1, -1, 16, //0-9
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, //10-19
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, //20-29
            -1, -1, -1, 0, -1, -1, -1, -1, -1, -1, //30-39
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, //40-49
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, //50-59
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, //60-69
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, //70-79
            -1, -1, -1, 0, -1, 0, -1, -1, 0, -1, //80-89
            -1, -1, -1, 0, -1, -1, 1, -1, -1, 1, //90-99
            -1, 1, -1, 2, -1, 2, -1, 2, 3, 3, //100-109
            4, 4, -1, 5, -1, 5, -1, 6, -1, 6, //110-119
            7, 7, -1, 8, -1, -1, -1, 8, -1, -1, //120-129
            -1, -1, 9, -1, 10, -1, 11, -1, 12, -1, //130-139
            13, -1, 14, -1, 15, -1, 16, 1, -1, -1, //140-149
            1, -1, -1, -1, -1, -1, -1, -1, -1, -1, //150-159
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, //160-169
            -1, -1, -1, -1, -1  //170-174
    };

    // indexed by [current letter class][previous letter class], non-zero if a kashida may join them
    private static final byte[][] kashidaLinkMap = {
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 0},
            {0, 1, 0, 0, 0, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 1, 0},
            {0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 0},
            {0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0},
            {0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0, 0},
            {0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0, 1, 0, 1, 0, 0, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 0, 0, 1, 1, 1, 0, 1, 0},
            {0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0}
    };

    /**
     * Cached line layout of one verse. arrLineIndexes holds each line packed as (first byte index
     * << 10) | offset of the last byte, ending with -1. arrLineKashidaCount and arrLineActualWidth
     * hold the kashida places and measured width of each line. All three arrays have
     * MAX_KASHIDAS_IN_LINE entries, one per line.
     */
    private class VerseMetaData {
        /**
         * Refreshed on each hit or reuse. When the cache is full, the slot with the smallest value
         * is recycled.
         */
        public long lastAccessTime = 0;
        /**
         * The cache key. drawText's slot uses -1 and is never stored in the cache.
         */
        public int verse = 0;
        /**
         * Written by measureVerseHeight and read by drawLines up to the first -1.
         */
        public int[] arrLineIndexes = null;
        public byte[] arrLineKashidaCount = null;
        /**
         * Compared with forWidth in drawLines: only a line narrower than forWidth is stretched, by
         * the difference.
         */
        public short[] arrLineActualWidth = null; //for telling if should stretch it or not

        public VerseMetaData(int v) {
            verse = v;
            lastAccessTime = System.currentTimeMillis();
            arrLineIndexes = new int[MAX_KASHIDAS_IN_LINE];
            arrLineKashidaCount = new byte[MAX_KASHIDAS_IN_LINE];
            arrLineActualWidth = new short[MAX_KASHIDAS_IN_LINE];
        }

        /**
         * Reuses the arrays for another verse and zeroes them so no line of the previous verse
         * survives.
         */
        public void Init(int v) {
            lastAccessTime = System.currentTimeMillis();
            verse = v;
            for (int i = 0; i < MAX_KASHIDAS_IN_LINE; i++) {
                arrLineActualWidth[i] = 0;
                arrLineIndexes[i] = 0;
                arrLineKashidaCount[i] = 0;
            }
        }
    }

    //init currVerseMetaData
    private boolean initCurrentVerseMetaData(int forVerse) {
        // A hit returns true. A miss claims a slot and returns false, which tells the caller to
        // lay the verse out again.
        int metCacheLen = arrVerseMetaDataCache.length;
        // Slot of the least recently touched entry found so far, or -1.
        int lastUsedIndex = -1;
        boolean foundUsableMeta = false;
        // Because oldestTime starts at the current time, an entry touched in this same millisecond
        // is never picked as oldest. If that is true of every entry, lastUsedIndex stays -1 and
        // slot 0 is replaced.
        long oldestTime = System.currentTimeMillis();
        // The first null slot. A miss fills it before evicting anything.
        int foundEmptySpot = -1;

        // One pass finds a hit, the oldest entry and the first empty slot together.
        for (int i = 0; i < metCacheLen; i++) {
            VerseMetaData tempData = arrVerseMetaDataCache[i];
            if (tempData != null) {
                if (tempData.verse == forVerse) {
                    currVerseMetaData = tempData;
                    currVerseMetaData.lastAccessTime = System.currentTimeMillis();
                    return true;
                }

                if (tempData.lastAccessTime < oldestTime) {
                    oldestTime = tempData.lastAccessTime;
                    lastUsedIndex = i;
                }
            } else {
                if (foundEmptySpot == -1) foundEmptySpot = i;
            }
        }
        if (!foundUsableMeta) {
            // replace with oldest one
            if (lastUsedIndex == -1 || foundEmptySpot != -1) {
                // Example: with slots 0 to 3 filled and slot 4 empty, a miss creates a new entry
                // in slot 4 and leaves the others cached.
                int i = foundEmptySpot != -1 ? foundEmptySpot : 0;
                currVerseMetaData = arrVerseMetaDataCache[i] = new VerseMetaData(forVerse);
            } else {
                // Example: with all ten slots touched at times 100 to 109, a miss at time 200
                // reuses the slot stamped 100, whose arrays Init zeroes.
                currVerseMetaData = arrVerseMetaDataCache[lastUsedIndex];
                currVerseMetaData.Init(forVerse);
            }
        }
        return foundUsableMeta;
    }

    /**
     * Drops every cached layout. currVerseMetaData keeps pointing at its old entry until the next
     * draw looks the verse up again.
     */
    public void clearCache() {
        arrVerseMetaDataCache = new VerseMetaData[10];
    }

    /**
     * The screens call these when they resume or stop: each drops the cached layouts, so the next
     * draw lays its verses out afresh.
     */
    public void onResume() {
        clearCache();
    }

    public void refresh() {
        clearCache();
    }

    public void reset() {
        clearCache();
    }

    /**
     * Measures verseBytes from startBytes through endBytes, wrapping at forWidth, and returns the
     * pixel height of all lines. When updateLineIndexes is true it also writes the line layout
     * into currVerseMetaData, which initCurrentVerseMetaData must have set already. The line list
     * is closed with -1. A 0x0a byte stops measuring. Apart from 0x20 and 0x0a, no byte below 0x52
     * may appear, because it would index the width table below 0 outside the try block.
     */
    public int measureVerseHeight(int verse,
                                  boolean isLastVerse, byte[] verseBytes,
                                  int startBytes, int endBytes,
                                  int forWidth, boolean updateLineIndexes) {
        // Null or empty input, or equal start and end, gives height 0 and leaves the cached layout
        // untouched.
        if (verseBytes != null
                && endBytes - startBytes != 0
                && verseBytes.length != 0) {
            // Height of one line: half a tashkil band, a full band, the glyph body, another half
            // band, 4 pixels and the two extra margins. At resolution 0 that is 4 + 8 + 33 + 4 + 4
            // + 0 + 10 = 63, and at resolution 1 it is 8 + 16 + 56 + 8 + 4 + 3 + 10 = 105. The
            // draw loop adds the same total per line, since (T >> 1) + T + (T >> 1) equals T + T
            // for even T.
            int imgHeight = (TASHKIL_HEIGHT >> 1)
                    + TASHKIL_HEIGHT
                    + CHAR_HEIGHT
                    + (TASHKIL_HEIGHT >> 1)
                    + 4
                    + EXTRA_PREV_TASHKIL_OFFSET
                    + EXTRA_TOP_MARGIN;

            // tmpWidth starts at 5, a margin counted into every line's width. lastWordStartIndex 0
            // means no space has been met in this pass.
            int lineNumber = 0, tmpWidth = 5, lastWordStartIndex = 0;
            // Raw byte of the previous counted character, 0 before the first, used for kashida
            // class lookups.
            short lastChar = 0;
            boolean kashidaForWordChecked = false;
            // True when the wrap branch stored the current line's width, so the close after the
            // loop leaves that width alone.
            boolean storedLineActualWidth = false;

            // The first layout line begins at startBytes with no kashida places and no width yet.
            if (updateLineIndexes) {
                currVerseMetaData.arrLineIndexes[lineNumber] = startBytes;
                currVerseMetaData.arrLineKashidaCount[lineNumber] = 0;
                currVerseMetaData.arrLineActualWidth[lineNumber] = 0;
            }
            // Cleared so a flag left by an earlier pass, or by drawing, cannot drop a letter at
            // the start of this range.
            skipNextChar = false;
            // The range includes endBytes, while the last packed line stops at endBytes - 1.
            for (int i = startBytes; i <= endBytes; i++) {
                // Reset for every byte, so it is still true after the loop only when the last byte
                // handled caused a wrap.
                storedLineActualWidth = false;
                short c = 0;
                try {
                    boolean prevSkipNext = skipNextChar;
                    // Widths come from the shaped code, not the raw byte, because joined shapes
                    // differ in width.
                    c = getTypeOfSymbol(verse, isLastVerse, i, verseBytes);

                    // getTypeOfSymbol sets skipNextChar when it returns a code that already covers
                    // the following letter. prevSkipNext holds the flag from before this call, so
                    // the glyph that set it is never skipped. Only the next non-mark letter is
                    // dropped, while marks in between pass through without clearing the flag.
                    if (c < 0xf0 && skipNextChar && prevSkipNext && c >= 0x52) {
                        skipNextChar = false;
                        continue;
                    }
                    // At most one kashida place is counted per word, and kashidaForWordChecked is
                    // cleared at each space. lastChar is the raw byte of the previous counted
                    // character, so the letter classes are looked up on unshaped codes.
                    if (useKashidas && !kashidaForWordChecked && updateLineIndexes) {
                        short vc = (short) ((int) verseBytes[i] & 0xff);

                        // Only bytes above 0x65 and below 0xf0 can take a kashida here, and a
                        // preceding 0x6d blocks it.
                        if (vc < 0xf0 && vc > 0x65) {
                            // After a space lastChar is 0x20, which fails the test for above 0x52,
                            // so the first letter of a word never forms a place with what came
                            // before it.
                            if (lastChar != 0 && lastChar > 0x52 && lastChar != 0x6d) {
                                byte prevLetterClass = letterClassIndex[lastChar - 0x52];
                                byte currLetterClass = letterClassIndex[vc - 0x52];
                                // Example: two class 0 letters read kashidaLinkMap[0][0], which is
                                // 0, so no place is counted for them.
                                if (prevLetterClass != -1 && currLetterClass != -1 && kashidaLinkMap[currLetterClass][prevLetterClass] != 0) {
                                    currVerseMetaData.arrLineKashidaCount[lineNumber]++;
                                    kashidaForWordChecked = true;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // If shaping throws, the raw byte is measured instead.
                    c = (short) ((int) verseBytes[i] & 0xff);
                }

                // Tested on the shaped code, but getTypeOfSymbol returns bytes below 0x52
                // unchanged, so a raw 0x0a always stops here. The last line is still closed after
                // the loop.
                if (c == 0xa)
                    break;

                int charWidth = SPACE_CHAR_WIDTH;

                // 0x20 and 0x67 keep the SPACE_CHAR_WIDTH default, and every other code uses its
                // table width. A space also records where the next word starts, which is the point
                // a wrap moves text from.
                switch (c) {
                    case 0x20:
                        lastWordStartIndex = i + 1;
                    break;
                    case 0x67:
                        break;
                    default: {
                            charWidth = arabicFontCharWidths[c - 0x52];
                    }break;
                }

                boolean shouldAddToWidth = true;

                // Marks are 0xf0 and above, 0x63..0x65, 0x79..0x7e and 0x6b. They add no width,
                // and the same mark test is used throughout this class.
                if (c >= 0xf0
                        || (c <= 0x65 && c >= 0x63)
                        || (c >= 0x79 && c <= 0x7e)
                        || (c == 0x6b)) {
                    shouldAddToWidth = false;
                }
                if (shouldAddToWidth) {
                    // The line breaks when adding this character would leave less than 2 pixels
                    // before forWidth. Since tmpWidth starts at 5, a line holds at most forWidth -
                    // 7 pixels of glyphs. Example: forWidth 100 allows glyphs up to 93 pixels
                    // wide.
                    if (tmpWidth + charWidth + 1 >= forWidth) {
                        if (updateLineIndexes) {
                            storedLineActualWidth = true;
                            // Stored as tmpWidth + charWidth, which includes the character that
                            // triggered the break.
                            currVerseMetaData.arrLineActualWidth[lineNumber] = (short) (tmpWidth + charWidth);
                            // The byte where this line began: startBytes for the first line, or
                            // the word start a previous wrap stored.
                            int startIndex = currVerseMetaData.arrLineIndexes[lineNumber];
                            // Packs the finished line as (start index << 10) | (offset of its last
                            // byte from the start). The offset leaves out the space before
                            // lastWordStartIndex, and nothing is taken off while no space has been
                            // seen yet (lastWordStartIndex 0). Example: a line starting at 300
                            // whose next word starts at 346 packs as 300 << 10 | 45 = 307245. The
                            // offset must stay below 1024, because the draw loop masks it with
                            // 0x3ff.
                            currVerseMetaData.arrLineIndexes[lineNumber++] = (startIndex << 10) | (lastWordStartIndex - startIndex - (lastWordStartIndex == 0 ? 0 : 1));
                            // The next line begins at the overflowing word's first byte, and the
                            // redo loop below measures that word again.
                            currVerseMetaData.arrLineIndexes[lineNumber] = lastWordStartIndex;
                            if (useKashidas)
                                currVerseMetaData.arrLineKashidaCount[lineNumber] = 0;
                        }
                        // Added on every wrap whether or not the layout is recorded, so a call
                        // without updateLineIndexes still returns the full height.
                        imgHeight += (TASHKIL_HEIGHT >> 1) + TASHKIL_HEIGHT + CHAR_HEIGHT + (TASHKIL_HEIGHT >> 1) + 4 + EXTRA_PREV_TASHKIL_OFFSET + EXTRA_TOP_MARGIN;
                        // The overflowing word had already started on the old line, so the whole
                        // word moves to the new one. Its kashida place is taken back from the old
                        // line, its width is measured again from lastWordStartIndex through i, and
                        // that width is moved from the old line's stored width to the new line's.
                        if (i != lastWordStartIndex) {
                            if (updateLineIndexes && useKashidas && kashidaForWordChecked)
                                currVerseMetaData.arrLineKashidaCount[lineNumber - 1]--;

                            storedLineActualWidth = false;
                            kashidaForWordChecked = false;
                            // The new line restarts from the margin before the moved word is
                            // summed into it.
                            tmpWidth = 5;
                            // Measures again from the word start through the current byte i,
                            // shaping each byte anew and counting at most one kashida place on the
                            // new line.
                            for (int j = lastWordStartIndex; j <= i; j++) {
                                short pc = 0;
                                try {
                                    pc = getTypeOfSymbol(verse, isLastVerse, j, verseBytes);
                                    if (useKashidas && !kashidaForWordChecked && updateLineIndexes) {
                                        short pvc = (short) ((int) verseBytes[j] & 0xff);

                                        if (pvc < 0xf0 && pvc > 0x65) {
                                            // Unlike the main loop, this test also excludes a
                                            // lastChar in 0x79..0x7f. lastChar changes here only
                                            // when the test passes, and it starts from the value
                                            // left before the wrap.
                                            if (lastChar != 0 && lastChar > 0x52 && lastChar != 0x6d
                                                    && (lastChar < 0x79 || lastChar > 0x7f)) {
                                                byte prevLetterClass = letterClassIndex[lastChar - 0x52];
                                                byte currLetterClass = letterClassIndex[pvc - 0x52];
                                                if (prevLetterClass != -1 && currLetterClass != -1 && kashidaLinkMap[currLetterClass][prevLetterClass] != 0) {
                                                    currVerseMetaData.arrLineKashidaCount[lineNumber]++;
                                                    kashidaForWordChecked = true;
                                                }
                                                lastChar = pvc;
                                            }
                                        }

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    pc = (short) ((int) verseBytes[j] & 0xff);
                                }
                                // Only spaces, codes below 0x52, codes from 0xf0 up and 0x63..0x65
                                // are left out. So 0x67, 0x6b and 0x79..0x7e are summed at their
                                // table widths here, while the main loop gives them a space width
                                // or nothing.
                                if (pc != 0x20 && pc < 0xf0 && pc >= 0x52 && (pc < 0x63 || pc > 0x65))
                                    tmpWidth += arabicFontCharWidths[pc - 0x52];
                            }
                            if (updateLineIndexes) {
                                // The old line's stored width still includes the word that moved.
                                // (tmpWidth - 5) is that word's width without the 5-pixel margin
                                // tmpWidth starts from.
                                currVerseMetaData.arrLineActualWidth[lineNumber - 1] -= (short) (tmpWidth - 5);
                                // Example: a moved word of 40 pixels leaves tmpWidth at 45. The
                                // old line's stored width loses 40, and the new line's width
                                // becomes 45.
                                currVerseMetaData.arrLineActualWidth[lineNumber] = (short) tmpWidth;
                                storedLineActualWidth = true;
                            }
                        } else {
                            // The overflow came at the first character of a word, so the new line
                            // holds only this character after the 5-pixel margin.
                            tmpWidth = charWidth + 5;
                        }

                    } else {
                        tmpWidth += charWidth;
                    }
                    // The raw byte is kept, to match how letterClassIndex is indexed above.
                    lastChar = (short) ((int) verseBytes[i] & 0xff);
                    if (c == 0x20)
                        kashidaForWordChecked = false;
                }

            }

            // Closes the last line, whose packed offset ends at endBytes - 1, and puts the -1
            // terminator in the next slot. Each verse has MAX_KASHIDAS_IN_LINE (70) slots, so at
            // most 69 lines fit before the terminator.
            if (updateLineIndexes) {
                // If the last character caused a wrap, that branch already stored this width.
                if (!storedLineActualWidth)
                    currVerseMetaData.arrLineActualWidth[lineNumber] = (short) tmpWidth;

                // Example: a last line starting at 300 with endBytes 360 packs as 300 << 10 | 59 =
                // 307259.
                int startIndex = currVerseMetaData.arrLineIndexes[lineNumber];
                currVerseMetaData.arrLineIndexes[lineNumber++] = (startIndex << 10) | (endBytes - 1 - startIndex);
                currVerseMetaData.arrLineIndexes[lineNumber] = -1;
            }
            // One line height per line; with no wrap this is the single height computed before the
            // loop.
            return imgHeight;
        } else {
            return 0;
        }
    }

    /**
     * Draws the verse right to left. Each line starts at startX and moves left by each glyph's
     * width. Lines are spaced by the per-line height measureVerseHeight uses, starting below
     * the top tashkil band.
     */
    public void drawVerse(Canvas imgGraphics, Paint paint, int verse,
                          boolean isLastVerse, byte[] verseBytes,
                          int startVerseBytes, int endVerseBytes, int startX, int forWidth) {
        // On a cache hit the stored layout is reused unchanged. The cache key is the verse number
        // alone, so after forWidth, the bytes or the byte range of a verse change, clearCache has
        // to run first or the old line breaks are drawn. On a miss the layout is built here,
        // before any drawing.
        if (!initCurrentVerseMetaData(verse))
            measureVerseHeight(verse, isLastVerse, verseBytes,
                    startVerseBytes, endVerseBytes, forWidth, true);

        // drawLines reads currVerseMetaData, which the lookup above has just pointed at this
        // verse's slot.
        drawLines(imgGraphics, paint, verse, isLastVerse, verseBytes, startX, forWidth);
    }

    /**
     * Draws the first line of verseBytes[start..end] in color, right to left from startX, cut at
     * the last word that fits forWidth. The layout is made afresh for each call and not cached,
     * since the rows that use this show verses of several surahs.
     */
    public void drawText(Canvas imgGraphics, Paint paint, int color, boolean isLastVerse, byte[] verseBytes,
                         int start, int end, int startX, int forWidth) {
        // A new slot kept outside the cache, so the cached verse layouts are left alone.
        // currVerseMetaData still points at it after the call.
        currVerseMetaData = new VerseMetaData(-1);
        // getTypeOfSymbol does not read its verse argument, so -1 only labels the slot.
        measureVerseHeight(-1, isLastVerse, verseBytes, start, end, forWidth, true);
        // Puts the terminator right after the first line, so only that line is drawn. That line
        // then also counts as the last and gets no kashidas. A single-line result already has -1
        // here.
        currVerseMetaData.arrLineIndexes[1] = -1;

        // drawLines and drawWord read this for glyphs and bars. The finally resets it to 0 even if
        // drawing throws, so later verse draws go back to the default colours.
        drawTextColor = color;
        try {
            drawLines(imgGraphics, paint, -1, isLastVerse, verseBytes, startX, forWidth);
        } finally {
            drawTextColor = 0;
        }
    }

    /**
     * Draws each line of currVerseMetaData up to the -1 terminator. For each line it works out a
     * per-kashida width, reshapes the line's bytes, collects them into words split at spaces,
     * draws each word with drawWord, and then steps yOffset down one line height.
     */
    private void drawLines(Canvas imgGraphics, Paint paint, int verse, boolean isLastVerse, byte[] verseBytes,
                           int startX, int forWidth) {

        // Kashida bars switch the paint to DEFAULT_FONT_COLOR and back to black, so the paint is
        // black after every bar.
        paint.setColor(drawTextColor != 0 ? drawTextColor : 0xff000000);
        // Cleared as in measureVerseHeight, so both passes drop the same letters.
        skipNextChar = false;
        // Example at resolution 0: 8 + 4 + 0 + 10 = 22, so the first line's glyph band starts 22
        // pixels down. At resolution 1 it is 16 + 8 + 3 + 10 = 37.
        int yOffset = TASHKIL_HEIGHT + (TASHKIL_HEIGHT >> 1) + EXTRA_PREV_TASHKIL_OFFSET + EXTRA_TOP_MARGIN;

        for (int j = 0; j < currVerseMetaData.arrLineIndexes.length; j++) {
            int lineData = currVerseMetaData.arrLineIndexes[j];
            if (lineData == -1) break;
            byte origLineKashidaCount = currVerseMetaData.arrLineKashidaCount[j];
            boolean ignoreKashida = false;

            // The line followed by the -1 terminator is the last one.
            if (j + 1 < currVerseMetaData.arrLineIndexes.length && currVerseMetaData.arrLineIndexes[j + 1] == -1) {
                // the last line of the verse is not stretched
                ignoreKashida = true;
            }

            // Width of each kashida bar on this line; 0 leaves the line unstretched.
            int avgKashidaWidth = 0;

            if (useKashidas && !ignoreKashida && currVerseMetaData.arrLineKashidaCount[j] > 0 &&
                    currVerseMetaData.arrLineActualWidth[j] > 0 &&
                    currVerseMetaData.arrLineActualWidth[j] < forWidth) {
                // A line gets at most 4 kashidas. The cap is written into the cache and undone by
                // the restore at the end of this line.
                if (currVerseMetaData.arrLineKashidaCount[j] > 4) currVerseMetaData.arrLineKashidaCount[j] = 4;
                // The spare width is split evenly and truncated. Example: forWidth 300, line width
                // 250 and 6 places capped to 4 gives 50 / 4 = 12, so 2 pixels stay unfilled.
                avgKashidaWidth = (currVerseMetaData.arrLineKashidaCount[j] > 0
                        && currVerseMetaData.arrLineActualWidth[j] > 0 ? (int) (((float) forWidth
                        - (float) currVerseMetaData.arrLineActualWidth[j])
                        / (float) currVerseMetaData.arrLineKashidaCount[j])
                        : 0);

                if (avgKashidaWidth < 0)
                    avgKashidaWidth = 0;

                //spare width too small to share: give all of it to a single kashida
                if (avgKashidaWidth == 0) {
                    currVerseMetaData.arrLineKashidaCount[j] = 1;
                    // Example: 3 spare pixels over 4 places gives 0 each, so a single kashida
                    // takes all 3.
                    avgKashidaWidth = forWidth - currVerseMetaData.arrLineActualWidth[j];
                }
            }

            // x starts at the right edge given by startX and only decreases as glyphs, spaces and
            // bars are drawn.
            int xOffset = startX;
            // Unpacks the value measureVerseHeight wrote. The high bits hold the first byte
            // index and the low 10 bits hold the offset of the last byte. Example: 307245 >> 10 =
            // 300 and 307245 & 0x3ff = 45, so bytes 300 through 345 are drawn.
            int startBytes = lineData >> 10;
            int endBytes = (lineData & 0x3ff) + startBytes;

            // Number of codes buffered for the current word, reset after each word is drawn.
            short wordCharIndex = 0;
            boolean lastWordPainted = false;
            // Each byte is shaped against the whole verse, so letters at a line break take the
            // same joined shapes that measuring gave them.
            for (int i = startBytes; i <= endBytes; i++) {
                // Reset for every byte, so only a line whose last byte was a space or 0x0a skips
                // the final draw below.
                lastWordPainted = false;
                short c = 0;
                try {
                    boolean prevSkipNext = skipNextChar;
                    c = getTypeOfSymbol(verse, isLastVerse, i, verseBytes);
                    if (c < 0xf0 && c >= 0x52 && skipNextChar && prevSkipNext && (c < 0x63 || c > 0x65)) { //ignore the "dabba" tashkils here, which are like any other tashkil letters
                        skipNextChar = false;
                        continue;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Falls back to the raw byte, as measuring does, so drawing and measuring use
                    // the same code.
                    c = (short) ((int) verseBytes[i] & 0xff);
                }

                boolean shouldBreakLoop = false,
                        shouldPaintWord = false;

                // 0x0a draws the pending word and ends the line early.
                if (c == 0xa) {
                    shouldPaintWord = true;
                    shouldBreakLoop = true;
                } else if (c == 0x20) {
                    shouldPaintWord = true;
                }

                if (shouldPaintWord) {
                    lastWordPainted = true;
                    // Example at resolution 0: startX 300 and a 40-pixel word with no bar return
                    // 260, and the space then moves x to 252.
                    xOffset = drawWord(verse, imgGraphics, paint, wordCharIndex, xOffset, yOffset,
                            avgKashidaWidth, j);
                    wordCharIndex = 0;
                    // drawWord returns x after the word, and the space is a fixed SPACE_CHAR_WIDTH
                    // step.
                    xOffset = xOffset - SPACE_CHAR_WIDTH;
                    // drawWord decrements the count for each kashida it places. Once the count
                    // reaches zero, the remaining words on the line get none.
                    if (useKashidas && currVerseMetaData.arrLineKashidaCount[j] <= 0)
                        avgKashidaWidth = 0;
                } else {
                    // The word buffers hold MAX_CHARS_IN_WORD (80) codes, marks included. A longer
                    // word runs past the arrays.
                    arrWordOrigChars[wordCharIndex] = (short) ((int) verseBytes[i] & 0xff);
                    arrWordChars[wordCharIndex++] = c;
                }

                if (shouldBreakLoop)
                    break;
            }
            // A line that does not end in a space or 0x0a still has its last word in the buffers.
            if (!lastWordPainted) {
                // The returned x is not needed, since the line ends here.
                drawWord(verse, imgGraphics, paint, wordCharIndex, xOffset, yOffset,
                        avgKashidaWidth, j);
            }

            yOffset += TASHKIL_HEIGHT + TASHKIL_HEIGHT + CHAR_HEIGHT + 4 + EXTRA_PREV_TASHKIL_OFFSET + EXTRA_TOP_MARGIN;
            // drawWord used up the line's kashida count. Restoring it keeps the cached layout
            // drawing the same way on the next call.
            currVerseMetaData.arrLineKashidaCount[j] = origLineKashidaCount;
        }
    }

    /**
     * Draws the buffered word ending at xOffset, moving left, and returns the new xOffset.
     * arrWordChars holds the shaped codes and arrWordOrigChars the raw bytes at the same
     * positions. When avgKashidaWidth > 0, at most one kashida of that width is inserted and the
     * line's remaining count is decremented.
     */
    private int drawWord(int verse, Canvas imgGraphics, Paint paint, int wordCharIndex,
                         int xOffset, int yOffset, int avgKashidaWidth, int wordOfLineIndex) {
        // lastChar and lastOrigChar start at 0x52 unless the kashida scan below sets lastChar, so
        // a mark before any letter is placed with that code's table values. lastAnyChar 0 means no
        // code has been drawn yet.
        short lastChar = 0x52, lastOrigChar = 0x52,
                lastAnyChar = 0, lastTashkil = 0, prevTashkilOffset = 0;

        // Buffer position after which the single bar goes, or -1 for none.
        int kashidaIndex = -1;
        if (useKashidas) {
            if (avgKashidaWidth > 0) {
                // The scan runs from the end of the word, so the last eligible pair in logical
                // order gets the kashida. For each letter it finds the previous non-mark byte ik.
                // If the two letter classes may join, and the byte right before the letter is
                // neither 0x6d nor in 0x79..0x7f, the kashida goes after position ik.
                for (int wi = wordCharIndex - 1; wi >= 0; wi--) {
                    // Raw bytes are tested here, matching the raw-byte class lookups measuring
                    // used when it counted the line's places.
                    short vc = arrWordOrigChars[wi];

                    if (vc < 0xf0 && vc >= 0x52 && (vc < 0x63 || vc > 0x65)) { //ignore the dabba tashkils
                        int ik = wi - 1;
                        if (ik >= 0) {
                            for (; ik >= 0; ik--) {
                                short tempSh = arrWordOrigChars[ik];
                                if (tempSh < 0xf0
                                        && (tempSh > 0x65 || tempSh < 0x63)
                                        && (tempSh < 0x79 || tempSh > 0x7e)
                                        && tempSh != 0x6b)
                                    break;
                            }
                            // Only marks come before wi here, so the first byte of the word is
                            // used.
                            if (ik < 0) ik = 0;
                            // The drawing loop reassigns lastChar afterwards, so this value only
                            // matters for the codes drawn before the first letter.
                            lastChar = arrWordOrigChars[ik];
                            short immediatePrevChar = 0;
                            if (wi > 0) {
                                immediatePrevChar = (short) arrWordOrigChars[wi - 1];
                            }

                            if (lastChar != 0 && lastChar >= 0x52 && immediatePrevChar != 0x6d &&
                                    (immediatePrevChar < 0x79 || immediatePrevChar > 0x7f)) {
                                byte prevLetterClass = letterClassIndex[lastChar - 0x52];
                                byte currLetterClass = letterClassIndex[vc - 0x52];
                                if (prevLetterClass != -1 && currLetterClass != -1
                                        && kashidaLinkMap[currLetterClass][prevLetterClass] != 0) {
                                    currVerseMetaData.arrLineKashidaCount[wordOfLineIndex]--;
                                    kashidaIndex = ik;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Width of the kashida drawn just before. Marks that follow the letter it was drawn after
        // are shifted right by this amount, so they stay over that letter instead of over the bar.
        // It is cleared once the next letter is drawn.
        int lastKasheedaWidth = 0;

        // Codes are drawn in buffer order, each placed to the left of the one before, which lays
        // the word out right to left.
        for (int wi = 0; wi < wordCharIndex; wi++) {
            short c = arrWordChars[wi];
            boolean isTashkil = false;
            if (c >= 0xf0 || (c <= 0x65 && c >= 0x63) || (c >= 0x79 && c <= 0x7e) || (c == 0x6b))
                isTashkil = true;

            // Glyphs are drawn from their left edge, so x moves left by the width before drawing.
            // 0x67 takes no advance, and marks never advance.
            if (!isTashkil) {
                switch (c) {
                    case 0x67:
                        break;
                    case 0x20: {
                        xOffset -= SPACE_CHAR_WIDTH;
                    }
                    break;
                    default: {
                        xOffset -= arabicFontCharWidths[c - 0x52];
                    }
                    break;
                }
            } else {
                // 0xf1 after 0xfd, 0xf9 or 0xfe is not drawn. Only lastAnyChar records it.
                if (c == 0xf1 && (
                        lastAnyChar == 0xfd || lastAnyChar == 0xf9 || lastAnyChar == 0xfe)
                        ) {
                    lastAnyChar = c;
                    continue;
                }
            }
            if (c >= 0x52) {
                if (isTashkil) {
                    // 0xf1 after these codes is dropped without updating lastAnyChar, so the next
                    // stacking test still sees the earlier mark.
                    if (c == 0xf1
                            && (lastAnyChar == 0xf0
                            || lastAnyChar == 0xf2 || lastAnyChar == 0x63
                            || lastAnyChar == 0x64 || lastAnyChar == 0x65
                            || lastAnyChar == 0xf3 || lastAnyChar == 0xf9
                            || lastAnyChar == 0xfd || lastAnyChar == 0xfe)) {
                        continue;
                    } else {
                        // The vertical place is taken from the previous letter's glyph and is
                        // relative to the line's yOffset.
                        int tashkilyOffset = yOffset + getTashkilYOffset(c, lastChar);
                        // Leftward shift of this mark, raised by the rules below and subtracted
                        // from x when drawing.
                        int extraXGap = 0;

                        // After 0xfb, marks other than the listed ones are raised by
                        // EXTRA_PREV_TASHKIL_OFFSET, which is 3 at resolution 1.
                        if (lastTashkil == 0xfb && c != 0xf3 && c != 0xf8
                                && c != 0x64 && c != 0x67 && c != 0xf9) {
                            tashkilyOffset -= EXTRA_PREV_TASHKIL_OFFSET;
                        } else if ((FONT_RESOLUTION >= 1)
                                && ((c == 0xf3 || c == 0xf8 || c == 0x64 || c == 0x67 || c == 0xf9)
                                && (IsLinkableWithNext[lastOrigChar - 0x52] != 0)
                        )) {
                            // From resolution 1 up these marks drop 4 pixels when the previous letter
                            // links forward and the next letter of the word is one of the listed
                            // codes.
                            short tempNext = getNextActualChar(wi, arrWordOrigChars, wordCharIndex - 1);
                            if (tempNext == 0xb9 || tempNext == 0xbb || tempNext == 0xbd
                                    || tempNext == 0xcd || tempNext == 0xd1) {
                                tashkilyOffset += 4;
                            }
                        }

                        // stack this tashkil above the previous one
                        if (((lastAnyChar == 0x6d || lastAnyChar >= 0xf0 || lastAnyChar == 0x6b ||
                                (lastAnyChar <= 0x65 && lastAnyChar >= 0x63) ||
                                (lastAnyChar >= 0x79 && lastAnyChar <= 0x7e))
                                && c != 0xf3 && c != 0xf8 && c != 0xf9 && c != 0x64)) {
                            // Each mark that follows a mark raises the stack by half a tashkil
                            // band, which is 4 pixels at resolution 0 and 8 at resolution 1. After
                            // 0x6d the mark sits 2 pixels lower than the stack 0x6d set.
                            if (lastAnyChar != 0x6d) {
                                prevTashkilOffset = (short) (prevTashkilOffset + (TASHKIL_HEIGHT >> 1));
                            } else {
                                if (lastAnyChar == 0x72) {
                                    prevTashkilOffset -= 3;
                                } else {
                                    prevTashkilOffset -= 2;
                                }
                            }

                            // prevTashkilOffset builds up across a run of marks and is reset only
                            // after a letter other than 0x6d.
                            tashkilyOffset -= prevTashkilOffset;

                            // 0xff stacked after a mark is moved 2 pixels left.
                            if (c == 0xff) {
                                extraXGap = 2;
                            } else {
                                // 0xf5 and 0x79..0x7e sit higher in the stack, and the same amount
                                // is added to prevTashkilOffset so later marks in the run stack
                                // above them.
                                if (c == 0xf5) {
                                    prevTashkilOffset += 2;
                                    tashkilyOffset -= 2;
                                } else if (c >= 0x79 && c <= 0x7e) {
                                    prevTashkilOffset += 4;
                                    tashkilyOffset -= 4;

                                    // The mark goes 2 more pixels up when the previous mark was
                                    // 0xf0 or above and its position lies 5 or more pixels into a
                                    // CHAR_HEIGHT band. Example at resolution 0: 40 % 33 = 7, so
                                    // it is raised.
                                    if (lastAnyChar >= 0xf0
                                            && tashkilyOffset % CHAR_HEIGHT >= 5) {
                                        prevTashkilOffset += 2;
                                        tashkilyOffset -= 2;
                                    }
                                }

                                // A mark after a 0x79..0x7e mark also moves 2 pixels left.
                                if (lastAnyChar >= 0x79 && lastAnyChar <= 0x7e) {
                                    extraXGap = 2;
                                }
                            }
                        }

                        // Marks on 0x6a go 8 pixels lower.
                        if (lastChar == 0x6a) {
                            tashkilyOffset += 8;
                        }

                        // Centering below uses (letter width - mark width) >> 1. Example: widths
                        // 15 and 6 give 4, and widths 4 and 9 give -3, because >> rounds down.
                        int lastCharWidth = 0;
                        // Without a letter code at or above 0x52 the width counts as 0, so the
                        // mark is centred on x using its own width alone.
                        if (lastChar >= 0x52)
                            lastCharWidth = arabicFontCharWidths[lastChar - 0x52];

                        // 0x79..0x7e over a letter no wider than a space get 2 pixels more gap to
                        // the left.
                        if (c >= 0x79 && c <= 0x7e && lastCharWidth <= SPACE_CHAR_WIDTH) {
                            extraXGap = 2;
                        }

                        //center it on the old x-offset
                        int lastw = (lastCharWidth - arabicFontCharWidths[c - 0x52]) >> 1;
                        // A mark that would start above the canvas is pinned at y 1.
                        if (tashkilyOffset < 0)
                            tashkilyOffset = 1;

                        // keep the tashkil from crossing the left margin
                        if ((xOffset + lastw - extraXGap + lastKasheedaWidth) < 0) {
                            // Pins the mark's left edge at x 1. Example: a position of -3 adds -4
                            // to extraXGap, and -3 - (-4) = 1.
                            extraXGap = extraXGap + ((xOffset + lastw - extraXGap + lastKasheedaWidth) - 1);
                        }

                        // The image entry is null if its PNG did not load in the constructor.
                        imgGraphics.drawBitmap(arabicFontImgs[c - 0x52], xOffset + lastw - extraXGap + lastKasheedaWidth,
                                tashkilyOffset, paint);
                    }
                } else { //normal char
                    // Both offsets stay 0 for an ordinary letter, which is drawn at x with the
                    // line's yOffset as its top.
                    int gapYOffset = 0;
                    int extraXOffset = 0;
                    // getTypeOfSymbol steps over these codes when it looks for neighbours, so the
                    // letters around them still take joined shapes.
                    if (c == 0x71 || c == 0x72 || c == 0x6c || c == 0x6a || c == 0x6b || c == 0x6d
                            || c == 0x66 || c == 0x67) {
                        short tempNext = getNextActualChar(wi, arrWordOrigChars, wordCharIndex - 1);
                        // Needs a forward-joining letter before the symbol and, after it in this
                        // word, a code above 0x52 and below 0xf0. tempNext is 0 when nothing
                        // follows, so a symbol at the end of a word gets no bar.
                        if (lastChar >= 0x52 && tempNext < 0xf0 && tempNext > 0x52
                                && IsLinkableWithNext[lastOrigChar - 0x52] != 0) {
                            // joined on both sides: draw a kashida under the symbol
                            if (c == 0x6d)
                                prevTashkilOffset = (short) (TASHKIL_HEIGHT >> 1);
                            gapYOffset = -2;
                            if (c == 0x6c || c == 0x6a || c == 0x6b)
                                gapYOffset = 8;
                            if (c == 0x72)
                                gapYOffset = -3;
                            // When a bar was drawn just before, the symbol and its own bar shift
                            // right by that bar's width, back onto the letter they follow.
                            extraXOffset = lastKasheedaWidth;
                            paint.setColor(drawTextColor != 0 ? drawTextColor : DEFAULT_FONT_COLOR);
                            // The bar is as wide as the symbol's glyph and sits at the line's
                            // kashida height.
                            imgGraphics.drawRect(xOffset + extraXOffset, yOffset + KASHIDA_OFFSET,
                                    xOffset + extraXOffset + arabicFontCharWidths[c - 0x52],
                                    yOffset + KASHIDA_OFFSET + KASHIDA_HEIGHT, paint);
                            paint.setColor(drawTextColor != 0 ? drawTextColor : 0xff000000);
                        } else if (c == 0x6d) {
                            int lastCharWidth = 0;
                            if (lastChar >= 0x52)
                                lastCharWidth = arabicFontCharWidths[lastChar - 0x52];

                            if (lastAnyChar < 0xf0 && lastAnyChar != 0x6b
                                    && (lastAnyChar > 0x65 || lastAnyChar < 0x63)
                                    && (lastAnyChar < 0x79 || lastAnyChar > 0x7e)) {
                                // 0x6d right after a letter takes no advance. Its width is added
                                // back so it overlaps that letter, and its height comes from the
                                // letter's [0] value. The negated offset becomes the base for
                                // marks stacked on it. Example at resolution 0 with a [0] value of
                                // 6: 6 - 6 - 16 = -16, so prevTashkilOffset is 16.
                                xOffset += arabicFontCharWidths[c - 0x52];
                                gapYOffset = CharStartEndIndexes[0][lastChar - 0x52] - 6 - (CHAR_HEIGHT >> 1);
                                prevTashkilOffset = (short) (gapYOffset * -1);
                            } else {
                                // After a mark, 0x6d goes 2 pixels up with its stack base half a
                                // band up, and it takes its normal advance.
                                gapYOffset = -2;
                                prevTashkilOffset = (short) (TASHKIL_HEIGHT >> 1);
                            }

                            // Example at resolution 0: 0x6d is 8 wide, so over a 15-pixel letter
                            // it shifts (15 - 8) >> 1 = 3 pixels right.
                            extraXOffset = (lastCharWidth - arabicFontCharWidths[c - 0x52]) >> 1;
                        }
                        // 0x66 goes above the previous letter and 0x67 below it. Both are centered
                        // on that letter and shifted by any kashida just drawn, replacing the x
                        // offset set above.
                        if (c == 0x66) {
                            extraXOffset = ((arabicFontCharWidths[lastChar - 0x52]
                                    - arabicFontCharWidths[c - 0x52]) >> 1) + lastKasheedaWidth;
                            // Example at resolution 0 after code 0x54: 0x66 sits at 11 - 3 - 8 = 0
                            // and 0x67 at 28 + 2 = 30, relative to yOffset.
                            gapYOffset = CharStartEndIndexes[0][lastChar - 0x52] - 3 - TASHKIL_HEIGHT;
                        } else if (c == 0x67) {
                            gapYOffset = CharStartEndIndexes[1][lastChar - 0x52] + 2;
                            extraXOffset = ((arabicFontCharWidths[lastChar - 0x52]
                                    - arabicFontCharWidths[c - 0x52]) >> 1) + lastKasheedaWidth;
                        }
                    }

                    imgGraphics.drawBitmap(arabicFontImgs[c - 0x52], xOffset + extraXOffset, yOffset + gapYOffset, paint);
                    lastKasheedaWidth = 0;
                }
            }

            if (isTashkil) {
                // Read by the 0xfb raise rule for the next mark.
                lastTashkil = c;
            } else {
                // 0x6d keeps the stack offset, so marks after it stack on top of it.
                if (c != 0x6d)
                    prevTashkilOffset = 0;
                // lastChar keeps the shaped code, because widths and CharStartEndIndexes describe
                // the drawn glyph. lastOrigChar keeps the raw byte, because IsLinkableWithNext is
                // tested on unshaped codes.
                lastChar = c;
                lastOrigChar = arrWordOrigChars[wi];
            }

            // Updated for every code that gets this far, letter or mark, and read by the stacking
            // and 0xf1 tests.
            lastAnyChar = c;

            // The bar goes right after the letter at kashidaIndex, which is to its left on screen,
            // and x moves further left by the bar's width.
            if (useKashidas && kashidaIndex != -1 && kashidaIndex == wi) {
                xOffset -= avgKashidaWidth;
                lastKasheedaWidth = avgKashidaWidth;
                paint.setColor(drawTextColor != 0 ? drawTextColor : DEFAULT_FONT_COLOR);
                imgGraphics.drawRect(xOffset, yOffset + KASHIDA_OFFSET, xOffset + avgKashidaWidth,
                        yOffset + KASHIDA_OFFSET + KASHIDA_HEIGHT, paint);
                paint.setColor(drawTextColor != 0 ? drawTextColor : 0xff000000);
            }
        }
        // The returned x includes the bar, if this word drew one.
        return xOffset;
    }

    /**
     * Returns a mark's y offset within the line, taken from the letter it sits on. The listed
     * codes go above the letter at CharStartEndIndexes[0] - 3 - TASHKIL_HEIGHT, and all others go
     * below at CharStartEndIndexes[1] + 2. Without a letter (forLetter below 0x52) the offset is
     * 2. Example at resolution 0 for code 0x52: above is 6 - 3 - 8 = -5 and below is 0x16 + 2 =
     * 24.
     */
    private int getTashkilYOffset(int tashkilChar, int forLetter) {
        // 0x64, 0xf3, 0xf8, 0xf9 and 0xff are among the codes not listed, so they are placed below
        // the letter.
        return (forLetter < 0x52) ? 2 :
                (!(tashkilChar == 0x6b ||
                        tashkilChar == 0xf0 ||
                        tashkilChar == 0xf2 ||
                        tashkilChar == 0xf1 ||
                        (tashkilChar == 0x63) ||
                        (tashkilChar == 0x65) ||
                        tashkilChar == 0xf4 ||
                        tashkilChar == 0xf5 ||
                        tashkilChar == 0xf6 ||
                        tashkilChar == 0xf7 ||
                        tashkilChar == 0xfa ||
                        tashkilChar == 0xfb || tashkilChar == 0xfc || tashkilChar == 0xfd || tashkilChar == 0xfe || tashkilChar == 0x6d || (tashkilChar >= 0x79 && tashkilChar <= 0x7e))) ?
                        (CharStartEndIndexes[1][forLetter - 0x52] + 2)
                        : (CharStartEndIndexes[0][forLetter - 0x52] - 3 - TASHKIL_HEIGHT);
    }

    /**
     * Returns the glyph code to draw for the byte at symIndex, judged from its neighbours anywhere
     * in verseBytes, not just within the line. Bytes below 0x52 come back unchanged. Marks before
     * 0xb2 may become combined forms, letters get joined shapes from LinkingCharMap, and some
     * pairs starting with 0xdc collapse into one code. It may set skipNextChar, which the measure
     * and draw passes clear before they start.
     */
    private short getTypeOfSymbol(int verse, boolean isLastVerse, int symIndex, byte[] verseBytes) {
        // Masked to 0..255, because Java bytes are signed.
        short currChar = (short) ((int) verseBytes[symIndex] & 0xff);

        if (currChar >= 0x52) {
            short prevChar = 0, nextChar = 0, skipChar = 0;
            int prevIndex = 0, nextCharIndex = 0;

            // Looks for the previous non-mark byte. Marks are skipped, so a letter's shape depends
            // on the neighbouring letters, not on their marks.
            int j1 = symIndex - 1;
            for (; j1 >= 0; j1--) {
                short tempSh = (short) ((int) verseBytes[j1] & 0xff);
                if (tempSh < 0xf0
                        && (tempSh > 0x65 || tempSh < 0x63)
                        && (tempSh < 0x79 || tempSh > 0x7e)
                        && tempSh != 0x6b
                )
                    break;
            }
            if (j1 < 0) {
                j1 = 0;
                prevChar = 0;
                prevIndex = 0;
            }
            if (j1 >= 0 && j1 != symIndex) {
                prevIndex = j1;
                prevChar = (short) ((int) verseBytes[j1] & 0xff);
            }

            // These in-word symbols do not count as the neighbour, so the search goes further back
            // past marks and repeats of the same symbol.
            if (prevChar == 0x71 || prevChar == 0x72 || prevChar == 0x6c || prevChar == 0x6a ||
                    prevChar == 0x6b || prevChar == 0x6d || prevChar == 0x66 || prevChar == 0x67) {
                short tempshort = 0;
                // Example: for bytes L, 0x6d, 0x6d, X, when X is shaped the first search stops at
                // the second 0x6d, and this loop passes the first 0x6d to land on L.
                for (j1--; j1 >= 0; j1--) {
                    tempshort = (short) ((int) verseBytes[j1] & 0xff);
                    if (!((tempshort >= 0xf0 ||
                            tempshort == prevChar ||
                            ((tempshort <= 0x65 && tempshort >= 0x63)) ||
                            ((tempshort >= 0x79 && tempshort <= 0x7e) || tempshort == 0x6b))))
                        break;
                }
                if (j1 < 0) {
                    j1 = 0;
                }
                if (j1 >= 0 && j1 != symIndex) {
                    prevChar = (short) ((int) verseBytes[j1] & 0xff);
                }
            }

            skipChar = 0;
            // For a mark, spaces are skipped too when looking ahead, so a mark at the end of a
            // word sees the next word's first letter.
            if (currChar >= 0xf0 || (currChar <= 0x65 && currChar >= 0x63) || (currChar >= 0x79 && currChar <= 0x7e) || (currChar == 0x6b)
                    ) {
                skipChar = ' ';
            }
            j1 = symIndex + 1;
            // For a letter, a space stops this search, so nextChar is 0x20, and the joining test
            // below, which needs 0x52 or more, adds no join.
            for (; j1 < verseBytes.length; j1++) {
                short tempChar = (short) ((int) verseBytes[j1] & 0xff);
                if (tempChar < 0xf0
                        && tempChar != skipChar
                        && (tempChar > 0x65 || tempChar < 0x63)
                        && (tempChar < 0x79 || tempChar > 0x7e)
                        && tempChar != 0x6b
                )
                    break;
            }
            // Past the end of the array nextChar stays 0, so nothing joins forward.
            if (j1 < verseBytes.length) {
                nextChar = (short) ((int) verseBytes[j1] & 0xff);
                nextCharIndex = j1;
            }

            // The following neighbour is handled the same way: the symbol and any marks are
            // stepped over.
            if (nextChar == 0x71 || nextChar == 0x72 || nextChar == 0x6c || nextChar == 0x6a ||
                    nextChar == 0x6b || nextChar == 0x6d || nextChar == 0x66 || nextChar == 0x67) {
                skipChar = nextChar;
                j1 = symIndex + 1;
                for (; j1 < verseBytes.length; j1++) {
                    short tempChar = (short) ((int) verseBytes[j1] & 0xff);
                    if (tempChar < 0xf0
                            && tempChar != skipChar
                            && (tempChar > 0x65 || tempChar < 0x63)
                            && (tempChar < 0x79 || tempChar > 0x7e)
                            && tempChar != 0x6b
                    )
                        break;
                }
                if (j1 < verseBytes.length)
                    nextChar = (short) ((int) verseBytes[j1] & 0xff);
            }

            if (currChar >= 0xf0 || (currChar <= 0x65 && currChar >= 0x63) || (currChar >= 0x79 && currChar <= 0x7e) || (currChar == 0x6b)) {
                // tashkil
                if ((currChar == 0xf0 || currChar == 0xf2 || currChar == 0xf3 || currChar <= 0x65)
                        && ((nextChar >= 0x79 && nextChar <= 0x7f) || nextChar == 0xaf)) {
                    skipChar = nextChar;
                    j1 = symIndex + 1;
                    for (; j1 < verseBytes.length; j1++) {
                        short tempChar = (short) ((int) verseBytes[j1] & 0xff);
                        if (tempChar < 0xf0
                                && tempChar != skipChar
                                && tempChar != ' '
                                && !(tempChar == 0xaf)
                                && (tempChar > 0x65 || tempChar < 0x63)
                                && (tempChar < 0x79 || tempChar > 0x7e)
                                && tempChar != 0x6b
                        )
                            break;
                    }
                    if (j1 < verseBytes.length) {
                        nextChar = (short) ((int) verseBytes[j1] & 0xff);
                    }
                }

                // In the last verse, the end of the line counts as 0xb2 for the substitution
                // below.
                if (nextChar == 0xa && isLastVerse)
                    nextChar = 0xb2;
                // Before 0xb2, 0xf2 or 0x65 become 0xfd, 0xf3 or 0x64 become 0xf9, and 0xf0 or
                // 0x63 become 0xfe. Any other mark is unchanged.
                currChar = (nextChar == (short) 0xb2 && (currChar == (short) 0xf2 || currChar == (short) 0x65)) ?
                        (short) 0xfd :
                        (nextChar == (short) 0xb2 && (currChar == (short) 0xf3 || currChar == (short) 0x64))
                                ? (short) 0xf9 :
                                (nextChar == (short) 0xb2 && (currChar == (short) 0xf0 || currChar == (short) 0x63))
                                        ? (short) 0xfe : currChar;

            } else {    //normal chars
                // 0xdc before these codes becomes 0xee. Before 0xa4 it stays 0xdc unless 0xaf
                // follows the 0xa4.
                if (currChar == 0xdc && (nextChar == 0xa4 || nextChar == 0xaf || nextChar == 0xa5
                        || nextChar == 0xa7 || nextChar == 0xaa || nextChar == 0x73)) {
                    currChar = (short) 0xee;
                    if (nextChar == 0xa4) {
                        short tempNext = 0;
                        short nextSkipChar = 0;
                        // Starts after the 0xa4 and also steps over 0x6d, to find the code that
                        // follows the 0xa4.
                        j1 = nextCharIndex + 1;
                        for (; j1 < verseBytes.length; j1++) {
                            short tempChar = (short) ((int) verseBytes[j1] & 0xff);
                            if (tempChar < 0xf0
                                    && tempChar != nextSkipChar
                                    && (tempChar > 0x65 || tempChar < 0x63)
                                    && (tempChar < 0x79 || tempChar > 0x7e)
                                    && tempChar != 0x6d
                                    && tempChar != 0x6b
                            )
                                break;
                        }
                        // tempNext stays 0 when nothing follows, which is not 0xaf, so the 0xdc is
                        // kept.
                        if (j1 < verseBytes.length && j1 != nextCharIndex)
                            tempNext = (short) ((int) verseBytes[j1] & 0xff);
                        if (tempNext != 0xaf)
                            currChar = (short) 0xdc;
                    }
                } else if (prevChar == 0xdc) {

                    // The letter after 0xdc is replaced by one combined code, chosen by whether
                    // the letter before the 0xdc is flagged in IsLinkableWithPrevious and has a
                    // [0] shape. These returns skip the general joining step below.
                    if (currChar == 0x73) {
                        // Setting prevChar to 0xef only flags the linked case for the return.
                        // These branches return before the general joining code reads prevChar.
                        short charBeforePrev = getPrevActualChar(prevIndex, verseBytes);

                        if (charBeforePrev >= 0x52)
                            if (IsLinkableWithPrevious[charBeforePrev - 0x52] != 0) {
                                short prevlinkingShape = (short) LinkingCharMap[0][charBeforePrev - 0x52];
                                if (prevlinkingShape != 0)
                                    prevChar = (short) 0xef;
                            }

                        return (prevChar == 0xef) ?
                                (short) 0x5e :
                                (short) 0x5c;
                    } else if (currChar == 0xaf) {
                        short charBeforePrev = getPrevActualChar(prevIndex, verseBytes);

                        if (charBeforePrev >= 0x52)
                            if (IsLinkableWithPrevious[charBeforePrev - 0x52] != 0) {
                                short prevlinkingShape = (short) LinkingCharMap[0][charBeforePrev - 0x52];
                                if (prevlinkingShape != 0)
                                    prevChar = (short) 0xef;
                            }

                        return (prevChar == 0xef) ?
                                (short) 0x62 :
                                (short) 0xed;
                    } else if (currChar == 0xa5) {
                        short charBeforePrev = getPrevActualChar(prevIndex, verseBytes);

                        if (charBeforePrev >= 0x52)
                            if (IsLinkableWithPrevious[charBeforePrev - 0x52] != 0) {
                                short prevlinkingShape = (short) LinkingCharMap[0][charBeforePrev - 0x52];
                                if (prevlinkingShape != 0)
                                    prevChar = (short) 0xef;
                            }

                        return (prevChar == 0xef) ?
                                (short) 0x5f :
                                (short) 0xea;
                    } else if (currChar == 0xa7) {
                        short charBeforePrev = getPrevActualChar(prevIndex, verseBytes);

                        if (charBeforePrev >= 0x52)
                            if (IsLinkableWithPrevious[charBeforePrev - 0x52] != 0) {
                                short prevlinkingShape = (short) LinkingCharMap[0][charBeforePrev - 0x52];
                                if (prevlinkingShape != 0)
                                    prevChar = (short) 0xef;
                            }
                        return (prevChar == 0xef) ?
                                (short) 0x60 :
                                (short) 0xeb;
                    } else if (currChar == 0xaa) {
                        short charBeforePrev = getPrevActualChar(prevIndex, verseBytes);

                        if (charBeforePrev >= 0x52)
                            if (IsLinkableWithPrevious[charBeforePrev - 0x52] != 0) {
                                short prevlinkingShape = (short) LinkingCharMap[0][charBeforePrev - 0x52];
                                if (prevlinkingShape != 0)
                                    prevChar = (short) 0xef;
                            }

                        return (prevChar == 0xef) ?
                                (short) 0x61 :
                                (short) 0xec;
                    } else if (currChar == 0xa4 && nextChar == 0xaf) {
                        // Unlike the branches above, this one needs 0xaf after the 0xa4, and only
                        // the unlinked result sets skipNextChar.
                        short charBeforePrev = getPrevActualChar(prevIndex, verseBytes);

                        if (charBeforePrev >= 0x52)
                            if (IsLinkableWithPrevious[charBeforePrev - 0x52] != 0) {
                                short prevlinkingShape = (short) LinkingCharMap[0][charBeforePrev - 0x52];
                                if (prevlinkingShape != 0)
                                    prevChar = (short) 0xef;
                            }
                        if (prevChar == 0xef) {
                            return 0x60;
                        } else {
                            // This code also covers the following 0xaf, so the measure and draw
                            // loops skip the next letter.
                            skipNextChar = true;
                            return 0x5d;
                        }
                    }
                }

                // use the joined shapes, if there are any
                if (nextChar >= 0x52 && IsLinkableWithPrevious[nextChar - 0x52] != 0) {
                    short linkingShape = (short) LinkingCharMap[0][currChar - 0x52];
                    if (linkingShape != 0)
                        currChar = linkingShape;
                }

                // Row [1] is indexed by the code that row [0] may already have chosen. Example:
                // 0xb2 with no joining neighbour stays 0xb2. With only the next letter joining
                // back it becomes 0xb1, and with only the previous letter joining forward it
                // becomes 0x9e. With both, it becomes 0xb1 and then row [1] of 0xb1, which is
                // 0x9f.
                if (prevChar >= 0x52 && IsLinkableWithNext[prevChar - 0x52] != 0)
                {
                    short linkingShape = (short) LinkingCharMap[1][currChar - 0x52];
                    if (linkingShape != 0)
                        currChar = linkingShape;
                }
            }
        }
        // Marks with no substitution and letters with no joined shape come back as read.
        return currChar;
    }

    /**
     * Returns the next byte after currIndex, up to endIndex inclusive, that is neither a mark nor
     * 0x6d, or 0 if there is none. It reads the raw word buffer.
     */
    private short getNextActualChar(int currIndex, short[] verseBytes, int endIndex) {
        // Example: for the last buffered position it returns 0 at once, since nothing follows
        // within the word.
        if (currIndex + 1 > endIndex)
            return (short) 0;
        short nextChar = 0, skipChar = 0;
        int j1 = currIndex + 1;
        for (; j1 <= endIndex; j1++) {
            short tempChar = (short) ((int) verseBytes[j1] & 0xff);
            if (tempChar < 0xf0
                    && (tempChar != skipChar)
                    && (tempChar > 0x65 || tempChar < 0x63)
                    && (tempChar < 0x79 || tempChar > 0x7e)
                    && tempChar != 0x6d
                    && tempChar != 0x6b
            )
                break;
        }
        if (j1 <= endIndex && j1 != currIndex)
            nextChar = (short) ((int) verseBytes[j1] & 0xff);

        return nextChar;
    }

    /**
     * Returns the previous byte before currIndex that is neither a mark nor 0x6d. It gives 0 at
     * index 0 or when only marks come before.
     */
    private short getPrevActualChar(int currIndex, byte[] verseBytes) {
        if (currIndex - 1 < 0)
            return 0;

        short prevChar = 0;
        int j1 = currIndex - 1;
        for (; j1 >= 0; j1--) {
            short tempChar = (short) ((int) verseBytes[j1] & 0xff);
            if (tempChar < 0xf0
                    && (tempChar > 0x65 || tempChar < 0x63)
                    && (tempChar < 0x79 || tempChar > 0x7e)
                    && tempChar != 0x6d
                    && tempChar != 0x6b
            )
                break;
        }
        if (j1 >= 0 && j1 != currIndex)
            prevChar = (short) ((int) verseBytes[j1] & 0xff);

        return prevChar;
    }
}
