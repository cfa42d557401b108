/*
 * Binds R.layout.activity_complete_profile to thirteen typed child views under a ConstraintLayout
 * root, including five EditTexts, a Spinner, a ProgressBar, an AppCompatButton and a
 * CircleImageView. inflate builds the tree and hands the root to bind. bind checks each id in
 * alphabetical order of field name and then calls the private constructor. A missing view stops
 * the process with a NullPointerException that names its resource, so callers never see a partly
 * filled instance.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityCompleteProfileBinding implements ViewBinding {
  /**
   * This root is the object bind was given, stored as a ConstraintLayout so getRoot needs no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout appBar;

  @NonNull
  public final ImageButton btnEditAvatar;

  /**
   * Because the field type is AppCompatButton, the view under this id in the layout must be an
   * AppCompatButton or a subclass of it.
   */
  @NonNull
  public final AppCompatButton btnSaveProfile;

  @NonNull
  public final EditText etBio;

  @NonNull
  public final EditText etBirthDate;

  @NonNull
  public final EditText etCity;

  @NonNull
  public final EditText etInterests;

  @NonNull
  public final EditText etName;

  @NonNull
  public final FrameLayout flPremiumBadge;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ProgressBar pbProfileLoading;

  @NonNull
  public final Spinner spGender;

  @NonNull
  public final TextView tvBioCounter;

  /**
   * Only bind calls this, and only with non-null values. Parameter order follows the alphabetical
   * field order, and five EditTexts sit side by side. Reordering either this list or the call in
   * bind without the other silently swaps fields.
   */
  private ActivityCompleteProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout appBar, @NonNull ImageButton btnEditAvatar,
      @NonNull AppCompatButton btnSaveProfile, @NonNull EditText etBio,
      @NonNull EditText etBirthDate, @NonNull EditText etCity, @NonNull EditText etInterests,
      @NonNull EditText etName, @NonNull FrameLayout flPremiumBadge,
      @NonNull CircleImageView ivAvatar, @NonNull ProgressBar pbProfileLoading,
      @NonNull Spinner spGender, @NonNull TextView tvBioCounter) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnEditAvatar = btnEditAvatar;
    this.btnSaveProfile = btnSaveProfile;
    this.etBio = etBio;
    this.etBirthDate = etBirthDate;
    this.etCity = etCity;
    this.etInterests = etInterests;
    this.etName = etName;
    this.flPremiumBadge = flPremiumBadge;
    this.ivAvatar = ivAvatar;
    this.pbProfileLoading = pbProfileLoading;
    this.spGender = spGender;
    this.tvBioCounter = tvBioCounter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCompleteProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and attaching off, the returned root has no parent layout params and is not
    // yet part of any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCompleteProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is non-null, it is used only to build layout params, while attaching is left to
    // the branch below. This means setting attachToParent to true also requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_complete_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCompleteProfileBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    // Each break leaves this block with the id that has just failed. Falling through to the return
    // means all thirteen views were found.
    missingId: {
      id = R.id.appBar;
      FrameLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btnEditAvatar;
      ImageButton btnEditAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnEditAvatar == null) {
        break missingId;
      }

      id = R.id.btnSaveProfile;
      AppCompatButton btnSaveProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveProfile == null) {
        break missingId;
      }

      id = R.id.etBio;
      EditText etBio = ViewBindings.findChildViewById(rootView, id);
      if (etBio == null) {
        break missingId;
      }

      id = R.id.etBirthDate;
      EditText etBirthDate = ViewBindings.findChildViewById(rootView, id);
      if (etBirthDate == null) {
        break missingId;
      }

      id = R.id.etCity;
      EditText etCity = ViewBindings.findChildViewById(rootView, id);
      if (etCity == null) {
        break missingId;
      }

      id = R.id.etInterests;
      EditText etInterests = ViewBindings.findChildViewById(rootView, id);
      if (etInterests == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      // R.id.flPremiumBadge and R.id.ivAvatar are also looked up by the chat-room binding. Each
      // lookup searches only the rootView passed in, so the two layouts do not interfere.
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

      id = R.id.pbProfileLoading;
      ProgressBar pbProfileLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbProfileLoading == null) {
        break missingId;
      }

      id = R.id.spGender;
      Spinner spGender = ViewBindings.findChildViewById(rootView, id);
      if (spGender == null) {
        break missingId;
      }

      id = R.id.tvBioCounter;
      TextView tvBioCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvBioCounter == null) {
        break missingId;
      }

      // This line runs only after all thirteen lookups succeed. A root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new ActivityCompleteProfileBinding((ConstraintLayout) rootView, appBar, btnEditAvatar,
          btnSaveProfile, etBio, etBirthDate, etCity, etInterests, etName, flPremiumBadge,
          ivAvatar, pbProfileLoading, spGender, tvBioCounter);
    }
    // For example, if appBar through etName are all found but flPremiumBadge is missing, id holds
    // R.id.flPremiumBadge and the last four lookups are skipped. The message reports the name of
    // that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
