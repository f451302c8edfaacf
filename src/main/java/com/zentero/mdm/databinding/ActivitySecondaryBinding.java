/*
 * Binds the secondary activity layout, which holds a single required progress bar. It follows the
 * same inflate-then-bind path as the main binding and throws a NullPointerException naming the ID
 * if the bar is absent.
 */
package com.zentero.mdm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zentero.mdm.R;

public final class ActivitySecondaryBinding {
  private final ConstraintLayout rootView;

  public final ProgressBar progressBar2;

  private ActivitySecondaryBinding(ConstraintLayout rootView,
      ProgressBar progressBar2) {
    this.rootView = rootView;
    this.progressBar2 = progressBar2;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivitySecondaryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySecondaryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when asked to, the root is added to parent afterwards, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.activity_secondary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySecondaryBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.progressBar2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      // The root is cast here, so a root of any other type throws ClassCastException.
      return new ActivitySecondaryBinding((ConstraintLayout) rootView, progressBar2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
