/*
 * Click listener that applies one fixed SearchView action, chosen once at construction, on every
 * click; the clicked view itself is not used.
 */
package app.searchui;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewClickListener implements View.OnClickListener {

    /**
     * 0 hides the search view and 1 clears its text; any other value shows it.
     */
    public final int action;

    public final SearchView searchView;

    public SearchViewClickListener(SearchView searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.searchView.hide();
                return;
            case 1:
                this.searchView.clearText();
                // After the text is cleared, focus and the keyboard are requested only when the
                // search view's auto-show setting is on.
                if (this.searchView.isAutoShowKeyboard()) {
                    this.searchView.requestFocusAndShowKeyboard();
                }
                return;
            default:
                this.searchView.show();
                return;
        }
    }
}
