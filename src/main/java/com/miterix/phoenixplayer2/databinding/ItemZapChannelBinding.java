package com.miterix.phoenixplayer2.databinding;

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

import com.miterix.phoenixplayer2.R;

/**
 * A view binding class for the item_zap_channel.xml layout file
 * <p>
 * Provides direct access to view elements with IDs, reducing findViewById calls.
 */
public final class ItemZapChannelBinding implements ViewBinding {
    /**
     * The root layout element
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The root container - same view as rootView
     */
    @NonNull
    public final LinearLayout channelGridItemRoot;

    /**
     * Image view for displaying the channel logo
     */
    @NonNull
    public final ImageView imgChLogo;

    /**
     * Text view for displaying the channel name
     */
    @NonNull
    public final TextView tvChName;

    /**
     * Text view for displaying the channel number
     */
    @NonNull
    public final TextView tvChNumber;

    /**
     * Indicator dot for the playing item
     */
    @NonNull
    public final View viewPlayingDot;

    /**
     * Private constructor to initialize the binding with all views
     */
    private ItemZapChannelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout channelGridItemRoot,
                                  @NonNull ImageView imgChLogo, @NonNull TextView tvChName,
                                  @NonNull TextView tvChNumber, @NonNull View viewPlayingDot) {
        this.rootView = rootView;
        this.channelGridItemRoot = channelGridItemRoot;
        this.imgChLogo = imgChLogo;
        this.tvChName = tvChName;
        this.tvChNumber = tvChNumber;
        this.viewPlayingDot = viewPlayingDot;
    }

    /**
     * {@inheritDoc}
     * @return The root view of this binding (a LinearLayout)
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout and returns its binding
     * @param inflater The LayoutInflater to use
     * @return The inflated binding
     */
    @NonNull
    public static ItemZapChannelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout, optionally attaches it to a parent, and returns its binding
     * @param inflater The LayoutInflater to use
     * @param parent The parent view group to attach to (can be null)
     * @param attachToParent Whether to attach the inflated view to the parent
     * @return The inflated binding
     */
    @NonNull
    public static ItemZapChannelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The view is inflated with the parent only so the parent's layout params apply, then
        // added by hand. attachToParent with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.item_zap_channel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds a view to this binding class
     * Verifies that all required IDs exist in the view hierarchy
     * @param rootView The view to bind
     * @return The created binding
     * @throws NullPointerException if a required view ID is missing
     */
    @NonNull
    public static ItemZapChannelBinding bind(@NonNull View rootView) {
        int id;
        // A break out of this block jumps straight to the error path. id still holds the ID of the
        // lookup that returned null.
        missingId: {
            // The root serves as the grid item container. The cast runs before any lookup, so a
            // wrong root type fails with ClassCastException rather than a missing-ID error.
            LinearLayout channelGridItemRoot = (LinearLayout) rootView;

            id = R.id.img_ch_logo;
            ImageView imgChLogo = ViewBindings.findChildViewById(rootView, id);
            if (imgChLogo == null) {
                break missingId;
            }

            id = R.id.tv_ch_name;
            TextView tvChName = ViewBindings.findChildViewById(rootView, id);
            if (tvChName == null) {
                break missingId;
            }

            id = R.id.tv_ch_number;
            TextView tvChNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvChNumber == null) {
                break missingId;
            }

            id = R.id.view_playing_dot;
            // The item_vod_card binding uses the same ID. Lookups are scoped to this root, so each
            // binding finds its own dot.
            View viewPlayingDot = ViewBindings.findChildViewById(rootView, id);
            if (viewPlayingDot == null) {
                break missingId;
            }

            // Four children are required. If several are absent, the first in lookup order is
            // named: logo, name, number, then dot.
            return new ItemZapChannelBinding((LinearLayout) rootView, channelGridItemRoot, imgChLogo,
                    tvChName, tvChNumber, viewPlayingDot);
        }
        // getResourceName is used only to build the message, and id always comes from R.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
