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
 * A view binding class for the item_vod_card.xml layout file
 * <p>
 * Provides direct access to view elements with IDs, reducing findViewById calls.
 */
public final class ItemVodCardBinding implements ViewBinding {
    /**
     * The root layout element
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Image view for displaying the movie cover
     */
    @NonNull
    public final ImageView imgCover;

    /**
     * Fallback text view for the cover
     */
    @NonNull
    public final TextView tvCoverFallback;

    /**
     * Text view for displaying the movie duration
     */
    @NonNull
    public final TextView tvVodDuration;

    /**
     * Text view for displaying the movie rating
     */
    @NonNull
    public final TextView tvVodRating;

    /**
     * Text view for displaying the movie title
     */
    @NonNull
    public final TextView tvVodTitle;

    /**
     * Text view for displaying the movie year
     */
    @NonNull
    public final TextView tvVodYear;

    /**
     * Indicator dot for the playing item
     */
    @NonNull
    public final View viewPlayingDot;

    /**
     * The root container - same view as rootView
     */
    @NonNull
    public final LinearLayout vodCardRoot;

    /**
     * Private constructor to initialize the binding with all views
     */
    private ItemVodCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCover,
                               @NonNull TextView tvCoverFallback, @NonNull TextView tvVodDuration,
                               @NonNull TextView tvVodRating, @NonNull TextView tvVodTitle,
                               @NonNull TextView tvVodYear, @NonNull View viewPlayingDot,
                               @NonNull LinearLayout vodCardRoot) {
        this.rootView = rootView;
        this.imgCover = imgCover;
        this.tvCoverFallback = tvCoverFallback;
        this.tvVodDuration = tvVodDuration;
        this.tvVodRating = tvVodRating;
        this.tvVodTitle = tvVodTitle;
        this.tvVodYear = tvVodYear;
        this.viewPlayingDot = viewPlayingDot;
        this.vodCardRoot = vodCardRoot;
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
    public static ItemVodCardBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static ItemVodCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // The view is inflated with the parent for layout params only and added below. A null
        // parent with attachToParent true makes addView throw NullPointerException.
        View root = inflater.inflate(R.layout.item_vod_card, parent, false);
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
    public static ItemVodCardBinding bind(@NonNull View rootView) {
        int id;
        // Seven children are required. When several are missing, only the first one, in lookup
        // order, is reported.
        missingId: {
            // Unlike the other item bindings, the root is cast only after every lookup succeeds. A
            // non-LinearLayout root with all children present fails late, with ClassCastException
            // instead of the missing-ID message.
            id = R.id.img_cover;
            ImageView imgCover = ViewBindings.findChildViewById(rootView, id);
            if (imgCover == null) {
                break missingId;
            }

            id = R.id.tv_cover_fallback;
            TextView tvCoverFallback = ViewBindings.findChildViewById(rootView, id);
            if (tvCoverFallback == null) {
                break missingId;
            }

            id = R.id.tv_vod_duration;
            TextView tvVodDuration = ViewBindings.findChildViewById(rootView, id);
            if (tvVodDuration == null) {
                break missingId;
            }

            id = R.id.tv_vod_rating;
            TextView tvVodRating = ViewBindings.findChildViewById(rootView, id);
            if (tvVodRating == null) {
                break missingId;
            }

            // Searched within this card only. A title ID in another layout in the same hierarchy
            // is not matched.
            id = R.id.tv_vod_title;
            TextView tvVodTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvVodTitle == null) {
                break missingId;
            }

            id = R.id.tv_vod_year;
            TextView tvVodYear = ViewBindings.findChildViewById(rootView, id);
            if (tvVodYear == null) {
                break missingId;
            }

            id = R.id.view_playing_dot;
            // Typed as plain View, so the layout can use any view type for the dot without
            // breaking this cast.
            View viewPlayingDot = ViewBindings.findChildViewById(rootView, id);
            if (viewPlayingDot == null) {
                break missingId;
            }

            // Same object as rootView. Both fields hold the one root.
            LinearLayout vodCardRoot = (LinearLayout) rootView;

            return new ItemVodCardBinding((LinearLayout) rootView, imgCover, tvCoverFallback,
                    tvVodDuration, tvVodRating, tvVodTitle, tvVodYear, viewPlayingDot, vodCardRoot);
        }
        // id holds the last ID assigned before the break, which is the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
