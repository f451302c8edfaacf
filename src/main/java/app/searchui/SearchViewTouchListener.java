/*
 * Touch listener that ignores both the view and the event and reports each touch as handled.
 */
package app.searchui;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

/**
 * Consumes every touch.
 */
public final class SearchViewTouchListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
