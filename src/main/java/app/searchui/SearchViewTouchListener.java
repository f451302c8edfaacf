package app.searchui;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

/**
 * Forwards every touch to SearchView.i; its result decides whether the event is consumed.
 */
public final class SearchViewTouchListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled;
        handled = SearchView.i(view, motionEvent);
        return handled;
    }
}
