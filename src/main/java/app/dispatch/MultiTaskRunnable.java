/*
 * Bundles four deferred two-argument calls into one Runnable, with kind picking the call when it
 * runs: deliver a loaded Typeface to a font callback, log and rethrow a fragment strict-mode
 * violation, write the install profile for a Context, or pass a window layout to a sidecar
 * wrapper's callback.
 */
package app.dispatch;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;

public final class MultiTaskRunnable implements Runnable {

    public final int kind;

    public final Object first;
    public final Object second;

    public MultiTaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                ((ResourcesCompat.FontCallback) first).onFontRetrieved((Typeface) second);
                return;
            // Logs first, with first named in the message, and then throws the Violation so it
            // leaves run on the running thread. Kind 1, like any unlisted value, reaches the
            // default branch.
            case 2:
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + first, (Violation) second);
                throw (Violation) second;
            case 3:
                // Only second is used here and first is ignored.
                ProfileInstaller.writeProfile((Context) second);
                return;
            default:
                ((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) first).getCallback().accept((WindowLayoutInfo) second);
                return;
        }
    }
}
