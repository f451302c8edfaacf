package ui.appbar.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Holds the behavior, child view and layout given at creation. Each unhandled key event is
 * forwarded with them and with the view that received it.
 */
public final class AppBarKeyListener implements View.OnUnhandledKeyEventListener {
    public final AppBarLayout.BaseBehavior behavior;
    public final View view;
    public final AppBarLayout appBarLayout;

    public AppBarKeyListener(AppBarLayout.BaseBehavior behavior, View view, AppBarLayout appBarLayout) {
        super();
        this.behavior = behavior;
        this.view = view;
        this.appBarLayout = appBarLayout;
    }

    @Override
    public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
        return AppBarLayout.BaseBehavior.b(behavior, view, appBarLayout, v, event);
    }
}
