package app.searchui;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewClickListener implements View.OnClickListener {

    /**
     * 0 selects SearchView.g and 1 selects SearchView.c; any other value falls through to
     * SearchView.b.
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
                SearchView.g(this.searchView, view);
                return;
            case 1:
                SearchView.c(this.searchView, view);
                return;
            default:
                SearchView.b(this.searchView, view);
                return;
        }
    }
}
