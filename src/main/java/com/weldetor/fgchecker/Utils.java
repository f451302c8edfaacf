package com.weldetor.fgchecker;

import android.os.Build;

public class Utils {
    /** Whether usage-stats events can tell the foreground app (Lollipop and later). */
    public static boolean postLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
