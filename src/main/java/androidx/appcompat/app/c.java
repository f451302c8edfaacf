package androidx.appcompat.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * The app's outline of the platform calls that need API 26: starting a foreground service and the
 * notification channel of MdmService.
 */
public final class c {
    private c() {
    }

    public static void B(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void s(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static NotificationChannel b() {
        return new NotificationChannel("new_chan2", "MDM", NotificationManager.IMPORTANCE_LOW);
    }

    public static void p(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    public static void o() {
        // Its constant arguments were folded away, and nothing shows what it did.
    }
}
