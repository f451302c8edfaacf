/*
 * Serves two framework callbacks from one stored view group. When touch exploration toggles, the
 * search bar's focusability in touch mode follows it. When window insets arrive, the left and
 * right system window insets are added to the view's saved relative padding, with start and end
 * mapped to physical sides by layout direction.
 */
package app.searchui;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;

/**
 * One object serves two callbacks, so viewGroup must be a SearchView for the inset callback and
 * a SearchBar for touch exploration; otherwise the cast throws ClassCastException.
 */
public final class SearchViewInsetsListener implements ViewUtils.OnApplyWindowInsetsListener, AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    public final ViewGroup viewGroup;

    public SearchViewInsetsListener(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override // androidx.core.view.accessibility.AccessibilityManagerCompat.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean z) {
        ((SearchBar) this.viewGroup).setFocusableInTouchMode(z);
    }

    @Override // com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat, ViewUtils.RelativePadding relativePadding) {
        // In right-to-left layouts end is on the left. For example, start 16, end 8 and left inset
        // 24 give a left padding of 8+24=32 in RTL, or 16+24=40 in LTR.
        boolean rtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
        view.setPadding(
                (rtl ? relativePadding.end : relativePadding.start) + windowInsetsCompat.getSystemWindowInsetLeft(),
                relativePadding.top,
                (rtl ? relativePadding.start : relativePadding.end) + windowInsetsCompat.getSystemWindowInsetRight(),
                relativePadding.bottom);
        // The insets are returned exactly as received.
        return windowInsetsCompat;
    }
}
