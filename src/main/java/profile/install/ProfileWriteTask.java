/*
 * Delivers one stored result code and data object to a profile installer diagnostics callback when
 * run, so a report can be handed to any executor.
 */
package profile.install;

import androidx.profileinstaller.DeviceProfileWriter;
import androidx.profileinstaller.ProfileInstaller;

/**
 * target is a DiagnosticsCallback, whatever kind. code and payload pass through unchanged.
 */
public final class ProfileWriteTask implements Runnable {
    /**
     * The switch has only a default branch, so every kind takes the same path.
     */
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
            default: {
                ((ProfileInstaller.DiagnosticsCallback) target).onResultReceived(code, payload);
            }

            break;
        }


    }
}
