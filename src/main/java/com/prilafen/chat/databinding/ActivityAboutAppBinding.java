/*
 * Builds the about-app screen's typed view holder. inflate creates the view tree from
 * R.layout.activity_about_app and passes its root to bind. bind looks up each required child by
 * id, stopping at the first one it cannot find, and otherwise returns an instance whose four
 * public fields are never null. The root must be a CoordinatorLayout.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

public final class ActivityAboutAppBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPageTitle;

  @NonNull
  public final TextView tvVersion;

  private ActivityAboutAppBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView tvDescription, @NonNull TextView tvPageTitle, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.tvDescription = tvDescription;
    this.tvPageTitle = tvPageTitle;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while the attach flag is false lets the inflater take layout params from the
    // parent without adding the view, so the view is attached at most once, on the next line. When
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_about_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutAppBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in alphabetical order of field name. When several views are absent, only the
    // first in that order is reported.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvPageTitle;
      TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPageTitle == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // This line is reached only after all four lookups succeed. A root of any other type fails
      // this cast with ClassCastException instead of the missing-view error.
      return new ActivityAboutAppBinding((CoordinatorLayout) rootView, btnBack, tvDescription,
          tvPageTitle, tvVersion);
    }
    // For example, if btnBack is found but tvDescription is not, id still holds
    // R.id.tvDescription. The message then ends with that entry's name in getResourceName's
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
