/*
 * Binds one item_notification layout, holding its LinearLayout root and six children as final
 * fields. inflate builds the tree and may add it to a parent before delegating to bind. bind looks
 * up each child by id and returns a binding only when all six exist, otherwise it throws with the
 * name of the first missing one.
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

public final class ItemNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout flIconBg;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final TextView tvBody;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final TextView tvTitle;

    /**
     * Typed as plain View, so any view class with this id satisfies the lookup.
     */
    @NonNull
    public final View vUnreadDot;

    /**
     * Called only from bind, after all six references were checked against null.
     */
    private ItemNotificationBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flIconBg,
            @NonNull ImageView ivIcon, @NonNull TextView tvBody, @NonNull TextView tvTime,
            @NonNull TextView tvTitle, @NonNull View vUnreadDot) {
        this.rootView = rootView;
        this.flIconBg = flIconBg;
        this.ivIcon = ivIcon;
        this.tvBody = tvBody;
        this.tvTime = tvTime;
        this.tvTitle = tvTitle;
        this.vUnreadDot = vUnreadDot;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The attach argument is always false; the parent only supplies LayoutParams, and
        // attaching is done separately by addView.
        View root = inflater.inflate(R.layout.item_notification, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemNotificationBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be named in the error.
        int id;
        // Lookups run in the order flIconBg, ivIcon, tvBody, tvTime, tvTitle, vUnreadDot; if
        // tvTime is missing, for instance, the break leaves id at R.id.tvTime and the three views
        // found earlier are discarded.
        missingId: {
            id = R.id.flIconBg;
            FrameLayout flIconBg = ViewBindings.findChildViewById(rootView, id);
            if (flIconBg == null) {
                break missingId;
            }

            id = R.id.ivIcon;
            ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.tvBody;
            TextView tvBody = ViewBindings.findChildViewById(rootView, id);
            if (tvBody == null) {
                break missingId;
            }

            id = R.id.tvTime;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.vUnreadDot;
            View vUnreadDot = ViewBindings.findChildViewById(rootView, id);
            if (vUnreadDot == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after every child was found, and a root of
            // another type fails here with ClassCastException.
            return new ItemNotificationBinding((LinearLayout) rootView, flIconBg, ivIcon, tvBody,
                    tvTime, tvTitle, vUnreadDot);
        }
        // The exception message carries the resource name resolved from the id at the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
