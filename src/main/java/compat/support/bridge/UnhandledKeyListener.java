/*
 * An unhandled-key listener whose callback throws NullPointerException on any call, because throw
 * null does.
 */
package compat.support.bridge;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {

    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent event) {
        throw null;
    }
}
