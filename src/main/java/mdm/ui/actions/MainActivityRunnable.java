/*
 * Runs one of three main activity jobs, chosen by the constructor used: downloading an APK from a
 * URL, reporting a download failure on the screen binding, or running a shell command with success
 * and error callbacks. The three Object fields are reused slots whose types change with kind, and
 * run casts them back.
 */
package mdm.ui.actions;

import com.zentero.mdm.MainActivity;
import com.zentero.mdm.MainActivity$downloadApk$1$1$2;
import com.zentero.mdm.common.RootUtil;
import com.zentero.mdm.databinding.ActivityMainBinding;

import kotlin.jvm.functions.Function1;

public final class MainActivityRunnable implements Runnable {
    /**
     * A MainActivity for kinds 0 and 1, but the error callback for kind 2.
     */
    public final Object owner;

    public final int kind;
    public final Object payload;
    /**
     * A Function1 for kinds 0 and 2, but the Exception for kind 1.
     */
    public final Object callback;

    public MainActivityRunnable(MainActivity owner, String url, Function1 callback) {
        super();
        kind = 0;

        this.owner = owner;
        this.payload = url;
        this.callback = callback;
    }

    public MainActivityRunnable(ActivityMainBinding binding, MainActivity owner, Exception exception) {
        super();
        kind = 1;

        this.payload = binding;
        this.owner = owner;
        this.callback = exception;
    }

    /**
     * onSuccess goes into callback and onError into owner, and run passes them back to the shell
     * runner in that order.
     */
    public MainActivityRunnable(String command, Function1 onSuccess, Function1 onError) {
        super();
        kind = 2;

        this.payload = command;
        this.callback = onSuccess;
        this.owner = onError;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity.downloadApkAndHandle((MainActivity) owner, (String) payload, (Function1) callback);
                return;
            }

            case 1: {
                MainActivity$downloadApk$1$1$2.handleDownloadFailure((ActivityMainBinding) payload, (MainActivity) owner, (Exception) callback);
                return;
            }

            default: {
                // Any kind other than 0 and 1 lands here, but only the third constructor sets kind
                // to 2.
                RootUtil.runShellCommand((String) payload, (Function1) callback, (Function1) owner);
                return;
            }
        }
    }
}
