/*
 * Binds the views of R.layout.fragment_nearby, whose root is a CoordinatorLayout, to final fields.
 * inflate builds the tree, attaches it to a parent only when asked, and hands the root to bind.
 * bind resolves thirteen required child ids in order and either returns a holder over them or
 * throws NullPointerException naming the first id it could not find. Beyond storing the
 * references, the holder keeps no state and registers no listeners.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

public final class FragmentNearbyBinding implements ViewBinding {
  /**
   * Returned by getRoot; because of the cast in bind, a layout whose root is not a
   * CoordinatorLayout cannot produce this holder.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout appBar;

  @NonNull
  public final ImageButton btnNotifications;

  @NonNull
  public final LinearLayout chipOnline;

  @NonNull
  public final LinearLayout chipSemua;

  @NonNull
  public final LinearLayout chipTerbaru;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvNearbyUsers;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvChipOnline;

  @NonNull
  public final TextView tvChipSemua;

  @NonNull
  public final TextView tvChipTerbaru;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvEndReached;

  private FragmentNearbyBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout appBar,
      @NonNull ImageButton btnNotifications, @NonNull LinearLayout chipOnline,
      @NonNull LinearLayout chipSemua, @NonNull LinearLayout chipTerbaru,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvNearbyUsers,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvChipOnline,
      @NonNull TextView tvChipSemua, @NonNull TextView tvChipTerbaru, @NonNull TextView tvEmpty,
      @NonNull TextView tvEndReached) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnNotifications = btnNotifications;
    this.chipOnline = chipOnline;
    this.chipSemua = chipSemua;
    this.chipTerbaru = chipTerbaru;
    this.pbLoading = pbLoading;
    this.rvNearbyUsers = rvNearbyUsers;
    this.swipeRefresh = swipeRefresh;
    this.tvChipOnline = tvChipOnline;
    this.tvChipSemua = tvChipSemua;
    this.tvChipTerbaru = tvChipTerbaru;
    this.tvEmpty = tvEmpty;
    this.tvEndReached = tvEndReached;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNearbyBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is inflated standalone, with no layout
    // params from a container, and left for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNearbyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the inflater returns the layout's own root; the
    // manual addView below does the attach, and parent is dereferenced only then.
    View root = inflater.inflate(R.layout.fragment_nearby, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order decides the error: with both pbLoading and tvEmpty absent, the message names
   * pbLoading, as it is checked earlier.
   */
  @NonNull
  public static FragmentNearbyBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id kept in "id" for the error message.
    int id;
    missingId: {
      id = R.id.appBar;
      FrameLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btnNotifications;
      ImageButton btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.chipOnline;
      LinearLayout chipOnline = ViewBindings.findChildViewById(rootView, id);
      if (chipOnline == null) {
        break missingId;
      }

      id = R.id.chipSemua;
      LinearLayout chipSemua = ViewBindings.findChildViewById(rootView, id);
      if (chipSemua == null) {
        break missingId;
      }

      id = R.id.chipTerbaru;
      LinearLayout chipTerbaru = ViewBindings.findChildViewById(rootView, id);
      if (chipTerbaru == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rvNearbyUsers;
      RecyclerView rvNearbyUsers = ViewBindings.findChildViewById(rootView, id);
      if (rvNearbyUsers == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvChipOnline;
      TextView tvChipOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvChipOnline == null) {
        break missingId;
      }

      id = R.id.tvChipSemua;
      TextView tvChipSemua = ViewBindings.findChildViewById(rootView, id);
      if (tvChipSemua == null) {
        break missingId;
      }

      id = R.id.tvChipTerbaru;
      TextView tvChipTerbaru = ViewBindings.findChildViewById(rootView, id);
      if (tvChipTerbaru == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvEndReached;
      TextView tvEndReached = ViewBindings.findChildViewById(rootView, id);
      if (tvEndReached == null) {
        break missingId;
      }

      // All thirteen lookups succeeded; the root is cast to CoordinatorLayout only now, so a wrong
      // root type surfaces as ClassCastException rather than as the missing-view error.
      return new FragmentNearbyBinding((CoordinatorLayout) rootView, appBar, btnNotifications,
          chipOnline, chipSemua, chipTerbaru, pbLoading, rvNearbyUsers, swipeRefresh, tvChipOnline,
          tvChipSemua, tvChipTerbaru, tvEmpty, tvEndReached);
    }
    // id still holds the value assigned just before the failing check, and getResourceName renders
    // it as a readable resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
