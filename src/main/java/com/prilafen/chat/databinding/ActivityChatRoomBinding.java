/*
 * Gives typed access to seventeen child views of R.layout.activity_chat_room, among them a
 * RecyclerView, a SwipeRefreshLayout, an EditText and a CircleImageView, under a CoordinatorLayout
 * root. Control always runs from inflate to bind to the private constructor. Either every field is
 * filled or bind throws, so no public field is ever null. Callers keep the instance and use its
 * public final fields directly, with getRoot supplying the view to display.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityChatRoomBinding implements ViewBinding {
  /**
   * This is the same object bind received, kept with its CoordinatorLayout type so that getRoot
   * can return it without a cast by the caller.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView btnAddAttachment;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClosePreview;

  @NonNull
  public final LinearLayout btnMenuCamera;

  @NonNull
  public final LinearLayout btnMenuGallery;

  @NonNull
  public final LinearLayout btnMenuLocation;

  @NonNull
  public final ImageView btnSend;

  @NonNull
  public final EditText etMessage;

  @NonNull
  public final FrameLayout flImagePreviewContainer;

  @NonNull
  public final FrameLayout flPremiumBadge;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final LinearLayout layoutAttachmentMenu;

  @NonNull
  public final RecyclerView rvMessages;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvOnlineStatus;

  /**
   * The constructor is private, so an instance can only come from bind, which calls it once every
   * argument has been found. Arguments are positional, and neighbours often share a type:
   * btnAddAttachment, btnBack and btnClosePreview are all ImageViews. Any change here must keep
   * the same order as the call in bind, because a swap between same-typed parameters still
   * compiles.
   */
  private ActivityChatRoomBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView btnAddAttachment, @NonNull ImageView btnBack,
      @NonNull ImageView btnClosePreview, @NonNull LinearLayout btnMenuCamera,
      @NonNull LinearLayout btnMenuGallery, @NonNull LinearLayout btnMenuLocation,
      @NonNull ImageView btnSend, @NonNull EditText etMessage,
      @NonNull FrameLayout flImagePreviewContainer, @NonNull FrameLayout flPremiumBadge,
      @NonNull CircleImageView ivAvatar, @NonNull ImageView ivPreview,
      @NonNull LinearLayout layoutAttachmentMenu, @NonNull RecyclerView rvMessages,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvName,
      @NonNull TextView tvOnlineStatus) {
    this.rootView = rootView;
    this.btnAddAttachment = btnAddAttachment;
    this.btnBack = btnBack;
    this.btnClosePreview = btnClosePreview;
    this.btnMenuCamera = btnMenuCamera;
    this.btnMenuGallery = btnMenuGallery;
    this.btnMenuLocation = btnMenuLocation;
    this.btnSend = btnSend;
    this.etMessage = etMessage;
    this.flImagePreviewContainer = flImagePreviewContainer;
    this.flPremiumBadge = flPremiumBadge;
    this.ivAvatar = ivAvatar;
    this.ivPreview = ivPreview;
    this.layoutAttachmentMenu = layoutAttachmentMenu;
    this.rvMessages = rvMessages;
    this.swipeRefresh = swipeRefresh;
    this.tvName = tvName;
    this.tvOnlineStatus = tvOnlineStatus;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatRoomBinding inflate(@NonNull LayoutInflater inflater) {
    // This equals the three-argument form with no parent and no attaching. The root therefore gets
    // no parent layout params and stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A parent, if given, only supplies layout params,
    // and adding it happens once below. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_chat_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatRoomBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    // Every failed check jumps out of this labeled block to the shared error path after it. The
    // return inside the block is the only successful exit.
    missingId: {
      // The id is set before each lookup, never after. This guarantees that a break always leaves
      // the id of the view that was just missed.
      id = R.id.btnAddAttachment;
      ImageView btnAddAttachment = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAttachment == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClosePreview;
      ImageView btnClosePreview = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePreview == null) {
        break missingId;
      }

      id = R.id.btnMenuCamera;
      LinearLayout btnMenuCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuCamera == null) {
        break missingId;
      }

      id = R.id.btnMenuGallery;
      LinearLayout btnMenuGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuGallery == null) {
        break missingId;
      }

      id = R.id.btnMenuLocation;
      LinearLayout btnMenuLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuLocation == null) {
        break missingId;
      }

      id = R.id.btnSend;
      ImageView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.etMessage;
      EditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.flImagePreviewContainer;
      FrameLayout flImagePreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (flImagePreviewContainer == null) {
        break missingId;
      }

      id = R.id.flPremiumBadge;
      FrameLayout flPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (flPremiumBadge == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      // The generic result of findChildViewById is cast to CircleImageView at this assignment. A
      // view of another type under this id throws ClassCastException, not the missing-view error.
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.layoutAttachmentMenu;
      LinearLayout layoutAttachmentMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachmentMenu == null) {
        break missingId;
      }

      id = R.id.rvMessages;
      RecyclerView rvMessages = ViewBindings.findChildViewById(rootView, id);
      if (rvMessages == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvOnlineStatus;
      TextView tvOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineStatus == null) {
        break missingId;
      }

      // This line runs only when all seventeen lookups returned non-null. The root itself is cast
      // only now, so a missing child is reported before a wrong root type would be.
      return new ActivityChatRoomBinding((CoordinatorLayout) rootView, btnAddAttachment, btnBack,
          btnClosePreview, btnMenuCamera, btnMenuGallery, btnMenuLocation, btnSend, etMessage,
          flImagePreviewContainer, flPremiumBadge, ivAvatar, ivPreview, layoutAttachmentMenu,
          rvMessages, swipeRefresh, tvName, tvOnlineStatus);
    }
    // For example, if the first six lookups succeed and btnSend is absent, the break leaves id at
    // R.id.btnSend, and the ten lookups after it never run. The exception thrown names btnSend
    // even if later views are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
