/*
 * Holds typed references to the views of the home layout so a caller reaches each widget through a
 * field instead of searching by id. Either inflate overload builds the view tree from
 * R.layout.fragment_home and passes its root to bind. bind looks up every required child id in a
 * fixed order, then either constructs the holder or throws, naming the first id it could not find.
 * All fields are final and set once by the private constructor, so a holder only ever describes
 * one tree, and binding another root yields a separate holder. getRoot returns the top view for
 * the caller to install.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

/**
 * Instances come only from bind, directly or through inflate, since the constructor is private;
 * every field then points into the same inflated tree.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which the ViewBinding interface requires; its
   * concrete type is fixed by the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainerView;

  @NonNull
  public final FrameLayout appBar;

  @NonNull
  public final ImageButton btnNotifications;

  @NonNull
  public final FrameLayout cardPremium;

  @NonNull
  public final FrameLayout cardPremiumStatus;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivClearSearch;

  @NonNull
  public final LinearLayout layoutOnlineUsers;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final RecyclerView rvPosts;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final HorizontalScrollView scrollOnlineUsers;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvEndReached;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvOnlineEmpty;

  @NonNull
  public final TextView tvPostsEmpty;

  @NonNull
  public final TextView tvPremiumExpiryHome;

  @NonNull
  public final TextView tvSearchEmpty;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainerView, @NonNull FrameLayout appBar,
      @NonNull ImageButton btnNotifications, @NonNull FrameLayout cardPremium,
      @NonNull FrameLayout cardPremiumStatus, @NonNull EditText etSearch,
      @NonNull ImageView ivClearSearch, @NonNull LinearLayout layoutOnlineUsers,
      @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView rvPosts,
      @NonNull RecyclerView rvSearchResults, @NonNull HorizontalScrollView scrollOnlineUsers,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvEndReached,
      @NonNull TextView tvGreeting, @NonNull TextView tvOnlineEmpty, @NonNull TextView tvPostsEmpty,
      @NonNull TextView tvPremiumExpiryHome, @NonNull TextView tvSearchEmpty) {
    this.rootView = rootView;
    this.adContainerView = adContainerView;
    this.appBar = appBar;
    this.btnNotifications = btnNotifications;
    this.cardPremium = cardPremium;
    this.cardPremiumStatus = cardPremiumStatus;
    this.etSearch = etSearch;
    this.ivClearSearch = ivClearSearch;
    this.layoutOnlineUsers = layoutOnlineUsers;
    this.nestedScrollView = nestedScrollView;
    this.rvPosts = rvPosts;
    this.rvSearchResults = rvSearchResults;
    this.scrollOnlineUsers = scrollOnlineUsers;
    this.swipeRefresh = swipeRefresh;
    this.tvEndReached = tvEndReached;
    this.tvGreeting = tvGreeting;
    this.tvOnlineEmpty = tvOnlineEmpty;
    this.tvPostsEmpty = tvPostsEmpty;
    this.tvPremiumExpiryHome = tvPremiumExpiryHome;
    this.tvSearchEmpty = tvSearchEmpty;
  }

  /**
   * Returns the same ConstraintLayout that was passed to bind, narrowed from the interface's View
   * return type so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container; the caller must place the returned root in a hierarchy itself.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is used only to build layout params for the root during inflation, and
   * attaching is done separately below. If attachToParent is true, parent must not be null, since
   * addView is then called on it.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater never attaches; attaching by hand afterwards keeps the
    // return value the layout's own root rather than the parent, which bind needs in order to find
    // its children.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if it throws, root stays added to parent.
    return bind(root);
  }

  /**
   * Fails fast on the first absent id: if adContainerView and rvPosts were both missing, the
   * exception names adContainerView because it is checked first.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id kept in "id" for the error message.
    int id;
    missingId: {
      id = R.id.adContainerView;
      FrameLayout adContainerView = ViewBindings.findChildViewById(rootView, id);
      if (adContainerView == null) {
        break missingId;
      }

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

      id = R.id.cardPremium;
      FrameLayout cardPremium = ViewBindings.findChildViewById(rootView, id);
      if (cardPremium == null) {
        break missingId;
      }

      id = R.id.cardPremiumStatus;
      FrameLayout cardPremiumStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardPremiumStatus == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ivClearSearch;
      ImageView ivClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivClearSearch == null) {
        break missingId;
      }

      id = R.id.layoutOnlineUsers;
      LinearLayout layoutOnlineUsers = ViewBindings.findChildViewById(rootView, id);
      if (layoutOnlineUsers == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.rvPosts;
      RecyclerView rvPosts = ViewBindings.findChildViewById(rootView, id);
      if (rvPosts == null) {
        break missingId;
      }

      id = R.id.rvSearchResults;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = R.id.scrollOnlineUsers;
      HorizontalScrollView scrollOnlineUsers = ViewBindings.findChildViewById(rootView, id);
      if (scrollOnlineUsers == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvEndReached;
      TextView tvEndReached = ViewBindings.findChildViewById(rootView, id);
      if (tvEndReached == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvOnlineEmpty;
      TextView tvOnlineEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineEmpty == null) {
        break missingId;
      }

      id = R.id.tvPostsEmpty;
      TextView tvPostsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPostsEmpty == null) {
        break missingId;
      }

      id = R.id.tvPremiumExpiryHome;
      TextView tvPremiumExpiryHome = ViewBindings.findChildViewById(rootView, id);
      if (tvPremiumExpiryHome == null) {
        break missingId;
      }

      id = R.id.tvSearchEmpty;
      TextView tvSearchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchEmpty == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded. The cast requires the root view to be a
      // ConstraintLayout; any other root type throws ClassCastException here, after the children
      // were already found.
      return new FragmentHomeBinding((ConstraintLayout) rootView, adContainerView, appBar,
          btnNotifications, cardPremium, cardPremiumStatus, etSearch, ivClearSearch,
          layoutOnlineUsers, nestedScrollView, rvPosts, rvSearchResults, scrollOnlineUsers,
          swipeRefresh, tvEndReached, tvGreeting, tvOnlineEmpty, tvPostsEmpty, tvPremiumExpiryHome,
          tvSearchEmpty);
    }
    // Only reached through a break, so id holds the one that failed; getResourceName turns the
    // integer into its readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
