/*
 * Holds typed references to the views of the fragment_profile layout so callers can reach them
 * without their own lookups. Either inflate overload inflates that layout and hands its root to
 * bind. bind finds each of the 23 required child views by id in a fixed order, and builds an
 * instance through the private constructor only when all are present. A missing view stops bind
 * with a NullPointerException that names its id. The references are final and set once, so an
 * instance stays tied to the one view tree it was bound to, whose root getRoot returns.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Kept as a CoordinatorLayout because bind casts the view it is given to that type; it is
   * private and reached only through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout btnAbout;

  @NonNull
  public final LinearLayout btnContactUs;

  @NonNull
  public final LinearLayout btnDeleteAccount;

  /**
   * Unlike most btn fields this is a FrameLayout, as is btnPremium; bind assigns the lookup result
   * to this type, so a different widget under this id fails there with ClassCastException, and the
   * field type must change with the layout.
   */
  @NonNull
  public final FrameLayout btnEditProfile;

  @NonNull
  public final LinearLayout btnFaq;

  @NonNull
  public final LinearLayout btnLegal;

  @NonNull
  public final LinearLayout btnLogout;

  @NonNull
  public final FrameLayout btnPremium;

  @NonNull
  public final LinearLayout btnPrivacySettings;

  @NonNull
  public final LinearLayout btnSettings;

  @NonNull
  public final LinearLayout btnTransactions;

  @NonNull
  public final LinearLayout cardKelolaPremium;

  @NonNull
  public final LinearLayout cardPremiumStatus;

  @NonNull
  public final FrameLayout flPremiumBadge;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ProgressBar pbProfileLoading;

  @NonNull
  public final TextView tvBio;

  @NonNull
  public final TextView tvFriendsCount;

  @NonNull
  public final TextView tvLikesCount;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPostsCount;

  @NonNull
  public final TextView tvPremiumExpiryProfile;

  @NonNull
  public final TextView tvUsername;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null; it only stores references and does no lookups of its own.
   */
  private FragmentProfileBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout btnAbout,
      @NonNull LinearLayout btnContactUs, @NonNull LinearLayout btnDeleteAccount,
      @NonNull FrameLayout btnEditProfile, @NonNull LinearLayout btnFaq,
      @NonNull LinearLayout btnLegal, @NonNull LinearLayout btnLogout,
      @NonNull FrameLayout btnPremium, @NonNull LinearLayout btnPrivacySettings,
      @NonNull LinearLayout btnSettings, @NonNull LinearLayout btnTransactions,
      @NonNull LinearLayout cardKelolaPremium, @NonNull LinearLayout cardPremiumStatus,
      @NonNull FrameLayout flPremiumBadge, @NonNull CircleImageView ivAvatar,
      @NonNull ProgressBar pbProfileLoading, @NonNull TextView tvBio,
      @NonNull TextView tvFriendsCount, @NonNull TextView tvLikesCount, @NonNull TextView tvName,
      @NonNull TextView tvPostsCount, @NonNull TextView tvPremiumExpiryProfile,
      @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnContactUs = btnContactUs;
    this.btnDeleteAccount = btnDeleteAccount;
    this.btnEditProfile = btnEditProfile;
    this.btnFaq = btnFaq;
    this.btnLegal = btnLegal;
    this.btnLogout = btnLogout;
    this.btnPremium = btnPremium;
    this.btnPrivacySettings = btnPrivacySettings;
    this.btnSettings = btnSettings;
    this.btnTransactions = btnTransactions;
    this.cardKelolaPremium = cardKelolaPremium;
    this.cardPremiumStatus = cardPremiumStatus;
    this.flPremiumBadge = flPremiumBadge;
    this.ivAvatar = ivAvatar;
    this.pbProfileLoading = pbProfileLoading;
    this.tvBio = tvBio;
    this.tvFriendsCount = tvFriendsCount;
    this.tvLikesCount = tvLikesCount;
    this.tvName = tvName;
    this.tvPostsCount = tvPostsCount;
    this.tvPremiumExpiryProfile = tvPremiumExpiryProfile;
    this.tvUsername = tvUsername;
  }

  /**
   * Returns the same view that was passed to bind, so after inflate this is the inflated layout's
   * root and never the parent.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout attributes on the root element are not turned into LayoutParams,
   * and the root is left unattached.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root; with true it would
    // return parent, and bind would then search and cast the wrong view. parent is still passed so
    // the root's layout attributes become LayoutParams of parent's type.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // Attaching is done by hand afterwards, so a true attachToParent needs a non-null parent,
    // since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a tree inflated elsewhere, as long as its root is a CoordinatorLayout holding
   * every id looked up below.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The ids are checked one after another, so when several views are absent the exception
      // names the earliest in this order: with both tvName and tvBio missing, id is left at
      // R.id.tvBio because tvBio is checked first.
      id = R.id.btnAbout;
      // findChildViewById looks only beneath rootView, so a view with this id on the root itself
      // or elsewhere in the window is not matched.
      LinearLayout btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btnContactUs;
      LinearLayout btnContactUs = ViewBindings.findChildViewById(rootView, id);
      if (btnContactUs == null) {
        break missingId;
      }

      id = R.id.btnDeleteAccount;
      LinearLayout btnDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAccount == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      FrameLayout btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnFaq;
      LinearLayout btnFaq = ViewBindings.findChildViewById(rootView, id);
      if (btnFaq == null) {
        break missingId;
      }

      id = R.id.btnLegal;
      LinearLayout btnLegal = ViewBindings.findChildViewById(rootView, id);
      if (btnLegal == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      LinearLayout btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnPremium;
      FrameLayout btnPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnPremium == null) {
        break missingId;
      }

      id = R.id.btnPrivacySettings;
      LinearLayout btnPrivacySettings = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacySettings == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      LinearLayout btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnTransactions;
      LinearLayout btnTransactions = ViewBindings.findChildViewById(rootView, id);
      if (btnTransactions == null) {
        break missingId;
      }

      id = R.id.cardKelolaPremium;
      LinearLayout cardKelolaPremium = ViewBindings.findChildViewById(rootView, id);
      if (cardKelolaPremium == null) {
        break missingId;
      }

      id = R.id.cardPremiumStatus;
      LinearLayout cardPremiumStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardPremiumStatus == null) {
        break missingId;
      }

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

      id = R.id.tvBio;
      TextView tvBio = ViewBindings.findChildViewById(rootView, id);
      if (tvBio == null) {
        break missingId;
      }

      id = R.id.tvFriendsCount;
      TextView tvFriendsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFriendsCount == null) {
        break missingId;
      }

      id = R.id.tvLikesCount;
      TextView tvLikesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikesCount == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPostsCount;
      TextView tvPostsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPostsCount == null) {
        break missingId;
      }

      id = R.id.tvPremiumExpiryProfile;
      TextView tvPremiumExpiryProfile = ViewBindings.findChildViewById(rootView, id);
      if (tvPremiumExpiryProfile == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // Reached only once every lookup has succeeded; the cast throws ClassCastException if the
      // root is not a CoordinatorLayout.
      return new FragmentProfileBinding((CoordinatorLayout) rootView, btnAbout, btnContactUs,
          btnDeleteAccount, btnEditProfile, btnFaq, btnLegal, btnLogout, btnPremium,
          btnPrivacySettings, btnSettings, btnTransactions, cardKelolaPremium, cardPremiumStatus,
          flPremiumBadge, ivAvatar, pbProfileLoading, tvBio, tvFriendsCount, tvLikesCount, tvName,
          tvPostsCount, tvPremiumExpiryProfile, tvUsername);
    }
    // id still holds the lookup that failed. getResourceName turns it into package:type/entry
    // form, for example "com.prilafen.chat:id/tvBio" when tvBio is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means that callers of inflate or bind never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
