/*
 * Turns the light-appearance flag for the navigation or status bars on or off through a
 * WindowInsetsController.
 */
package compat.support.bridge;

import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {
    public static void setLightNavigationBars(WindowInsetsController controller) {
        // The first argument gives the new bit values and the second the mask; only masked bits
        // change, so passing the flag in both sets it and leaves other appearance bits as they
        // were.
        controller.setSystemBarsAppearance(
                0x10, // APPEARANCE_LIGHT_NAVIGATION_BARS
                0x10
        );
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        // A value of 0 under the flag's mask clears only that bit, so any other appearance set
        // elsewhere survives.
        controller.setSystemBarsAppearance(
                0,
                0x10 // APPEARANCE_LIGHT_NAVIGATION_BARS
        );
    }

    public static void setLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                8, // APPEARANCE_LIGHT_STATUS_BARS
                8
        );
    }

    public static void clearLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                0,
                8 // APPEARANCE_LIGHT_STATUS_BARS
        );
    }
}
