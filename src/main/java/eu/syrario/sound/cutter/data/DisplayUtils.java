/*
 * Converts dp to pixels by scaling with densityDpi over the 160 dpi baseline, so 10 dp at 320 dpi
 * gives 20 px.
 */
package eu.syrario.sound.cutter.data;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static float dpToPx(float dp, Context context){
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
