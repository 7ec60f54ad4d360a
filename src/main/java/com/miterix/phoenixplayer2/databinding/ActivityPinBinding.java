/*
 * Gives typed access to the views of the activity_pin layout, so callers read fields instead of
 * calling findViewById. Both inflate overloads inflate the layout and pass the new root to bind.
 * bind looks up each required child by id in a fixed order and hands them all to the private
 * constructor. The first id that is not found stops the lookups and becomes a NullPointerException
 * naming that id, so an instance exists only when every view was found. The layout root must be a
 * FrameLayout, because bind casts it.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;
import com.miterix.phoenixplayer2.ui.AnimeVideoBackgroundView;

/** Diseño del panel de PIN, asignación y contacto. */
public final class ActivityPinBinding implements ViewBinding {
    /**
     * Layout root returned by getRoot; bind passes this same object again as pinRoot, so the two
     * fields always refer to one view.
     */
    private final FrameLayout rootView;
    /**
     * Each public view field is final and set once by the constructor, and bind never passes null,
     * so after a successful bind every field can be used without a null check.
     */
    public final AnimeVideoBackgroundView animeBackground;
    public final Button btnChooseOther;
    public final Button btnConnectCurrent;
    public final Button btnContinue;
    public final Button btnServerExternal;
    public final Button btnWebsite;
    public final Button btnWhatsapp;
    public final EditText etPin;
    public final LinearLayout panelAssignedChoice;
    public final LinearLayout panelContactActions;
    public final LinearLayout panelSilentLoading;
    public final LinearLayout pinContent;
    public final FrameLayout pinRoot;
    public final NestedScrollView pinScroll;
    public final ProgressBar progressBar;
    public final LinearLayout progressContainer;
    public final RecyclerView rvServers;
    public final TextView tvAssigned;
    public final TextView tvError;
    public final TextView tvProgressPercent;
    public final TextView tvServersTitle;
    public final TextView tvStatus;
    public final TextView tvSubtitle;
    public final TextView tvTitle;

    /**
     * Private, so instances come only from inflate or bind, which check that every argument was
     * found in the view tree first.
     */
    private ActivityPinBinding(FrameLayout rootView, AnimeVideoBackgroundView animeBackground, Button btnChooseOther, Button btnConnectCurrent, Button btnContinue, Button btnServerExternal, Button btnWebsite, Button btnWhatsapp, EditText etPin, LinearLayout panelAssignedChoice, LinearLayout panelContactActions, LinearLayout panelSilentLoading, LinearLayout pinContent, FrameLayout pinRoot, NestedScrollView pinScroll, ProgressBar progressBar, LinearLayout progressContainer, RecyclerView rvServers, TextView tvAssigned, TextView tvError, TextView tvProgressPercent, TextView tvServersTitle, TextView tvStatus, TextView tvSubtitle, TextView tvTitle) {
        this.rootView = rootView;
        this.animeBackground = animeBackground;
        this.btnChooseOther = btnChooseOther;
        this.btnConnectCurrent = btnConnectCurrent;
        this.btnContinue = btnContinue;
        this.btnServerExternal = btnServerExternal;
        this.btnWebsite = btnWebsite;
        this.btnWhatsapp = btnWhatsapp;
        this.etPin = etPin;
        this.panelAssignedChoice = panelAssignedChoice;
        this.panelContactActions = panelContactActions;
        this.panelSilentLoading = panelSilentLoading;
        this.pinContent = pinContent;
        this.pinRoot = pinRoot;
        this.pinScroll = pinScroll;
        this.progressBar = progressBar;
        this.progressContainer = progressContainer;
        this.rvServers = rvServers;
        this.tvAssigned = tvAssigned;
        this.tvError = tvError;
        this.tvProgressPercent = tvProgressPercent;
        this.tvServersTitle = tvServersTitle;
        this.tvStatus = tvStatus;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
    }

    /**
     * Returns the FrameLayout that all the other views were looked up under, as the ViewBinding
     * interface requires.
     */
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so LayoutInflater ignores the layout_* attributes on the layout's root
     * element and the result is not attached to anything.
     */
    public static ActivityPinBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPinBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, because with true LayoutInflater returns the
        // parent instead of the inflated view, and bind would then search the wrong root; a
        // non-null parent is still used to build the root's layout params.
        View root = inflater.inflate(R.layout.activity_pin, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws a
        // NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findChildViewById searches only the descendants of rootView, never rootView itself. The id
     * variable always holds the id currently being checked, so when a lookup returns null the
     * break leaves the block with that id still set for the message below.
     */
    public static ActivityPinBinding bind(View rootView) {
        int id;
        // Labeled block used as the single failure exit: success returns from inside it, and
        // falling out of it always means some view was missing.
        missingId: {
        id = R.id.anime_background;
        AnimeVideoBackgroundView animeBackground = ViewBindings.findChildViewById(rootView, id);
        if (animeBackground == null) {
            break missingId;
        }

        id = R.id.btn_choose_other;
        Button btnChooseOther = ViewBindings.findChildViewById(rootView, id);
        if (btnChooseOther == null) {
            break missingId;
        }

        id = R.id.btn_connect_current;
        Button btnConnectCurrent = ViewBindings.findChildViewById(rootView, id);
        if (btnConnectCurrent == null) {
            break missingId;
        }

        id = R.id.btn_continue;
        Button btnContinue = ViewBindings.findChildViewById(rootView, id);
        if (btnContinue == null) {
            break missingId;
        }

        id = R.id.btn_server_external;
        Button btnServerExternal = ViewBindings.findChildViewById(rootView, id);
        if (btnServerExternal == null) {
            break missingId;
        }

        id = R.id.btn_website;
        Button btnWebsite = ViewBindings.findChildViewById(rootView, id);
        if (btnWebsite == null) {
            break missingId;
        }

        id = R.id.btn_whatsapp;
        Button btnWhatsapp = ViewBindings.findChildViewById(rootView, id);
        if (btnWhatsapp == null) {
            break missingId;
        }

        // Lookups run in this fixed order and stop at the first miss, so only one id is reported;
        // if both et_pin and tv_title were absent, the exception would name et_pin.
        id = R.id.et_pin;
        EditText etPin = ViewBindings.findChildViewById(rootView, id);
        if (etPin == null) {
            break missingId;
        }

        id = R.id.panel_assigned_choice;
        LinearLayout panelAssignedChoice = ViewBindings.findChildViewById(rootView, id);
        if (panelAssignedChoice == null) {
            break missingId;
        }

        id = R.id.panel_contact_actions;
        LinearLayout panelContactActions = ViewBindings.findChildViewById(rootView, id);
        if (panelContactActions == null) {
            break missingId;
        }

        id = R.id.panel_silent_loading;
        LinearLayout panelSilentLoading = ViewBindings.findChildViewById(rootView, id);
        if (panelSilentLoading == null) {
            break missingId;
        }

        id = R.id.pin_content;
        LinearLayout pinContent = ViewBindings.findChildViewById(rootView, id);
        if (pinContent == null) {
            break missingId;
        }

        // pin_root is the layout root itself, so it is cast rather than searched for, since
        // findChildViewById looks only among descendants; a root that is not a FrameLayout fails
        // here with ClassCastException, before the remaining ids are checked.
        FrameLayout pinRoot = (FrameLayout) rootView;

        id = R.id.pin_scroll;
        NestedScrollView pinScroll = ViewBindings.findChildViewById(rootView, id);
        if (pinScroll == null) {
            break missingId;
        }

        id = R.id.progress_bar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            break missingId;
        }

        id = R.id.progress_container;
        LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
        if (progressContainer == null) {
            break missingId;
        }

        id = R.id.rv_servers;
        // Only located here; the binding sets no adapter or layout manager on the list.
        RecyclerView rvServers = ViewBindings.findChildViewById(rootView, id);
        if (rvServers == null) {
            break missingId;
        }

        id = R.id.tv_assigned;
        TextView tvAssigned = ViewBindings.findChildViewById(rootView, id);
        if (tvAssigned == null) {
            break missingId;
        }

        id = R.id.tv_error;
        TextView tvError = ViewBindings.findChildViewById(rootView, id);
        if (tvError == null) {
            break missingId;
        }

        id = R.id.tv_progress_percent;
        TextView tvProgressPercent = ViewBindings.findChildViewById(rootView, id);
        if (tvProgressPercent == null) {
            break missingId;
        }

        id = R.id.tv_servers_title;
        TextView tvServersTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvServersTitle == null) {
            break missingId;
        }

        id = R.id.tv_status;
        TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvStatus == null) {
            break missingId;
        }

        id = R.id.tv_subtitle;
        TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
        if (tvSubtitle == null) {
            break missingId;
        }

        id = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvTitle == null) {
            break missingId;
        }

        // Reached only when all 23 lookups succeeded; the cast root is passed twice, as rootView
        // and as pinRoot.
        return new ActivityPinBinding((FrameLayout) rootView, animeBackground, btnChooseOther,
                btnConnectCurrent, btnContinue, btnServerExternal, btnWebsite, btnWhatsapp, etPin,
                panelAssignedChoice, panelContactActions, panelSilentLoading, pinContent, pinRoot,
                pinScroll, progressBar, progressContainer, rvServers, tvAssigned, tvError,
                tvProgressPercent, tvServersTitle, tvStatus, tvSubtitle, tvTitle);
        }
        // getResourceName gives the full "package:type/entry" form. A missing et_pin, for example,
        // is reported as com.miterix.phoenixplayer2:id/et_pin.
        String missingId = rootView.getResources().getResourceName(id);
        // Because the failure is thrown here, a layout that lacks any required id fails when bind
        // runs rather than when that view is first used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
