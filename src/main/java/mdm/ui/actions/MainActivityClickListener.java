/*
 * One click listener serves three main activity buttons, each picked by kind: 0 asks for device
 * admin, 1 removes it, and any other value checks the device owner warning.
 */
package mdm.ui.actions;

import android.view.View;

import com.zentero.mdm.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    /**
     * Values other than 0 and 1 fall to the device owner warning.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MainActivity.requestDeviceAdmin(this.activity, view);
                return;
            }

            case 1: {
                MainActivity.removeDeviceAdminClick(this.activity, view);
                return;
            }

            default: {
                MainActivity.checkDeviceOwnerWarning(this.activity, view);
            }
        }
    }
}
