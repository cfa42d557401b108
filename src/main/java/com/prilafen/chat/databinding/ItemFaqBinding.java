/*
 * Gives typed access to the five child views of the item_faq layout, under a LinearLayout root.
 * inflate creates the layout and passes its root to bind. bind checks each id in order and throws
 * NullPointerException naming the first one missing. The binding stores views only, so any
 * interplay between the header, content and expand icon is left to the caller.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

public final class ItemFaqBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivExpand;

  /**
   * llContent and llHeader are separate lookups with no link between them here; showing or hiding
   * the content is not done by this class.
   */
  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final TextView tvAnswer;

  @NonNull
  public final TextView tvQuestion;

  private ItemFaqBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivExpand,
      @NonNull LinearLayout llContent, @NonNull LinearLayout llHeader, @NonNull TextView tvAnswer,
      @NonNull TextView tvQuestion) {
    this.rootView = rootView;
    this.ivExpand = ivExpand;
    this.llContent = llContent;
    this.llHeader = llHeader;
    this.tvAnswer = tvAnswer;
    this.tvQuestion = tvQuestion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFaqBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false makes inflate return this layout's root rather than parent, so bind searches the right
    // tree; parent only supplies the LayoutParams type.
    View root = inflater.inflate(R.layout.item_faq, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFaqBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // With several ids missing, the one checked first decides the message: ivExpand is reported
      // ahead of tvQuestion.
      id = R.id.ivExpand;
      ImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.llContent;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.llHeader;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.tvAnswer;
      TextView tvAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvAnswer == null) {
        break missingId;
      }

      id = R.id.tvQuestion;
      TextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      // The cast requires the root element to be a LinearLayout, the type getRoot returns.
      return new ItemFaqBinding((LinearLayout) rootView, ivExpand, llContent, llHeader, tvAnswer,
          tvQuestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id still holds the failed lookup, so the message names exactly one missing view even when
    // more are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
