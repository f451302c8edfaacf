/*
 * Binds the main activity layout. It inflates or takes a root view, looks up seven required child
 * views by resource ID, and keeps them in final fields for direct access. The constructor is
 * private, so callers must go through inflate or bind, and a binding exists only when every
 * required view was found.
 */
package com.zentero.mdm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zentero.mdm.R;

public final class ActivityMainBinding {
  /**
   * This is the layout root, cast in bind and exposed only through getRoot.
   */
  private final ConstraintLayout rootView;

  public final Button activateDeviceOwnerBtn;

  public final Button configBtn;

  public final Button disableDeviceOwnerBtn;

  public final TextView errorTv;

  public final Button manualUpdateBtn;

  public final LinearProgressIndicator progressIndicator;

  public final TextView upgradeInfoTv;

  private ActivityMainBinding(ConstraintLayout rootView,
      Button activateDeviceOwnerBtn, Button configBtn,
      Button disableDeviceOwnerBtn, TextView errorTv, Button manualUpdateBtn,
      LinearProgressIndicator progressIndicator, TextView upgradeInfoTv) {
    this.rootView = rootView;
    this.activateDeviceOwnerBtn = activateDeviceOwnerBtn;
    this.configBtn = configBtn;
    this.disableDeviceOwnerBtn = disableDeviceOwnerBtn;
    this.errorTv = errorTv;
    this.manualUpdateBtn = manualUpdateBtn;
    this.progressIndicator = progressIndicator;
    this.upgradeInfoTv = upgradeInfoTv;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout parameters are not resolved against any container and
   * nothing is attached.
   */
  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is never attached during inflation; it is added by hand afterwards, so parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainBinding bind(View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so the first missing view breaks out with
    // that ID still set for the error.
    missingId: {
      id = R.id.activateDeviceOwnerBtn;
      Button activateDeviceOwnerBtn = ViewBindings.findChildViewById(rootView, id);
      if (activateDeviceOwnerBtn == null) {
        break missingId;
      }

      id = R.id.configBtn;
      Button configBtn = ViewBindings.findChildViewById(rootView, id);
      if (configBtn == null) {
        break missingId;
      }

      id = R.id.disableDeviceOwnerBtn;
      Button disableDeviceOwnerBtn = ViewBindings.findChildViewById(rootView, id);
      if (disableDeviceOwnerBtn == null) {
        break missingId;
      }

      id = R.id.errorTv;
      TextView errorTv = ViewBindings.findChildViewById(rootView, id);
      if (errorTv == null) {
        break missingId;
      }

      id = R.id.manualUpdateBtn;
      Button manualUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (manualUpdateBtn == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.upgradeInfoTv;
      TextView upgradeInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (upgradeInfoTv == null) {
        break missingId;
      }

      // Reached only when all seven views were found; a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, activateDeviceOwnerBtn, configBtn,
          disableDeviceOwnerBtn, errorTv, manualUpdateBtn, progressIndicator, upgradeInfoTv);
    }
    // Converts the numeric ID to its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
