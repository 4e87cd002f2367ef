/*
 * Lazily builds icon bitmaps and keeps them in a process-wide static map keyed by an integer id.
 * getBitmap looks the id up first and, only on a miss, calls createBitmap, which maps each id from
 * 82 to 255 to its own IconPainter method and hands it the requested size as a PointF. The map is
 * shared by every caller and is emptied only by clear. A bitmap built once is therefore reused for
 * all later requests with that id, whatever size they ask for. Ids outside that range produce no
 * bitmap.
 */
package com.quadalix.iQuran.icons;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.HashMap;

/**
 * All members are static, so callers use the class directly rather than through an instance.
 */
public class BitmapCache {

    /**
     * Maps each id to the first bitmap built for it. The key ignores width and height, and the map
     * holds strong references to every bitmap until clear runs. It has package access, so other
     * classes in this package can read or change it without going through getBitmap.
     */
    static HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

    /**
     * Returns the cached bitmap for id, or builds, stores and returns one on the first request.
     * Width and height only matter on a miss: once getBitmap(90, 48, 48) has stored the bitmap
     * built at 48 by 48, getBitmap(90, 96, 96) returns that same object instead of rendering again
     * at 96 by 96.
     */
    public static Bitmap getBitmap(int id, int width, int height) {
        // A null here means either that the id has never been requested or that it was stored with
        // a null bitmap; both cases take the build path below.
        Bitmap result = cache.get(id);
        // Tests the value instead of calling containsKey, which is why entries stored as null
        // never count as hits.
        if (result == null) {
            // Builds at the size passed in this call; for an id with no painter the result stays
            // null.
            result = createBitmap(id, width, height);
            // Stores the result even when it is null. For an unmatched id such as 300 the map then
            // holds 300 mapped to null, get keeps returning null, and every later call runs
            // createBitmap again and returns null.
            cache.put(id, result);
        }

        // Hands back the cached object itself, so all callers share one Bitmap per id and a change
        // made through one reference is seen through all the others.
        return result;
    }

    /**
     * Chooses the painter for id and renders at width by height. The ids form one unbroken run
     * from 82 to 255, 174 cases in all, and each case calls a different IconPainter method. The
     * order of the cases has no effect. A new icon needs an unused id here, since Java rejects
     * duplicate case labels.
     */
    private static Bitmap createBitmap(int id, int width, int height) {
        // Stays null when id matches no case, because the switch has no default branch; callers of
        // getBitmap then receive that null.
        Bitmap result = null;
        // Switches on the raw int, so zero, negative or out-of-range ids are legal arguments that
        // simply match nothing.
        switch (id) {
            // Each case wraps the size in a fresh PointF with width as x and height as y,
            // converting both ints to float, which is the form every painter call here takes.
            case 82:
                result = IconPainter.renderPatternA2(new PointF(width, height));
                break;
            case 83:
                result = IconPainter.createBlockBitmap(new PointF(width, height));
                break;
            case 84:
                result = IconPainter.renderPatternC2(new PointF(width, height));
                break;
            case 85:
                result = IconPainter.renderPatternD2(new PointF(width, height));
                break;
            case 86:
                result = IconPainter.createSlantBitmap(new PointF(width, height));
                break;
            // The createGlyphBitmap methods are spread over the id range out of numeric order, so
            // the digits in a method name do not follow from its id; id 87, for example, calls
            // number 17 and id 112 calls number 01.
            case 87:
                result = IconPainter.createGlyphBitmap17(new PointF(width, height));
                break;
            case 88:
                result = IconPainter.renderPatternG2(new PointF(width, height));
                break;
            case 89:
                result = IconPainter.createH2Bitmap(new PointF(width, height));
                break;
            case 90:
                result = IconPainter.createSealBitmap(new PointF(width, height));
                break;
            case 91:
                result = IconPainter.createTabBitmap(new PointF(width, height));
                break;
            case 92:
                result = IconPainter.renderPatternK2(new PointF(width, height));
                break;
            // Id 93 calls renderPatternL2Alt while id 137 calls renderPatternL2. The two ids are
            // separate cache entries backed by separate methods, so changing one leaves the other
            // as it was.
            case 93:
                result = IconPainter.renderPatternL2Alt(new PointF(width, height));
                break;
            case 94:
                result = IconPainter.createM2Bitmap(new PointF(width, height));
                break;
            case 95:
                result = IconPainter.renderPatternN2(new PointF(width, height));
                break;
            case 96:
                result = IconPainter.createO2Bitmap(new PointF(width, height));
                break;
            case 97:
                result = IconPainter.createP2Bitmap(new PointF(width, height));
                break;
            case 98:
                result = IconPainter.createKeyBitmap(new PointF(width, height));
                break;
            case 99:
                result = IconPainter.createShieldBitmap(new PointF(width, height));
                break;
            case 100:
                result = IconPainter.createOvalBitmap(new PointF(width, height));
                break;
            case 101:
                result = IconPainter.renderPatternB(new PointF(width, height));
                break;
            // createCloverBitmap serves only id 102; id 128 uses createCloverBitmapAlt and keeps
            // its own cache entry.
            case 102:
                result = IconPainter.createCloverBitmap(new PointF(width, height));
                break;
            case 103:
                result = IconPainter.createGlyphBitmap16(new PointF(width, height));
                break;
            case 104:
                result = IconPainter.createGlyphBitmap19(new PointF(width, height));
                break;
            case 105:
                result = IconPainter.createGlyphBitmap12(new PointF(width, height));
                break;
            case 106:
                result = IconPainter.createGridBitmap(new PointF(width, height));
                break;
            case 107:
                result = IconPainter.createGlyphBitmap03(new PointF(width, height));
                break;
            case 108:
                result = IconPainter.createPlateBitmap(new PointF(width, height));
                break;
            case 109:
                result = IconPainter.createGlyphBitmap07(new PointF(width, height));
                break;
            case 110:
                result = IconPainter.renderPatternK(new PointF(width, height));
                break;
            case 111:
                result = IconPainter.renderPatternL(new PointF(width, height));
                break;
            case 112:
                result = IconPainter.createGlyphBitmap01(new PointF(width, height));
                break;
            case 113:
                result = IconPainter.createCircleBitmap(new PointF(width, height));
                break;
            case 114:
                result = IconPainter.createGlyphBitmap20(new PointF(width, height));
                break;
            case 115:
                result = IconPainter.renderPatternP(new PointF(width, height));
                break;
            case 116:
                result = IconPainter.renderPatternQ(new PointF(width, height));
                break;
            case 117:
                result = IconPainter.createSquareBitmap(new PointF(width, height));
                break;
            // createSBitmap belongs to id 118, createSBitmapLarge to id 144 and createS0Bitmap to
            // id 196; each of these ids caches its own bitmap.
            case 118:
                result = IconPainter.createSBitmap(new PointF(width, height));
                break;
            case 119:
                result = IconPainter.renderPatternT(new PointF(width, height));
                break;
            case 120:
                result = IconPainter.createStripeBitmap(new PointF(width, height));
                break;
            case 121:
                result = IconPainter.createRibbonBitmap(new PointF(width, height));
                break;
            case 122:
                result = IconPainter.createWaveBitmap(new PointF(width, height));
                break;
            case 123:
                result = IconPainter.createGlyphBitmap24(new PointF(width, height));
                break;
            case 124:
                result = IconPainter.createYBitmap(new PointF(width, height));
                break;
            case 125:
                result = IconPainter.createZBitmap(new PointF(width, height));
                break;
            case 126:
                result = IconPainter.createABitmap(new PointF(width, height));
                break;
            case 127:
                result = IconPainter.createBannerBitmap(new PointF(width, height));
                break;
            case 128:
                result = IconPainter.createCloverBitmapAlt(new PointF(width, height));
                break;
            case 129:
                result = IconPainter.renderPatternD(new PointF(width, height));
                break;
            case 130:
                result = IconPainter.createEllipseBitmap(new PointF(width, height));
                break;
            case 131:
                result = IconPainter.createFillBitmap(new PointF(width, height));
                break;
            case 132:
                result = IconPainter.createGearBitmap(new PointF(width, height));
                break;
            case 133:
                result = IconPainter.createHeartBitmap(new PointF(width, height));
                break;
            case 134:
                result = IconPainter.createLineBitmap(new PointF(width, height));
                break;
            case 135:
                result = IconPainter.createJewelBitmap(new PointF(width, height));
                break;
            case 136:
                result = IconPainter.createRoundRectBitmap(new PointF(width, height));
                break;
            case 137:
                result = IconPainter.renderPatternL2(new PointF(width, height));
                break;
            case 138:
                result = IconPainter.createMarkerBitmap(new PointF(width, height));
                break;
            case 139:
                result = IconPainter.renderPatternN(new PointF(width, height));
                break;
            case 140:
                result = IconPainter.renderPatternO(new PointF(width, height));
                break;
            case 141:
                result = IconPainter.renderPatternP2(new PointF(width, height));
                break;
            case 142:
                result = IconPainter.createQBitmap(new PointF(width, height));
                break;
            case 143:
                result = IconPainter.createRBitmap(new PointF(width, height));
                break;
            case 144:
                result = IconPainter.createSBitmapLarge(new PointF(width, height));
                break;
            case 145:
                result = IconPainter.createTBitmap(new PointF(width, height));
                break;
            case 146:
                result = IconPainter.renderPatternU(new PointF(width, height));
                break;
            case 147:
                result = IconPainter.renderPatternV(new PointF(width, height));
                break;
            case 148:
                result = IconPainter.renderPatternW(new PointF(width, height));
                break;
            case 149:
                result = IconPainter.renderPatternX(new PointF(width, height));
                break;
            case 150:
                result = IconPainter.createTagBitmap(new PointF(width, height));
                break;
            case 151:
                result = IconPainter.createZigzagBitmap(new PointF(width, height));
                break;
            case 152:
                result = IconPainter.renderPatternA0(new PointF(width, height));
                break;
            // Id 153 uses the Alt variant of renderPatternB0, while the plain renderPatternB0 is
            // reached through id 179.
            case 153:
                result = IconPainter.renderPatternB0Alt(new PointF(width, height));
                break;
            case 154:
                result = IconPainter.createC0Bitmap(new PointF(width, height));
                break;
            case 155:
                result = IconPainter.createD0Bitmap(new PointF(width, height));
                break;
            case 156:
                result = IconPainter.renderPatternE0(new PointF(width, height));
                break;
            case 157:
                result = IconPainter.renderPatternF0(new PointF(width, height));
                break;
            // Ids 158 and 159 call renderPatternG0 and renderPatternH0, while ids 184 and 185 call
            // their Alt variants.
            case 158:
                result = IconPainter.renderPatternG0(new PointF(width, height));
                break;
            case 159:
                result = IconPainter.renderPatternH0(new PointF(width, height));
                break;
            case 160:
                result = IconPainter.createGlyphBitmap28(new PointF(width, height));
                break;
            case 161:
                result = IconPainter.createGlyphBitmap29(new PointF(width, height));
                break;
            case 162:
                result = IconPainter.createGlyphBitmap08(new PointF(width, height));
                break;
            case 163:
                result = IconPainter.createGlyphBitmap30(new PointF(width, height));
                break;
            case 164:
                result = IconPainter.createGlyphBitmap31(new PointF(width, height));
                break;
            case 165:
                result = IconPainter.createHookBitmap(new PointF(width, height));
                break;
            case 166:
                result = IconPainter.renderPatternO0(new PointF(width, height));
                break;
            case 167:
                result = IconPainter.renderPatternP0(new PointF(width, height));
                break;
            case 168:
                result = IconPainter.renderPatternQ0(new PointF(width, height));
                break;
            case 169:
                result = IconPainter.createR0Bitmap(new PointF(width, height));
                break;
            case 170:
                result = IconPainter.renderPatternS0(new PointF(width, height));
                break;
            case 171:
                result = IconPainter.renderPatternT0(new PointF(width, height));
                break;
            case 172:
                result = IconPainter.renderPatternU0(new PointF(width, height));
                break;
            // Id 173 uses renderPatternV0Alt; the plain renderPatternV0 sits under id 199.
            case 173:
                result = IconPainter.renderPatternV0Alt(new PointF(width, height));
                break;
            case 174:
                result = IconPainter.createW0Bitmap(new PointF(width, height));
                break;
            case 175:
                result = IconPainter.createGlyphBitmap10(new PointF(width, height));
                break;
            case 176:
                result = IconPainter.createGlyphBitmap18(new PointF(width, height));
                break;
            case 177:
                result = IconPainter.createCoinBitmap(new PointF(width, height));
                break;
            case 178:
                result = IconPainter.createBulbBitmap(new PointF(width, height));
                break;
            case 179:
                result = IconPainter.renderPatternB0(new PointF(width, height));
                break;
            case 180:
                result = IconPainter.renderPatternC0(new PointF(width, height));
                break;
            case 181:
                result = IconPainter.renderPatternD0(new PointF(width, height));
                break;
            case 182:
                result = IconPainter.createEBitmap(new PointF(width, height));
                break;
            case 183:
                result = IconPainter.createF0Bitmap(new PointF(width, height));
                break;
            case 184:
                result = IconPainter.renderPatternG0Alt(new PointF(width, height));
                break;
            case 185:
                result = IconPainter.renderPatternH0Alt(new PointF(width, height));
                break;
            case 186:
                result = IconPainter.createDiamondBitmap(new PointF(width, height));
                break;
            case 187:
                result = IconPainter.createPillBitmap(new PointF(width, height));
                break;
            case 188:
                result = IconPainter.renderPatternK0(new PointF(width, height));
                break;
            case 189:
                result = IconPainter.renderPatternL0(new PointF(width, height));
                break;
            case 190:
                result = IconPainter.createGlyphBitmap25(new PointF(width, height));
                break;
            case 191:
                result = IconPainter.createBadgeBitmap(new PointF(width, height));
                break;
            case 192:
                result = IconPainter.createGlyphBitmap14(new PointF(width, height));
                break;
            case 193:
                result = IconPainter.createPointBitmap(new PointF(width, height));
                break;
            case 194:
                result = IconPainter.createPetalBitmap(new PointF(width, height));
                break;
            case 195:
                result = IconPainter.createRimBitmap(new PointF(width, height));
                break;
            case 196:
                result = IconPainter.createS0Bitmap(new PointF(width, height));
                break;
            case 197:
                result = IconPainter.createT0Bitmap(new PointF(width, height));
                break;
            case 198:
                result = IconPainter.createSwirlBitmap(new PointF(width, height));
                break;
            case 199:
                result = IconPainter.renderPatternV0(new PointF(width, height));
                break;
            case 200:
                result = IconPainter.renderPatternW0(new PointF(width, height));
                break;
            case 201:
                result = IconPainter.createX0Bitmap(new PointF(width, height));
                break;
            case 202:
                result = IconPainter.createTicketBitmap(new PointF(width, height));
                break;
            case 203:
                result = IconPainter.renderPatternZ0(new PointF(width, height));
                break;
            case 204:
                result = IconPainter.createBorderBitmap(new PointF(width, height));
                break;
            case 205:
                result = IconPainter.createLozengeBitmap(new PointF(width, height));
                break;
            case 206:
                result = IconPainter.createCornerBitmap(new PointF(width, height));
                break;
            case 207:
                result = IconPainter.createDotBitmap(new PointF(width, height));
                break;
            // renderPatternE1 is reached through id 208 and its Alt variant through id 234.
            case 208:
                result = IconPainter.renderPatternE1(new PointF(width, height));
                break;
            case 209:
                result = IconPainter.renderPatternF1(new PointF(width, height));
                break;
            case 210:
                result = IconPainter.renderPatternG1(new PointF(width, height));
                break;
            case 211:
                result = IconPainter.renderPatternH1(new PointF(width, height));
                break;
            case 212:
                result = IconPainter.createGlyphBitmap04(new PointF(width, height));
                break;
            case 213:
                result = IconPainter.renderPatternJ1(new PointF(width, height));
                break;
            case 214:
                result = IconPainter.renderPatternK1(new PointF(width, height));
                break;
            case 215:
                result = IconPainter.renderPatternL1(new PointF(width, height));
                break;
            case 216:
                result = IconPainter.renderPatternM1(new PointF(width, height));
                break;
            case 217:
                result = IconPainter.createFrameBitmap(new PointF(width, height));
                break;
            case 218:
                result = IconPainter.renderPatternO1(new PointF(width, height));
                break;
            case 219:
                result = IconPainter.createGlyphBitmap23(new PointF(width, height));
                break;
            case 220:
                result = IconPainter.createTriangleBitmap(new PointF(width, height));
                break;
            case 221:
                result = IconPainter.createHexagonBitmap(new PointF(width, height));
                break;
            case 222:
                result = IconPainter.createStarBitmap(new PointF(width, height));
                break;
            case 223:
                result = IconPainter.createPennantBitmap(new PointF(width, height));
                break;
            case 224:
                result = IconPainter.createLeafBitmap(new PointF(width, height));
                break;
            case 225:
                result = IconPainter.createBeamBitmap(new PointF(width, height));
                break;
            case 226:
                result = IconPainter.createGlyphBitmap21(new PointF(width, height));
                break;
            // Id 227 calls renderPatternX1 and id 253 calls renderPatternX1Alt, each stored under
            // its own key.
            case 227:
                result = IconPainter.renderPatternX1(new PointF(width, height));
                break;
            case 228:
                result = IconPainter.createWedgeBitmap(new PointF(width, height));
                break;
            case 229:
                result = IconPainter.createNotchBitmap(new PointF(width, height));
                break;
            case 230:
                result = IconPainter.createBracketBitmap(new PointF(width, height));
                break;
            case 231:
                result = IconPainter.createScallopBitmap(new PointF(width, height));
                break;
            case 232:
                result = IconPainter.renderPatternC1(new PointF(width, height));
                break;
            case 233:
                result = IconPainter.renderPatternD1(new PointF(width, height));
                break;
            case 234:
                result = IconPainter.renderPatternE1Alt(new PointF(width, height));
                break;
            case 235:
                result = IconPainter.createF1Bitmap(new PointF(width, height));
                break;
            case 236:
                result = IconPainter.createG1Bitmap(new PointF(width, height));
                break;
            case 237:
                result = IconPainter.createKnobBitmap(new PointF(width, height));
                break;
            case 238:
                result = IconPainter.createArcBitmap(new PointF(width, height));
                break;
            case 239:
                result = IconPainter.createCapsuleBitmap(new PointF(width, height));
                break;
            case 240:
                result = IconPainter.createChevronBitmap(new PointF(width, height));
                break;
            case 241:
                result = IconPainter.createGlyphBitmap22(new PointF(width, height));
                break;
            case 242:
                result = IconPainter.createM1Bitmap(new PointF(width, height));
                break;
            case 243:
                result = IconPainter.createCrossBitmap(new PointF(width, height));
                break;
            case 244:
                result = IconPainter.createGlyphBitmap02(new PointF(width, height));
                break;
            case 245:
                result = IconPainter.createGlyphBitmap26(new PointF(width, height));
                break;
            case 246:
                result = IconPainter.createSpiralBitmap(new PointF(width, height));
                break;
            case 247:
                result = IconPainter.createGlyphBitmap11(new PointF(width, height));
                break;
            case 248:
                result = IconPainter.createGlyphBitmap05(new PointF(width, height));
                break;
            case 249:
                result = IconPainter.createTrapezoidBitmap(new PointF(width, height));
                break;
            case 250:
                result = IconPainter.createGlyphBitmap27(new PointF(width, height));
                break;
            case 251:
                result = IconPainter.createGlyphBitmap09(new PointF(width, height));
                break;
            case 252:
                result = IconPainter.createGlyphBitmap13(new PointF(width, height));
                break;
            case 253:
                result = IconPainter.renderPatternX1Alt(new PointF(width, height));
                break;
            case 254:
                result = IconPainter.createArrowBitmap(new PointF(width, height));
                break;
            // 255 is the highest id handled; anything above it, like anything below 82, leaves
            // result at its null default.
            case 255:
                result = IconPainter.createGlyphBitmap06(new PointF(width, height));
                break;
        }
        // Returns whatever the painter produced, or null for an unmatched id; storing the result
        // is left to getBitmap.
        return result;
    }

    /**
     * Drops every cached entry, including ids stored with null, so each later getBitmap call
     * rebuilds at the size it is then given. Because hits ignore size, this is the only method
     * here that lets an id be redrawn at a new size. Bitmaps already handed to callers stay
     * referenced by those callers; only the map's references are removed.
     */
    public static void clear() {
        cache.clear();
    }

}
