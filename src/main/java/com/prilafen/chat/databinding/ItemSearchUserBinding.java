/*
 * Binds one item_search_user layout: a LinearLayout root and four children held as final fields.
 * inflate creates the tree and may add it to a parent before calling bind, which finds the
 * children by id and returns a binding or throws naming the first id it could not find.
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

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Constructed only by bind, so all four child fields are non-null.
 */
public final class ItemSearchUserBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Must be a CircleImageView in the layout, or the typed assignment in bind fails with
     * ClassCastException.
     */
    @NonNull
    public final CircleImageView ivAvatar;

    @NonNull
    public final ImageView ivPremiumBadge;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvUsername;

    private ItemSearchUserBinding(@NonNull LinearLayout rootView,
            @NonNull CircleImageView ivAvatar, @NonNull ImageView ivPremiumBadge,
            @NonNull TextView tvName, @NonNull TextView tvUsername) {
        this.rootView = rootView;
        this.ivAvatar = ivAvatar;
        this.ivPremiumBadge = ivPremiumBadge;
        this.tvName = tvName;
        this.tvUsername = tvUsername;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSearchUserBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as passing a null parent and false: the root comes back unattached and without
        // container LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSearchUserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here; the parent only shapes LayoutParams.
        View root = inflater.inflate(R.layout.item_search_user, parent, false);
        // Requires a non-null parent when true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSearchUserBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be named in the error.
        int id;
        // Four lookups in the order ivAvatar, ivPremiumBadge, tvName, tvUsername; if tvName is
        // missing, id holds R.id.tvName at the break and tvUsername is never looked up.
        missingId: {
            id = R.id.ivAvatar;
            CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.ivPremiumBadge;
            ImageView ivPremiumBadge = ViewBindings.findChildViewById(rootView, id);
            if (ivPremiumBadge == null) {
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

            // The root cast runs after all four children were found and needs a LinearLayout root.
            return new ItemSearchUserBinding((LinearLayout) rootView, ivAvatar, ivPremiumBadge,
                    tvName, tvUsername);
        }
        // Builds the message from the resource name of the id held at the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
