/*
 * Sets a bottom app bar's outline ambient or spot shadow color to 0, the fully transparent ARGB
 * value.
 */
package compat.platform.helpers;

import com.google.android.material.bottomappbar.BottomAppBar;

public abstract class BottomAppBarHelper {

    public static void resetOutlineAmbientShadowColor(BottomAppBar bar) {
        bar.setOutlineAmbientShadowColor(0);
    }

    public static void resetOutlineSpotShadowColor(BottomAppBar bar) {
        bar.setOutlineSpotShadowColor(0);
    }
}
