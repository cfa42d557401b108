/*
 * Wraps one inflated item_message layout in an object that holds typed references to its root
 * LinearLayout and thirteen child views, so callers reach them as fields instead of repeated
 * lookups. Control enters through inflate, which builds the view tree and may add it to a parent,
 * or through bind when a tree already exists; both end in bind. bind finds each child by id, stops
 * at the first one absent, and calls the private constructor only when all were found. Every field
 * is final and set once, so an instance never changes which views it points to.
 */
package com.prilafen.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
 * Instances come only from bind because the constructor is private, and each one refers to the
 * views of a single tree.
 */
public final class ItemMessageBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, as the ViewBinding interface requires; its type is
     * LinearLayout because bind casts the root to it.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Child fields are public for direct access and are non-null in every instance, since bind
     * throws before construction if any lookup returns null.
     */
    @NonNull
    public final FrameLayout flMeLocation;

    @NonNull
    public final FrameLayout flOtherLocation;

    @NonNull
    public final ImageView ivMeImage;

    /**
     * Typed as CircleImageView, so the layout element with this id must be of that class or the
     * typed assignment in bind fails with a ClassCastException.
     */
    @NonNull
    public final CircleImageView ivOtherAvatar;

    @NonNull
    public final ImageView ivOtherImage;

    @NonNull
    public final LinearLayout layoutMe;

    @NonNull
    public final LinearLayout layoutOther;

    @NonNull
    public final TextView tvMeMessage;

    @NonNull
    public final TextView tvMeTime;

    @NonNull
    public final TextView tvOtherMessage;

    @NonNull
    public final TextView tvOtherTime;

    /**
     * The two WebView fields are looked up last in bind, so a layout lacking either one fails only
     * after every other child was found.
     */
    @NonNull
    public final WebView wvMeLocationPreview;

    @NonNull
    public final WebView wvOtherLocationPreview;

    /**
     * Stores the references as given, without checks; bind is the sole caller and has already
     * rejected nulls.
     */
    private ItemMessageBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flMeLocation,
            @NonNull FrameLayout flOtherLocation, @NonNull ImageView ivMeImage,
            @NonNull CircleImageView ivOtherAvatar, @NonNull ImageView ivOtherImage,
            @NonNull LinearLayout layoutMe, @NonNull LinearLayout layoutOther, @NonNull TextView tvMeMessage,
            @NonNull TextView tvMeTime, @NonNull TextView tvOtherMessage, @NonNull TextView tvOtherTime,
            @NonNull WebView wvMeLocationPreview, @NonNull WebView wvOtherLocationPreview) {
        this.rootView = rootView;
        this.flMeLocation = flMeLocation;
        this.flOtherLocation = flOtherLocation;
        this.ivMeImage = ivMeImage;
        this.ivOtherAvatar = ivOtherAvatar;
        this.ivOtherImage = ivOtherImage;
        this.layoutMe = layoutMe;
        this.layoutOther = layoutOther;
        this.tvMeMessage = tvMeMessage;
        this.tvMeTime = tvMeTime;
        this.tvOtherMessage = tvOtherMessage;
        this.tvOtherTime = tvOtherTime;
        this.wvMeLocationPreview = wvMeLocationPreview;
        this.wvOtherLocationPreview = wvOtherLocationPreview;
    }

    /**
     * Returns the same LinearLayout that bind received, the view a container should hold.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no LayoutParams from a container and comes back
     * unattached.
     */
    @NonNull
    public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The attach argument is always false, so the parent, when given, is used only to create
        // matching LayoutParams for the root; attaching, if asked, is done by addView below.
        View root = inflater.inflate(R.layout.item_message, parent, false);
        // When attachToParent is true the parent must be non-null because addView is called on it;
        // adding happens before bind, so a failed lookup leaves the root already inside the
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects rootView to be the root of an item_message tree; the thirteen ids are searched for
     * under it in a fixed order.
     */
    @NonNull
    public static ItemMessageBinding bind(@NonNull View rootView) {
        // The id of the last lookup is kept so a missing view can be named in the error.
        int id;
        // The labeled block has one normal exit, the return at its end, and every break skips that
        // return and reaches the throw. For example, if tvMeTime is absent, the eight views found
        // before it are dropped, id still holds R.id.tvMeTime, and the error names that resource.
        missingId: {
            id = R.id.flMeLocation;
            FrameLayout flMeLocation = ViewBindings.findChildViewById(rootView, id);
            if (flMeLocation == null) {
                break missingId;
            }

            id = R.id.flOtherLocation;
            FrameLayout flOtherLocation = ViewBindings.findChildViewById(rootView, id);
            if (flOtherLocation == null) {
                break missingId;
            }

            id = R.id.ivMeImage;
            ImageView ivMeImage = ViewBindings.findChildViewById(rootView, id);
            if (ivMeImage == null) {
                break missingId;
            }

            id = R.id.ivOtherAvatar;
            CircleImageView ivOtherAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivOtherAvatar == null) {
                break missingId;
            }

            id = R.id.ivOtherImage;
            ImageView ivOtherImage = ViewBindings.findChildViewById(rootView, id);
            if (ivOtherImage == null) {
                break missingId;
            }

            id = R.id.layoutMe;
            LinearLayout layoutMe = ViewBindings.findChildViewById(rootView, id);
            if (layoutMe == null) {
                break missingId;
            }

            id = R.id.layoutOther;
            LinearLayout layoutOther = ViewBindings.findChildViewById(rootView, id);
            if (layoutOther == null) {
                break missingId;
            }

            id = R.id.tvMeMessage;
            TextView tvMeMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMeMessage == null) {
                break missingId;
            }

            id = R.id.tvMeTime;
            TextView tvMeTime = ViewBindings.findChildViewById(rootView, id);
            if (tvMeTime == null) {
                break missingId;
            }

            id = R.id.tvOtherMessage;
            TextView tvOtherMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvOtherMessage == null) {
                break missingId;
            }

            id = R.id.tvOtherTime;
            TextView tvOtherTime = ViewBindings.findChildViewById(rootView, id);
            if (tvOtherTime == null) {
                break missingId;
            }

            id = R.id.wvMeLocationPreview;
            WebView wvMeLocationPreview = ViewBindings.findChildViewById(rootView, id);
            if (wvMeLocationPreview == null) {
                break missingId;
            }

            id = R.id.wvOtherLocationPreview;
            WebView wvOtherLocationPreview = ViewBindings.findChildViewById(rootView, id);
            if (wvOtherLocationPreview == null) {
                break missingId;
            }

            // Reached only after all thirteen lookups succeed; the cast fails with
            // ClassCastException if the tree's root is not a LinearLayout.
            return new ItemMessageBinding((LinearLayout) rootView, flMeLocation, flOtherLocation,
                    ivMeImage, ivOtherAvatar, ivOtherImage, layoutMe, layoutOther, tvMeMessage,
                    tvMeTime, tvOtherMessage, tvOtherTime, wvMeLocationPreview,
                    wvOtherLocationPreview);
        }
        // getResourceName turns the numeric id into its full resource name for the message; this
        // local shares the label's name, which Java allows because labels and variables do not
        // clash.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
