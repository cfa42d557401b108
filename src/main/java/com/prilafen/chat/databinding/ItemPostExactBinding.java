/*
 * Binds one item_post_exact layout, keeping a LinearLayout root and eleven children as final
 * public fields. A tree comes either from inflate, which creates it from the layout resource and
 * may add it to a parent, or from the caller directly. bind then finds every child by id in a
 * fixed order and returns a new binding only when none is missing. The first absent id ends the
 * lookups and is reported in a NullPointerException, so a returned binding never carries a null
 * field.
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

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Instances cannot be built except through bind.
 */
public final class ItemPostExactBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * btnComment and btnLike are typed LinearLayout, so the layout elements with these ids must be
     * LinearLayouts or the typed assignment in bind fails with ClassCastException.
     */
    @NonNull
    public final LinearLayout btnComment;

    @NonNull
    public final LinearLayout btnLike;

    @NonNull
    public final FrameLayout flPremiumBadge;

    /**
     * Declared as CircleImageView, so the layout element with this id must be of that class.
     */
    @NonNull
    public final CircleImageView ivAuthorAvatar;

    @NonNull
    public final ImageView ivLike;

    @NonNull
    public final ImageView ivPostImage;

    @NonNull
    public final TextView tvAuthorName;

    @NonNull
    public final TextView tvCommentCount;

    @NonNull
    public final TextView tvLikeCount;

    @NonNull
    public final TextView tvPostContent;

    @NonNull
    public final TextView tvPostTime;

    /**
     * Assigns the references bind found, with no checking here.
     */
    private ItemPostExactBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnComment,
            @NonNull LinearLayout btnLike, @NonNull FrameLayout flPremiumBadge,
            @NonNull CircleImageView ivAuthorAvatar, @NonNull ImageView ivLike,
            @NonNull ImageView ivPostImage, @NonNull TextView tvAuthorName,
            @NonNull TextView tvCommentCount, @NonNull TextView tvLikeCount,
            @NonNull TextView tvPostContent, @NonNull TextView tvPostTime) {
        this.rootView = rootView;
        this.btnComment = btnComment;
        this.btnLike = btnLike;
        this.flPremiumBadge = flPremiumBadge;
        this.ivAuthorAvatar = ivAuthorAvatar;
        this.ivLike = ivLike;
        this.ivPostImage = ivPostImage;
        this.tvAuthorName = tvAuthorName;
        this.tvCommentCount = tvCommentCount;
        this.tvLikeCount = tvLikeCount;
        this.tvPostContent = tvPostContent;
        this.tvPostTime = tvPostTime;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Produces a tree with no parent, so the root gets no LayoutParams from a container and is not
     * attached.
     */
    @NonNull
    public static ItemPostExactBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPostExactBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false; the parent, when given, only shapes the root's LayoutParams.
        View root = inflater.inflate(R.layout.item_post_exact, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it before
        // bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Eleven lookups, from btnComment to tvPostTime, each stopping the method at the first null.
     */
    @NonNull
    public static ItemPostExactBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be named in the error.
        int id;
        // Example: when tvCommentCount is absent, the seven lookups before it succeed, id holds
        // R.id.tvCommentCount at the break, those seven views are discarded, and tvLikeCount
        // onward are never searched.
        missingId: {
            id = R.id.btnComment;
            LinearLayout btnComment = ViewBindings.findChildViewById(rootView, id);
            if (btnComment == null) {
                break missingId;
            }

            id = R.id.btnLike;
            LinearLayout btnLike = ViewBindings.findChildViewById(rootView, id);
            if (btnLike == null) {
                break missingId;
            }

            id = R.id.flPremiumBadge;
            FrameLayout flPremiumBadge = ViewBindings.findChildViewById(rootView, id);
            if (flPremiumBadge == null) {
                break missingId;
            }

            id = R.id.ivAuthorAvatar;
            CircleImageView ivAuthorAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAuthorAvatar == null) {
                break missingId;
            }

            id = R.id.ivLike;
            ImageView ivLike = ViewBindings.findChildViewById(rootView, id);
            if (ivLike == null) {
                break missingId;
            }

            id = R.id.ivPostImage;
            ImageView ivPostImage = ViewBindings.findChildViewById(rootView, id);
            if (ivPostImage == null) {
                break missingId;
            }

            id = R.id.tvAuthorName;
            TextView tvAuthorName = ViewBindings.findChildViewById(rootView, id);
            if (tvAuthorName == null) {
                break missingId;
            }

            id = R.id.tvCommentCount;
            TextView tvCommentCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCommentCount == null) {
                break missingId;
            }

            id = R.id.tvLikeCount;
            TextView tvLikeCount = ViewBindings.findChildViewById(rootView, id);
            if (tvLikeCount == null) {
                break missingId;
            }

            id = R.id.tvPostContent;
            TextView tvPostContent = ViewBindings.findChildViewById(rootView, id);
            if (tvPostContent == null) {
                break missingId;
            }

            id = R.id.tvPostTime;
            TextView tvPostTime = ViewBindings.findChildViewById(rootView, id);
            if (tvPostTime == null) {
                break missingId;
            }

            // Only reached with all eleven children found; the root must be a LinearLayout for the
            // cast to succeed.
            return new ItemPostExactBinding((LinearLayout) rootView, btnComment, btnLike,
                    flPremiumBadge, ivAuthorAvatar, ivLike, ivPostImage, tvAuthorName,
                    tvCommentCount, tvLikeCount, tvPostContent, tvPostTime);
        }
        // The full resource name of the id at the break goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
