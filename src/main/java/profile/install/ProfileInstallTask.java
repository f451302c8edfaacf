package profile.install;

import android.content.Context;

import androidx.profileinstaller.ProfileInstallerInitializer;

/**
 * Only kind 0 selects the first initializer step; every other value runs the second, with the same
 * stored context.
 */
public final class ProfileInstallTask implements Runnable {
    public final int kind;
    public final Context context;

    public ProfileInstallTask(Context context, int kind) {
        super();
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ProfileInstallerInitializer.b(this.context);
                return;
            }

            default: {
                ProfileInstallerInitializer.c(this.context);
            }

            break;
        }
    }
}
