package com.weldetor.fgchecker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weldetor.fgchecker.detectors.Detector;
import com.weldetor.fgchecker.detectors.LollipopDetector;
import com.weldetor.fgchecker.detectors.PreLollipopDetector;

import java.util.HashMap;
import java.util.Map;

/**
 * Non singleton class that performs most of the logic necessary to know the application is currently in foreground or not
 */
public class AppChecker {
    int timeout = 1000;
    Map<String, Object>  listeners = new HashMap<>();
    Handler handler = new Handler(Looper.getMainLooper());

    Detector detector;

    /**
     * The detector is chosen once, at construction, from Utils.postLollipop(), and never changes
     * afterwards.
     */
    public AppChecker() {
        detector = Utils.postLollipop() ? new LollipopDetector(): new PreLollipopDetector();
    }

    /**
     * Returns whatever the chosen detector reports for the given context.
     */
    public String getForegroundApp(Context context) {
        return detector.getForegroundApp(context);
    }
}
