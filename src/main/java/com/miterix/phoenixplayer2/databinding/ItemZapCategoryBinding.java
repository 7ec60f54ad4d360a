package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

/**
 * A view binding class for the item_zap_category.xml layout file
 * <p>
 * Provides direct access to view elements with IDs, reducing findViewById calls.
 */
public final class ItemZapCategoryBinding implements ViewBinding {
    /**
     * The root layout element
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The root container - same view as rootView
     */
    @NonNull
    public final LinearLayout categoryItemRoot;

    /**
     * Text view for displaying the channel count in the category
     */
    @NonNull
    public final TextView tvCatCount;

    /**
     * Text view for displaying the category name
     */
    @NonNull
    public final TextView tvCatName;

    /**
     * Private constructor to initialize the binding with all views
     */
    private ItemZapCategoryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout categoryItemRoot,
                                   @NonNull TextView tvCatCount, @NonNull TextView tvCatName) {
        this.rootView = rootView;
        this.categoryItemRoot = categoryItemRoot;
        this.tvCatCount = tvCatCount;
        this.tvCatName = tvCatName;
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
    public static ItemZapCategoryBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static ItemZapCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // The view is inflated with the parent only for its layout params and attached afterwards.
        // A null parent with attachToParent true throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.item_zap_category, parent, false);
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
    public static ItemZapCategoryBinding bind(@NonNull View rootView) {
        int id;
        // Each ID is stored before its lookup, so when the block is left early, id names the view
        // that was not found.
        missingId: {
            // The root is the category container itself. A root that is not a LinearLayout throws
            // ClassCastException before either child is checked.
            LinearLayout categoryItemRoot = (LinearLayout) rootView;

            id = R.id.tv_cat_count;
            // The count and name must both exist. The count is looked up first, so it is the one
            // reported if both are missing.
            TextView tvCatCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCatCount == null) {
                break missingId;
            }

            id = R.id.tv_cat_name;
            TextView tvCatName = ViewBindings.findChildViewById(rootView, id);
            if (tvCatName == null) {
                break missingId;
            }

            // rootView and categoryItemRoot are the same object, passed twice.
            return new ItemZapCategoryBinding((LinearLayout) rootView, categoryItemRoot, tvCatCount, tvCatName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
