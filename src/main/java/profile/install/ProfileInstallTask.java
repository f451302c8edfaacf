package profile.install;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;

/**
 * Only kind 0 writes the profile on a new background thread; every other value writes it on this
 * one, with the same stored context.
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
                new Thread(new ProfileInstallTask(this.context, 1)).start();
                return;
            }

            default: {
                ProfileInstaller.writeProfile(this.context);
            }

            break;
        }
    }
}
