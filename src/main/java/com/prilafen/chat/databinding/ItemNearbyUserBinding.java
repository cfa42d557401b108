/*
 * Binds one item_nearby_user layout: its FrameLayout root and eleven child views are found by id
 * and held as final fields. inflate creates the tree from the layout resource, may add it to a
 * parent, and hands it to bind; bind may also be called directly on an existing tree. bind checks
 * the children one after another and either returns a complete instance or throws naming the first
 * id it could not find.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * There is no public constructor, so every instance has passed the null checks in bind.
 */
public final class ItemNearbyUserBinding implements ViewBinding {
    /**
     * Typed FrameLayout because bind casts the root to that type before constructing.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout btnChat;

    @NonNull
    public final FrameLayout btnFollow;

    @NonNull
    public final FrameLayout flPremiumBadge;

    /**
     * Declared as CircleImageView, so the layout element with this id must be of that class or the
     * assignment in bind fails with ClassCastException.
     */
    @NonNull
    public final CircleImageView ivAvatar;

    @NonNull
    public final ImageView ivPremiumName;

    @NonNull
    public final TextView tvBio;

    @NonNull
    public final TextView tvDistance;

    @NonNull
    public final TextView tvFollow;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvUsername;

    /**
     * Held as a plain View, so any view class declared with this id in the layout satisfies the
     * lookup.
     */
    @NonNull
    public final View vOnlineStatus;

    /**
     * Plain assignment of the views bind found; no field can be null afterward.
     */
    private ItemNearbyUserBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout btnChat,
            @NonNull FrameLayout btnFollow, @NonNull FrameLayout flPremiumBadge,
            @NonNull CircleImageView ivAvatar, @NonNull ImageView ivPremiumName,
            @NonNull TextView tvBio, @NonNull TextView tvDistance, @NonNull TextView tvFollow,
            @NonNull TextView tvName, @NonNull TextView tvUsername, @NonNull View vOnlineStatus) {
        this.rootView = rootView;
        this.btnChat = btnChat;
        this.btnFollow = btnFollow;
        this.flPremiumBadge = flPremiumBadge;
        this.ivAvatar = ivAvatar;
        this.ivPremiumName = ivPremiumName;
        this.tvBio = tvBio;
        this.tvDistance = tvDistance;
        this.tvFollow = tvFollow;
        this.tvName = tvName;
        this.tvUsername = tvUsername;
        this.vOnlineStatus = vOnlineStatus;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemNearbyUserBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as passing a null parent and false: the returned root is unattached and has no
        // LayoutParams from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemNearbyUserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching; the parent, when given, only shapes the
        // root's LayoutParams.
        View root = inflater.inflate(R.layout.item_nearby_user, parent, false);
        // Needs a non-null parent in this branch because addView is invoked on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Eleven lookups run in a fixed order, and the first null aborts the rest.
     */
    @NonNull
    public static ItemNearbyUserBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be named in the error.
        int id;
        // Example: if tvDistance is the absent one, btnChat through tvBio have been found, id
        // holds R.id.tvDistance at the break, and that is the name reported while the found views
        // are discarded.
        missingId: {
            id = R.id.btnChat;
            FrameLayout btnChat = ViewBindings.findChildViewById(rootView, id);
            if (btnChat == null) {
                break missingId;
            }

            id = R.id.btnFollow;
            FrameLayout btnFollow = ViewBindings.findChildViewById(rootView, id);
            if (btnFollow == null) {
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

            id = R.id.ivPremiumName;
            ImageView ivPremiumName = ViewBindings.findChildViewById(rootView, id);
            if (ivPremiumName == null) {
                break missingId;
            }

            id = R.id.tvBio;
            TextView tvBio = ViewBindings.findChildViewById(rootView, id);
            if (tvBio == null) {
                break missingId;
            }

            id = R.id.tvDistance;
            TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
            if (tvDistance == null) {
                break missingId;
            }

            id = R.id.tvFollow;
            TextView tvFollow = ViewBindings.findChildViewById(rootView, id);
            if (tvFollow == null) {
                break missingId;
            }

            id = R.id.tvName;
            TextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tvUsername;
            TextView tvUsername = ViewBindings.findChildViewById(rootView, id);
            if (tvUsername == null) {
                break missingId;
            }

            id = R.id.vOnlineStatus;
            View vOnlineStatus = ViewBindings.findChildViewById(rootView, id);
            if (vOnlineStatus == null) {
                break missingId;
            }

            // Reached only when every lookup returned a view; a root that is not a FrameLayout
            // fails here with ClassCastException after all children were found.
            return new ItemNearbyUserBinding((FrameLayout) rootView, btnChat, btnFollow,
                    flPremiumBadge, ivAvatar, ivPremiumName, tvBio, tvDistance, tvFollow, tvName,
                    tvUsername, vOnlineStatus);
        }
        // Builds the message from the full resource name of the id held at the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
