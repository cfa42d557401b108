/*
 * Gives typed access to the three child views of the item_home_online_user layout, under a
 * LinearLayout root. inflate creates the layout and passes its root to bind. bind checks the ids
 * in a fixed order, and throws NullPointerException naming the first one missing. Only when all
 * three are found does the private constructor store them for good.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemHomeOnlineUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * flPremiumBadge is an id shared with other layouts; the lookup stays beneath this root, so only
   * the badge in this tree is bound.
   */
  @NonNull
  public final FrameLayout flPremiumBadge;

  @NonNull
  public final CircleImageView ivOnlineAvatar;

  @NonNull
  public final TextView tvOnlineName;

  private ItemHomeOnlineUserBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flPremiumBadge, @NonNull CircleImageView ivOnlineAvatar,
      @NonNull TextView tvOnlineName) {
    this.rootView = rootView;
    this.flPremiumBadge = flPremiumBadge;
    this.ivOnlineAvatar = ivOnlineAvatar;
    this.tvOnlineName = tvOnlineName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeOnlineUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeOnlineUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root instead of parent; parent
    // still supplies the LayoutParams for the root.
    View root = inflater.inflate(R.layout.item_home_online_user, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeOnlineUserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // If both flPremiumBadge and tvOnlineName are absent, the exception names flPremiumBadge,
      // since it is checked first.
      id = R.id.flPremiumBadge;
      FrameLayout flPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (flPremiumBadge == null) {
        break missingId;
      }

      id = R.id.ivOnlineAvatar;
      CircleImageView ivOnlineAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivOnlineAvatar == null) {
        break missingId;
      }

      id = R.id.tvOnlineName;
      TextView tvOnlineName = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, after all three
      // lookups have succeeded.
      return new ItemHomeOnlineUserBinding((LinearLayout) rootView, flPremiumBadge, ivOnlineAvatar,
          tvOnlineName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
