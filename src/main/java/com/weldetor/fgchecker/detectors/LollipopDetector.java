/*
 * Finds the app most recently moved to the foreground. It scans the last hour of usage-stats
 * events and keeps the package of the final MOVE_TO_FOREGROUND event. It gives null when that hour
 * holds none.
 */
package com.weldetor.fgchecker.detectors;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/** The package of the last app moved to the foreground, from the usage-stats events. */
public class LollipopDetector implements Detector {
    @Override
    public String getForegroundApp(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // The window is 60 * 60 * 1000 = 3,600,000 ms back from now, so an app brought forward
        // longer ago than that is not seen.
        UsageEvents events = manager.queryEvents(now - 60 * 60 * 1000, now);
        // One Event object is refilled by each getNextEvent call.
        UsageEvents.Event event = new UsageEvents.Event();
        String foregroundApp = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // Other event types are skipped, so a later move to the background does not clear the
            // answer.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundApp = event.getPackageName();
            }
        }
        return foregroundApp;
    }
}
