package com.weldetor.fgchecker.detectors;

import android.content.Context;

/** Tells the package of the app in the foreground, or null when it cannot. */
public interface Detector {
    String getForegroundApp(Context context);
}
