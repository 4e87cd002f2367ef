/*
 * Turns a requested size into a freshly allocated alpha-only bitmap that holds one anti-aliased
 * filled shape. Every public factory forwards to the private paint method with one of seven shape
 * constants, so the many names reduce to seven outlines. paint rounds the size to whole pixels,
 * shrinks the drawing rectangle, builds a Path for the chosen outline and fills it. Nothing is
 * cached or shared between calls, so each call allocates a new bitmap that the caller then owns.
 */
package com.quadalix.iQuran.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Paints the glyph images that BitmapCache hands out for codes 82..255: one plain solid shape per
 * painter, filling the size it is given (x = width, y = height, in pixels). The bitmaps are alpha
 * masks (ALPHA_8), so they are drawn in the colour of the paint that draws them.
 */
public class IconPainter {
    /**
     * Shape selectors for paint. Only RECT through HEXAGON have their own case there; TRAPEZOID,
     * like any other value, falls through to the default branch that draws the trapezoid.
     */
    private static final int RECT = 0, ROUND_RECT = 1, OVAL = 2, TRIANGLE = 3, DIAMOND = 4,
            HEXAGON = 5, TRAPEZOID = 6;

    /**
     * Each factory only chooses a shape constant and the size alone decides the extent, so two
     * factories with the same constant return identical bitmaps for the same size.
     */
    public static Bitmap createABitmap(PointF size) {
        return paint(size, RECT);
    }

    /**
     * A filled oval covering the whole rectangle, not an arc outline.
     */
    public static Bitmap createArcBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createArrowBitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createBadgeBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createBannerBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createBeamBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createBlockBitmap(PointF size) {
        return paint(size, RECT);
    }

    /**
     * Filled solid, not an outline: the rectangle covers the whole inset area, as with
     * createFrameBitmap.
     */
    public static Bitmap createBorderBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createBracketBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createBulbBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createC0Bitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createCapsuleBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createChevronBitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    /**
     * An oval stretched to the size; it is a circle only when size.x and size.y round to the same
     * number of pixels.
     */
    public static Bitmap createCircleBitmap(PointF size) {
        return paint(size, OVAL);
    }

    /**
     * Draws the hexagon, while createCloverBitmapAlt draws the rounded rectangle, so the two
     * clover names give different shapes.
     */
    public static Bitmap createCloverBitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createCloverBitmapAlt(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createCoinBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createCornerBitmap(PointF size) {
        return paint(size, RECT);
    }

    /**
     * Same diamond as createDiamondBitmap; no crossing bars are drawn.
     */
    public static Bitmap createCrossBitmap(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createD0Bitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createDiamondBitmap(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createDotBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createEBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createEllipseBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createF0Bitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createF1Bitmap(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createFillBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createFrameBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createG1Bitmap(PointF size) {
        return paint(size, RECT);
    }

    /**
     * Same plain hexagon as createHexagonBitmap, with no teeth.
     */
    public static Bitmap createGearBitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    /**
     * The numbered glyph factories cycle through oval, triangle, diamond, hexagon, trapezoid,
     * rectangle and rounded rectangle, so 01, 08, 16, 23 and 30 all give the same oval.
     */
    public static Bitmap createGlyphBitmap01(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createGlyphBitmap02(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createGlyphBitmap03(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createGlyphBitmap04(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createGlyphBitmap05(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createGlyphBitmap06(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createGlyphBitmap07(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createGlyphBitmap08(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createGlyphBitmap09(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createGlyphBitmap10(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createGlyphBitmap11(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createGlyphBitmap12(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createGlyphBitmap13(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createGlyphBitmap14(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createGlyphBitmap16(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createGlyphBitmap17(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createGlyphBitmap18(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createGlyphBitmap19(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createGlyphBitmap20(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createGlyphBitmap21(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createGlyphBitmap22(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createGlyphBitmap23(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createGlyphBitmap24(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createGlyphBitmap25(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createGlyphBitmap26(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createGlyphBitmap27(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createGlyphBitmap28(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createGlyphBitmap29(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createGlyphBitmap30(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createGlyphBitmap31(PointF size) {
        return paint(size, TRIANGLE);
    }

    /**
     * A solid rectangle; no grid lines are drawn.
     */
    public static Bitmap createGridBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createH2Bitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    /**
     * An oval, not a heart outline.
     */
    public static Bitmap createHeartBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createHexagonBitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createHookBitmap(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createJewelBitmap(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createKeyBitmap(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createKnobBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createLeafBitmap(PointF size) {
        return paint(size, OVAL);
    }

    /**
     * Fills the whole inset area like any rectangle; a thin line only results when the requested
     * size itself is thin.
     */
    public static Bitmap createLineBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createLozengeBitmap(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createM1Bitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createM2Bitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createMarkerBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createNotchBitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createO2Bitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createOvalBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createP2Bitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createPennantBitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createPetalBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createPillBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createPlateBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createPointBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createQBitmap(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createR0Bitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createRBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createRibbonBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createRimBitmap(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap createRoundRectBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createS0Bitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createSBitmap(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createSBitmapLarge(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createScallopBitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createSealBitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createShieldBitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createSlantBitmap(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createSpiralBitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    /**
     * Square only when the given size is square; otherwise the rectangle stretches to size.x by
     * size.y.
     */
    public static Bitmap createSquareBitmap(PointF size) {
        return paint(size, RECT);
    }

    /**
     * A hexagon, not a star; createSpiralBitmap, createSwirlBitmap, createSealBitmap and
     * createShieldBitmap return the same shape.
     */
    public static Bitmap createStarBitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createStripeBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createSwirlBitmap(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap createT0Bitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createTBitmap(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap createTabBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createTagBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createTicketBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createTrapezoidBitmap(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createTriangleBitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createW0Bitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    /**
     * The trapezoid, as with createZigzagBitmap; no wavy or zigzag edge is drawn.
     */
    public static Bitmap createWaveBitmap(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createWedgeBitmap(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap createX0Bitmap(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap createYBitmap(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap createZBitmap(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap createZigzagBitmap(PointF size) {
        return paint(size, TRAPEZOID);
    }

    /**
     * The renderPattern methods draw the same single shapes as the factories above, cycling
     * through triangle, diamond, hexagon, trapezoid, rectangle, rounded rectangle and oval; no
     * repeated pattern is tiled.
     */
    public static Bitmap renderPatternA0(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap renderPatternA2(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap renderPatternB(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap renderPatternB0(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap renderPatternB0Alt(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap renderPatternC0(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap renderPatternC1(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap renderPatternC2(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap renderPatternD(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap renderPatternD0(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap renderPatternD1(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap renderPatternD2(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap renderPatternE0(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap renderPatternE1(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap renderPatternE1Alt(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap renderPatternF0(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap renderPatternF1(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap renderPatternG0(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap renderPatternG0Alt(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap renderPatternG1(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap renderPatternG2(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap renderPatternH0(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap renderPatternH0Alt(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap renderPatternH1(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap renderPatternJ1(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap renderPatternK(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap renderPatternK0(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap renderPatternK1(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap renderPatternK2(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap renderPatternL(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap renderPatternL0(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap renderPatternL1(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap renderPatternL2(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap renderPatternL2Alt(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap renderPatternM1(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap renderPatternN(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap renderPatternN2(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap renderPatternO(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap renderPatternO0(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap renderPatternO1(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap renderPatternP(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap renderPatternP0(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap renderPatternP2(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap renderPatternQ(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap renderPatternQ0(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap renderPatternS0(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap renderPatternT(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap renderPatternT0(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap renderPatternU(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap renderPatternU0(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap renderPatternV(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap renderPatternV0(PointF size) {
        return paint(size, HEXAGON);
    }

    public static Bitmap renderPatternV0Alt(PointF size) {
        return paint(size, TRAPEZOID);
    }

    public static Bitmap renderPatternW(PointF size) {
        return paint(size, RECT);
    }

    public static Bitmap renderPatternW0(PointF size) {
        return paint(size, ROUND_RECT);
    }

    public static Bitmap renderPatternX(PointF size) {
        return paint(size, OVAL);
    }

    public static Bitmap renderPatternX1(PointF size) {
        return paint(size, TRIANGLE);
    }

    public static Bitmap renderPatternX1Alt(PointF size) {
        return paint(size, DIAMOND);
    }

    public static Bitmap renderPatternZ0(PointF size) {
        return paint(size, HEXAGON);
    }

    /**
     * Example: size (24.4, 23.6) rounds to 24 by 24. The inset rectangle becomes (1, 1) to (23,
     * 23), 22 pixels each way, and every shape below is measured against those 22 pixels.
     */
    private static Bitmap paint(PointF size, int shape) {
        // Rounding and then taking at least 1 keeps createBitmap from getting a zero or negative
        // dimension, which it rejects: size.x 0.4 rounds to 0 and becomes 1, and a negative width
        // also becomes 1.
        int width = Math.max(1, Math.round(size.x));
        int height = Math.max(1, Math.round(size.y));
        // ALPHA_8 stores one byte per pixel, so only the alpha of the paint colour is kept. The
        // bitmap starts fully transparent, so pixels outside the path stay at alpha 0.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 0xff makes the inside fully opaque, and ALPHA_8 discards the black RGB part;
        // anti-aliasing gives edge pixels partial alpha.
        paint.setColor(0xff000000);

        // One pixel is left free on each side, so neighbouring glyphs stay apart.
        float inset = width > 2 && height > 2 ? 1f : 0f;
        // When a side is 2 pixels or less the inset drops to 0, since a 1-pixel margin would leave
        // little or nothing: a 2 by 10 bitmap uses the full (0, 0) to (2, 10) rectangle.
        RectF r = new RectF(inset, inset, width - inset, height - inset);
        Path path = new Path();
        switch (shape) {
            case RECT:
                path.addRect(r, Path.Direction.CW);
                break;
            case ROUND_RECT:
                // The corner radius is a third of the width in both directions, taken from the
                // width even for the vertical radius; at 24 by 24 the inset width of 22 gives
                // radii of about 7.33.
                path.addRoundRect(r, r.width() / 3, r.width() / 3, Path.Direction.CW);
                break;
            case OVAL:
                path.addOval(r, Path.Direction.CW);
                break;
            case TRIANGLE:
                // Apex at the top middle and base along the full bottom edge; at 24 by 24 the
                // corners are (12, 1), (23, 23) and (1, 23).
                path.moveTo(r.centerX(), r.top);
                path.lineTo(r.right, r.bottom);
                path.lineTo(r.left, r.bottom);
                path.close();
                break;
            case DIAMOND:
                // Corners sit at the midpoints of the four edges; at 24 by 24 they are (12, 1),
                // (23, 12), (12, 23) and (1, 12).
                path.moveTo(r.centerX(), r.top);
                path.lineTo(r.right, r.centerY());
                path.lineTo(r.centerX(), r.bottom);
                path.lineTo(r.left, r.centerY());
                path.close();
                break;
            case HEXAGON:
                // Pointed at top and bottom, with vertical sides between a quarter and three
                // quarters of the height. At 24 by 24 the quarter is 22 / 4 = 5.5, giving (12, 1),
                // (23, 6.5), (23, 17.5), (12, 23), (1, 17.5) and (1, 6.5).
                path.moveTo(r.centerX(), r.top);
                path.lineTo(r.right, r.top + r.height() / 4);
                path.lineTo(r.right, r.bottom - r.height() / 4);
                path.lineTo(r.centerX(), r.bottom);
                path.lineTo(r.left, r.bottom - r.height() / 4);
                path.lineTo(r.left, r.top + r.height() / 4);
                path.close();
                break;
            default:
                // Reached by TRAPEZOID and by any unknown shape code. The top edge is pulled in by
                // a quarter of the width on each side while the bottom spans the full width, so at
                // 24 by 24 the top runs from 6.5 to 17.5 and the bottom from 1 to 23.
                path.moveTo(r.left + r.width() / 4, r.top);
                path.lineTo(r.right - r.width() / 4, r.top);
                path.lineTo(r.right, r.bottom);
                path.lineTo(r.left, r.bottom);
                path.close();
                break;
        }
        // A new Paint fills by default, so the closed path is painted solid rather than outlined.
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
