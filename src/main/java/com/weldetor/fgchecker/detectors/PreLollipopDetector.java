/*
 * Reads the package of the top activity in the one most recent running task from ActivityManager,
 * or gives null when that list comes back empty.
 */
package com.weldetor.fgchecker.detectors;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** The package of the top running task. */
public class PreLollipopDetector implements Detector {
    @Override
    public String getForegroundApp(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
    }
}
