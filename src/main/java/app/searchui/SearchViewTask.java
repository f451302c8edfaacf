package app.searchui;

import com.google.android.material.search.SearchView;

public final class SearchViewTask implements Runnable {

    /**
     * 0 requests focus and shows the keyboard and 1 clears focus and hides it; any other value
     * requests focus and shows the keyboard if needed.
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
                this.searchView.requestFocusAndShowKeyboard();
                return;
            case 1:
                this.searchView.clearFocusAndHideKeyboard();
                return;
            default:
                if (this.searchView.isAutoShowKeyboard()) {
                    this.searchView.requestFocusAndShowKeyboard();
                }
                return;
        }
    }
}
