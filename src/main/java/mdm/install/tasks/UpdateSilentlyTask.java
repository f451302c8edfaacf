/*
 * Runs an app update install for a package file on whichever thread executes it. The order of the
 * constructor arguments decides the path: file first installs with root, and package name first
 * installs through a package session. Both paths pass the same "UpdateSilently" label together
 * with the file, the package name and the context.
 */
package mdm.install.tasks;

import android.content.Context;

import com.zentero.mdm.common.Extensions;

import java.io.File;

public final class UpdateSilentlyTask implements Runnable {
    /**
     * Fixed by the constructor chosen: 0 for the root path, 1 for the session path.
     */
    public final int kind;

    public final File file;
    public final String text;
    public final Context context;

    public UpdateSilentlyTask(File file, String packageName, Context context) {
        super();
        kind = 0;
        this.file = file;
        text = packageName;
        this.context = context;
    }

    public UpdateSilentlyTask(String packageName, File file, Context context) {
        super();
        kind = 1;
        text = packageName;
        this.file = file;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Returns here so the session install below never runs after the root install.
                Extensions.runRootInstall(file, "UpdateSilently", text, this.context);
                return;
            }

            default: {
                Extensions.runSessionInstall(file, "UpdateSilently", text, context);
            }

            break;
        }
    }
}
