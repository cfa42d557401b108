/*
 * Binds one item_onboarding_slide layout: a ConstraintLayout root and three children held as final
 * fields. inflate creates the tree and may attach it, then bind finds the children by id and
 * either builds the binding or throws naming the first missing id.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilafen.chat.R;

/**
 * Only bind constructs instances, so each child field is non-null.
 */
public final class ItemOnboardingSlideBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivIllustration;

    @NonNull
    public final TextView tvBody;

    @NonNull
    public final TextView tvHeadline;

    private ItemOnboardingSlideBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView ivIllustration, @NonNull TextView tvBody,
            @NonNull TextView tvHeadline) {
        this.rootView = rootView;
        this.ivIllustration = ivIllustration;
        this.tvBody = tvBody;
        this.tvHeadline = tvHeadline;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemOnboardingSlideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemOnboardingSlideBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflation from attaching; the parent, if any, only decides the
        // root's LayoutParams.
        View root = inflater.inflate(R.layout.item_onboarding_slide, parent, false);
        // A null parent with attachToParent true fails here, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemOnboardingSlideBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be named in the error.
        int id;
        // With three lookups, a missing tvBody breaks out with id at R.id.tvBody after
        // ivIllustration was found, and tvHeadline is never searched.
        missingId: {
            id = R.id.ivIllustration;
            ImageView ivIllustration = ViewBindings.findChildViewById(rootView, id);
            if (ivIllustration == null) {
                break missingId;
            }

            id = R.id.tvBody;
            TextView tvBody = ViewBindings.findChildViewById(rootView, id);
            if (tvBody == null) {
                break missingId;
            }

            id = R.id.tvHeadline;
            TextView tvHeadline = ViewBindings.findChildViewById(rootView, id);
            if (tvHeadline == null) {
                break missingId;
            }

            // The cast succeeds only when the tree's root is a ConstraintLayout; otherwise
            // ClassCastException is thrown.
            return new ItemOnboardingSlideBinding((ConstraintLayout) rootView, ivIllustration,
                    tvBody, tvHeadline);
        }
        // The message uses the full resource name of the id held at the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
