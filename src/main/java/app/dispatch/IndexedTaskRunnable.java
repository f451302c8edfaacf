/*
 * Wraps one of three deferred calls that each take an int into a single Runnable, with kind
 * choosing the call when it runs: report a font retrieval failure, set a side sheet's state, or
 * pass the main-screen binding and the value to showDownloadProgress.
 */
package app.dispatch;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.zentero.mdm.MainActivity$downloadApk$1$1$2;
import com.zentero.mdm.databinding.ActivityMainBinding;

public final class IndexedTaskRunnable implements Runnable {

    public final int kind;

    public final int value;
    public final Object target;

    /**
     * The argument order is value then kind, which differs from the field order, so swapping them
     * would pick the wrong branch.
     */
    public IndexedTaskRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrievalFailed(value);
                return;
            case 1:
                ((SideSheetBehavior) target).setState(value);
                return;
            // Any kind other than 0 or 1 lands here, so target must then be an ActivityMainBinding
            // or the cast throws.
            default:
                MainActivity$downloadApk$1$1$2.showDownloadProgress((ActivityMainBinding) target, value);
                return;
        }
    }
}
