/*
 * Switches the main screen into its downloading or installing state. The argument order of the
 * constructor picks the state: activity first selects downloading, and binding first selects
 * installing.
 */
package mdm.ui.actions;

import com.zentero.mdm.MainActivity;
import com.zentero.mdm.databinding.ActivityMainBinding;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final ActivityMainBinding binding;

    public MainActivityTask(MainActivity activity, ActivityMainBinding binding) {
        super();
        // Kind is fixed here, so swapping the arguments at a call site shows the other state.
        kind = 0;
        this.activity = activity;
        this.binding = binding;
    }

    public MainActivityTask(ActivityMainBinding binding, MainActivity activity) {
        super();
        kind = 1;
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity.showDownloadingState(this.activity, binding);
                return;
            }

            default: {
                MainActivity.showInstallingState(this.activity, binding);
            }

            break;
        }
    }
}
