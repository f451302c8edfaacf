package app.searchui;

import com.google.android.material.search.SearchView;

public final class SearchViewTask implements Runnable {

    /**
     * 0 selects SearchView.d and 1 selects SearchView.h; any other value requests focus and shows
     * the keyboard if needed.
     */
    public final int action;

    public final SearchView searchView;

    public SearchViewTask(SearchView searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                SearchView.d(this.searchView);
                return;
            case 1:
                SearchView.h(this.searchView);
                return;
            default:
                this.searchView.requestFocusAndShowKeyboardIfNeeded();
                return;
        }
    }
}
