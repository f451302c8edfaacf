package profile.install;

import androidx.profileinstaller.DeviceProfileWriter;
import androidx.profileinstaller.ProfileInstaller;

/**
 * kind sets the cast of target: 0 means a DeviceProfileWriter, and any other value means a
 * DiagnosticsCallback. code and payload pass through unchanged.
 */
public final class ProfileWriteTask implements Runnable {
    public final int kind;

    public final Object target;
    public final int code;
    public final Object payload;

    public ProfileWriteTask(Object target, int resultCode, Object data, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.code = resultCode;
        this.payload = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DeviceProfileWriter.a((DeviceProfileWriter) target, code, payload);
                return;
            }

            default: {
                ProfileInstaller.a((ProfileInstaller.DiagnosticsCallback) target, code, payload);
            }

            break;
        }


    }
}
