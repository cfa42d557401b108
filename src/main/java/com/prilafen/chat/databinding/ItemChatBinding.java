/*
 * Gives typed access to the seven child views of the item_chat layout, under a LinearLayout root.
 * inflate creates the layout and passes its root to bind. bind looks up each id in turn and throws
 * NullPointerException naming the first one it cannot find. Only a complete set of views reaches
 * the private constructor, and the fields never change after that.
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

public final class ItemChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flPremiumBadge;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final TextView tvLastMessage;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUnreadCount;

  /**
   * Typed as plain View, so any widget under this id satisfies bind, but callers get only View
   * methods on it unless they cast.
   */
  @NonNull
  public final View vOnlineStatus;

  private ItemChatBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flPremiumBadge,
      @NonNull CircleImageView ivAvatar, @NonNull TextView tvLastMessage, @NonNull TextView tvName,
      @NonNull TextView tvTime, @NonNull TextView tvUnreadCount, @NonNull View vOnlineStatus) {
    this.rootView = rootView;
    this.flPremiumBadge = flPremiumBadge;
    this.ivAvatar = ivAvatar;
    this.tvLastMessage = tvLastMessage;
    this.tvName = tvName;
    this.tvTime = tvTime;
    this.tvUnreadCount = tvUnreadCount;
    this.vOnlineStatus = vOnlineStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not applied as LayoutParams; the
    // three-argument form with a parent and false keeps them and still leaves attaching to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps inflate returning this layout's root rather than parent; attaching, when asked
    // for, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The flPremiumBadge id is also used by other layouts; because the search stays beneath this
      // rootView, a badge from another tree is never picked up.
      id = R.id.flPremiumBadge;
      FrameLayout flPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (flPremiumBadge == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tvLastMessage;
      TextView tvLastMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLastMessage == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvUnreadCount;
      TextView tvUnreadCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUnreadCount == null) {
        break missingId;
      }

      id = R.id.vOnlineStatus;
      View vOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (vOnlineStatus == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, the type that getRoot declares.
      return new ItemChatBinding((LinearLayout) rootView, flPremiumBadge, ivAvatar, tvLastMessage,
          tvName, tvTime, tvUnreadCount, vOnlineStatus);
    }
    // id still holds the lookup that left the block: for example R.id.tvTime when the four views
    // checked before it were found and it was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
