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
 * A view binding class for the item_server.xml layout file
 * <p>
 * Provides direct access to view elements with IDs, reducing findViewById calls.
 */
public final class ItemServerBinding implements ViewBinding {
    /**
     * The root layout element
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The root container - same view as rootView
     */
    @NonNull
    public final LinearLayout serverItemRoot;

    /**
     * Text view for displaying the server action/status
     */
    @NonNull
    public final TextView tvServerAction;

    /**
     * Text view for displaying the server expiration date
     */
    @NonNull
    public final TextView tvServerExp;

    /**
     * Text view for displaying the server name
     */
    @NonNull
    public final TextView tvServerName;

    /**
     * Text view for displaying the server URL
     */
    @NonNull
    public final TextView tvServerUrl;

    /**
     * Private constructor to initialize the binding with all views
     */
    private ItemServerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout serverItemRoot,
                              @NonNull TextView tvServerAction, @NonNull TextView tvServerExp,
                              @NonNull TextView tvServerName, @NonNull TextView tvServerUrl) {
        this.rootView = rootView;
        this.serverItemRoot = serverItemRoot;
        this.tvServerAction = tvServerAction;
        this.tvServerExp = tvServerExp;
        this.tvServerName = tvServerName;
        this.tvServerUrl = tvServerUrl;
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
    public static ItemServerBinding inflate(@NonNull LayoutInflater inflater) {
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
    public static ItemServerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // The view is inflated against the parent so it gets the parent's layout params, but it is
        // not attached. attachToParent needs a non-null parent, because a null parent makes
        // addView throw NullPointerException.
        View root = inflater.inflate(R.layout.item_server, parent, false);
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
    public static ItemServerBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID before searching. A break out of this block therefore leaves
        // id naming the first missing view, in the order the lookups appear.
        missingId: {
            // The root is the container itself, so no lookup is needed. A root that is not a
            // LinearLayout throws ClassCastException here, before any ID is checked.
            LinearLayout serverItemRoot = (LinearLayout) rootView;

            id = R.id.tv_server_action;
            // Only descendants of rootView are searched, so the same ID used in other layouts does
            // not collide.
            TextView tvServerAction = ViewBindings.findChildViewById(rootView, id);
            if (tvServerAction == null) {
                break missingId;
            }

            id = R.id.tv_server_exp;
            TextView tvServerExp = ViewBindings.findChildViewById(rootView, id);
            if (tvServerExp == null) {
                break missingId;
            }

            id = R.id.tv_server_name;
            TextView tvServerName = ViewBindings.findChildViewById(rootView, id);
            if (tvServerName == null) {
                break missingId;
            }

            id = R.id.tv_server_url;
            TextView tvServerUrl = ViewBindings.findChildViewById(rootView, id);
            if (tvServerUrl == null) {
                break missingId;
            }

            return new ItemServerBinding((LinearLayout) rootView, serverItemRoot, tvServerAction,
                    tvServerExp, tvServerName, tvServerUrl);
        }
        // id always comes from R, so this only turns it into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown, not returned null, so callers never get a partly bound
        // object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
