/*
 * Lets keyboard and directional keys that no view handled expand or collapse an app bar, based on
 * how far the stored scrolling view has scrolled.
 */
package ui.appbar.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarKeyListener implements View.OnUnhandledKeyEventListener {
    public final AppBarLayout.Behavior behavior;
    public final View view;
    public final AppBarLayout appBarLayout;

    public AppBarKeyListener(AppBarLayout.Behavior behavior, View view, AppBarLayout appBarLayout) {
        super();
        this.behavior = behavior;
        this.view = view;
        this.appBarLayout = appBarLayout;
    }

    @Override
    public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
        int action = event.getAction();
        // Both press and release are acted on, so one key press can call setExpanded twice with
        // the same value.
        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            // Expands only near the top: with a measured height of 1000, scrollY must be under
            // 100.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_SYSTEM_NAVIGATION_UP
                    || keyCode == KeyEvent.KEYCODE_PAGE_UP) && view.getScrollY() < view.getMeasuredHeight() * 0.1) {
                appBarLayout.setExpanded(true);
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_SYSTEM_NAVIGATION_DOWN
                    || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) && view.getScrollY() > 0) {
                appBarLayout.setExpanded(false);
            }
        }
        // Always false, so the key event carries on to other handlers even after the bar moved.
        return false;
    }
}
