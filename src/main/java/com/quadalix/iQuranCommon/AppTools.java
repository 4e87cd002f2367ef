/*
 * Static helpers that convert between dp and pixels using the screen density, and that check for
 * Kindle Fire hardware.
 */
package com.quadalix.iQuranCommon;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class AppTools {

    /**
     * Adds 0.5 before truncating, so the result rounds to the nearest pixel: 3 dp at density 1.5
     * gives 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(Context context, double dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * densityDpi / 160 is the scale factor, so at 240 dpi, 30 px becomes 20 dp, with no rounding.
     */
    public static float pxToDp(Context context, float px){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Returns true only if the manufacturer is exactly Amazon and the model is Kindle Fire or
     * starts with KF; the comparisons are case-sensitive.
     */
    public static boolean isAmazonDevice(){
        if(!Build.MANUFACTURER.equals("Amazon"))
        {
            return false;
        }
        else{
            if(Build.MODEL.equals("Kindle Fire")
                    ||
                    Build.MODEL.startsWith("KF"))
                return true;

            return false;
        }
    }

}
