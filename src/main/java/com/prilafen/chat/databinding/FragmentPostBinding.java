/*
 * Collects the views of R.layout.fragment_post into final fields so callers reach each one without
 * id lookups. The inflate overloads create the tree, attaching it to a parent by hand when asked,
 * and pass its root to bind. bind checks fifteen required ids one after another and either builds
 * the holder or throws, naming the first absent one. The root must be a ConstraintLayout, and the
 * avatar field is typed as CircleImageView from the de.hdodenhof library, so the view under that
 * id must be of that class for the assignment to succeed.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * No public constructor: every instance comes from bind, which has confirmed each field is
 * non-null.
 */
public final class FragmentPostBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnAttachImage;

  @NonNull
  public final AppCompatImageView btnClosePost;

  @NonNull
  public final FrameLayout btnCreatePost;

  @NonNull
  public final EditText etPostContent;

  @NonNull
  public final FrameLayout flPremiumBadge;

  /**
   * Typed as plain View, so only View methods are available; the lookup accepts any view carrying
   * this id.
   */
  @NonNull
  public final View headerDivider;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final LinearLayout photoUploadPlaceholder;

  @NonNull
  public final LinearLayout postAuthorRow;

  @NonNull
  public final NestedScrollView postContentScroll;

  @NonNull
  public final LinearLayout postFooter;

  @NonNull
  public final LinearLayout postHeader;

  @NonNull
  public final LinearLayout privacyPill;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPostHeaderTitle;

  private FragmentPostBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnAttachImage, @NonNull AppCompatImageView btnClosePost,
      @NonNull FrameLayout btnCreatePost, @NonNull EditText etPostContent,
      @NonNull FrameLayout flPremiumBadge, @NonNull View headerDivider,
      @NonNull CircleImageView ivAvatar, @NonNull LinearLayout photoUploadPlaceholder,
      @NonNull LinearLayout postAuthorRow, @NonNull NestedScrollView postContentScroll,
      @NonNull LinearLayout postFooter, @NonNull LinearLayout postHeader,
      @NonNull LinearLayout privacyPill, @NonNull TextView tvName,
      @NonNull TextView tvPostHeaderTitle) {
    this.rootView = rootView;
    this.btnAttachImage = btnAttachImage;
    this.btnClosePost = btnClosePost;
    this.btnCreatePost = btnCreatePost;
    this.etPostContent = etPostContent;
    this.flPremiumBadge = flPremiumBadge;
    this.headerDivider = headerDivider;
    this.ivAvatar = ivAvatar;
    this.photoUploadPlaceholder = photoUploadPlaceholder;
    this.postAuthorRow = postAuthorRow;
    this.postContentScroll = postContentScroll;
    this.postFooter = postFooter;
    this.postHeader = postHeader;
    this.privacyPill = privacyPill;
    this.tvName = tvName;
    this.tvPostHeaderTitle = tvPostHeaderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPostBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the result's root has no parent and no container-derived layout params
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root instead of parent, which bind
    // requires. Here parent only supplies layout params, and a null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.fragment_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing, the exception is thrown while root is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentPostBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id kept in "id" for the error message.
    int id;
    // Each lookup is typed by its local variable, so a view with the right id but an incompatible
    // class fails with ClassCastException at that assignment instead of taking the break.
    missingId: {
      id = R.id.btnAttachImage;
      AppCompatImageView btnAttachImage = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachImage == null) {
        break missingId;
      }

      id = R.id.btnClosePost;
      AppCompatImageView btnClosePost = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePost == null) {
        break missingId;
      }

      id = R.id.btnCreatePost;
      FrameLayout btnCreatePost = ViewBindings.findChildViewById(rootView, id);
      if (btnCreatePost == null) {
        break missingId;
      }

      id = R.id.etPostContent;
      EditText etPostContent = ViewBindings.findChildViewById(rootView, id);
      if (etPostContent == null) {
        break missingId;
      }

      id = R.id.flPremiumBadge;
      FrameLayout flPremiumBadge = ViewBindings.findChildViewById(rootView, id);
      if (flPremiumBadge == null) {
        break missingId;
      }

      id = R.id.headerDivider;
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.photoUploadPlaceholder;
      LinearLayout photoUploadPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (photoUploadPlaceholder == null) {
        break missingId;
      }

      id = R.id.postAuthorRow;
      LinearLayout postAuthorRow = ViewBindings.findChildViewById(rootView, id);
      if (postAuthorRow == null) {
        break missingId;
      }

      id = R.id.postContentScroll;
      NestedScrollView postContentScroll = ViewBindings.findChildViewById(rootView, id);
      if (postContentScroll == null) {
        break missingId;
      }

      id = R.id.postFooter;
      LinearLayout postFooter = ViewBindings.findChildViewById(rootView, id);
      if (postFooter == null) {
        break missingId;
      }

      id = R.id.postHeader;
      LinearLayout postHeader = ViewBindings.findChildViewById(rootView, id);
      if (postHeader == null) {
        break missingId;
      }

      id = R.id.privacyPill;
      LinearLayout privacyPill = ViewBindings.findChildViewById(rootView, id);
      if (privacyPill == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPostHeaderTitle;
      TextView tvPostHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPostHeaderTitle == null) {
        break missingId;
      }

      // All fifteen were found; the root cast comes last, so an unexpected root type is reported
      // only after every child lookup has passed.
      return new FragmentPostBinding((ConstraintLayout) rootView, btnAttachImage, btnClosePost,
          btnCreatePost, etPostContent, flPremiumBadge, headerDivider, ivAvatar,
          photoUploadPlaceholder, postAuthorRow, postContentScroll, postFooter, postHeader,
          privacyPill, tvName, tvPostHeaderTitle);
    }
    // Only a break reaches here, leaving id as the first missing view's id; the resource name in
    // the message identifies it without the reader decoding the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
