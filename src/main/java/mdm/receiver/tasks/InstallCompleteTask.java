/*
 * Defers an install-complete receiver's follow-up work to a Runnable that keeps the receiver,
 * context and intent it was built with. Kind 0 runs the normal redirect from the receive step, and
 * any other value tries the root redirect.
 */
package mdm.receiver.tasks;

import android.content.Context;
import android.content.Intent;

import com.zentero.mdm.receiver.InstallCompleteReceiver;

public final class InstallCompleteTask implements Runnable {
    /**
     * Set by the caller; only 0 is singled out, so 1 and any other number both take the root
     * redirect path.
     */
    public final int kind;

    public final InstallCompleteReceiver receiver;
    public final Context context;
    public final Intent intent;

    public InstallCompleteTask(InstallCompleteReceiver receiver, Context context, Intent intent, int kind) {
        super();
        this.kind = kind;
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                InstallCompleteReceiver.runRedirectFromReceive(this.receiver, this.context, this.intent);
                return;
            }

            default: {
                InstallCompleteReceiver.tryRootRedirect(this.receiver, this.context, this.intent);
            }

            break;
        }
    }
}
