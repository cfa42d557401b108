/*
 * Gives typed access to the seven child views of the item_comment layout, under a LinearLayout
 * root. inflate creates the layout and passes its root to bind. bind looks up each id in a fixed
 * order, and any absent view ends the call with a NullPointerException naming it. Once the private
 * constructor has stored the references, they do not change.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flPremiumBadge;

  @NonNull
  public final CircleImageView ivCommentAvatar;

  /**
   * Required like the other fields: bind fails if the id is absent from the layout, even when the
   * image is meant to stay hidden, because visibility does not affect the lookup.
   */
  @NonNull
  public final ImageView ivCommentImage;

  @NonNull
  public final TextView tvCommentAuthor;

  @NonNull
  public final TextView tvCommentBody;

  @NonNull
  public final TextView tvCommentTime;

  @NonNull
  public final TextView tvSendingStatus;

  /**
   * Private, so instances come only from bind after all seven lookups have returned non-null
   * views.
   */
  private ItemCommentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flPremiumBadge, @NonNull CircleImageView ivCommentAvatar,
      @NonNull ImageView ivCommentImage, @NonNull TextView tvCommentAuthor,
      @NonNull TextView tvCommentBody, @NonNull TextView tvCommentTime,
      @NonNull TextView tvSendingStatus) {
    this.rootView = rootView;
    this.flPremiumBadge = flPremiumBadge;
    this.ivCommentAvatar = ivCommentAvatar;
    this.ivCommentImage = ivCommentImage;
    this.tvCommentAuthor = tvCommentAuthor;
    this.tvCommentBody = tvCommentBody;
    this.tvCommentTime = tvCommentTime;
    this.tvSendingStatus = tvSendingStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout attributes are not turned into LayoutParams and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root; passing true would return
    // parent, which bind would then search and cast.
    View root = inflater.inflate(R.layout.item_comment, parent, false);
    // A true attachToParent with a null parent would fail here, so callers that attach must supply
    // the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.flPremiumBadge;
      FrameLayout flPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (flPremiumBadge == null) {
        break missingId;
      }

      // Order matters for the message: if both ivCommentAvatar and tvCommentBody are missing, the
      // loop stops here and the exception names ivCommentAvatar.
      id = R.id.ivCommentAvatar;
      CircleImageView ivCommentAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivCommentAvatar == null) {
        break missingId;
      }

      id = R.id.ivCommentImage;
      ImageView ivCommentImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCommentImage == null) {
        break missingId;
      }

      id = R.id.tvCommentAuthor;
      TextView tvCommentAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentAuthor == null) {
        break missingId;
      }

      id = R.id.tvCommentBody;
      TextView tvCommentBody = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentBody == null) {
        break missingId;
      }

      id = R.id.tvCommentTime;
      TextView tvCommentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentTime == null) {
        break missingId;
      }

      id = R.id.tvSendingStatus;
      TextView tvSendingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSendingStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even after every
      // child lookup has succeeded.
      return new ItemCommentBinding((LinearLayout) rootView, flPremiumBadge, ivCommentAvatar,
          ivCommentImage, tvCommentAuthor, tvCommentBody, tvCommentTime, tvSendingStatus);
    }
    // id holds the failed lookup, rendered in package:type/entry form such as
    // "com.prilafen.chat:id/ivCommentImage".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
