/*
 * Gives typed access to the views of the activity_player layout: playback surface, channel guide
 * panel, loading overlay, top and bottom bars and on-demand controls. Each inflate overload
 * inflates the layout and forwards the new root to bind. bind resolves 33 child ids in a fixed
 * order, uses the root itself as playerRoot, and builds the binding through the private
 * constructor. The first missing id ends the lookups with a NullPointerException that names it, so
 * a returned binding always has every field set. The root must be a FrameLayout, since bind casts
 * it.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

/** Diseño principal del reproductor: vídeo, panel de canales y controles. */
public final class ActivityPlayerBinding implements ViewBinding {
    /**
     * Layout root returned by getRoot; bind passes the same object as playerRoot, so both fields
     * always refer to one view.
     */
    private final FrameLayout rootView;
    /**
     * The control buttons are typed as TextView, so callers get only TextView methods without a
     * cast; a view with one of these ids must be a TextView or bind fails when assigning it.
     */
    public final TextView btnAspect;
    public final TextView btnAudio;
    public final TextView btnBack;
    public final TextView btnChNext;
    public final TextView btnChPrev;
    public final TextView btnGuide;
    public final TextView btnGuideClose;
    public final TextView btnSubs;
    public final TextView btnVodFwd;
    public final TextView btnVodPlayPause;
    public final TextView btnVodRwd;
    public final LinearLayout controlsOverlay;
    public final RecyclerView guideCategories;
    public final RecyclerView guideChannels;
    public final LinearLayout guideOverlay;
    public final LinearLayout guidePanel;
    public final FrameLayout loadingOverlay;
    public final LinearLayout playerBottomBar;
    public final ProgressBar playerLoading;
    public final FrameLayout playerRoot;
    public final LinearLayout playerTopBar;
    /**
     * Media3 PlayerView found in the layout; the binding only locates it and attaches no player to
     * it.
     */
    public final PlayerView playerView;
    /**
     * Uses the same tv_error id name as the PIN layout, but bind searches only under this
     * binding's root, so it always finds this layout's view.
     */
    public final TextView tvError;
    public final TextView tvGuideCatName;
    public final TextView tvGuideSubtitle;
    public final TextView tvLiveBadge;
    public final TextView tvLoadingChannel;
    public final TextView tvLoadingStatus;
    public final TextView tvPlayerChannelName;
    public final TextView tvPlayerChannelNumber;
    public final TextView tvVodTimeCurrent;
    public final TextView tvVodTimeTotal;
    public final LinearLayout vodControlsBar;
    /**
     * Every field is final and non-null once bind returns, because bind throws before constructing
     * if any lookup fails.
     */
    public final SeekBar vodSeekBar;

    /**
     * Private, so instances come only from bind, which has already checked all 34 view arguments
     * against the view tree.
     */
    private ActivityPlayerBinding(FrameLayout rootView, TextView btnAspect, TextView btnAudio, TextView btnBack, TextView btnChNext, TextView btnChPrev, TextView btnGuide, TextView btnGuideClose, TextView btnSubs, TextView btnVodFwd, TextView btnVodPlayPause, TextView btnVodRwd, LinearLayout controlsOverlay, RecyclerView guideCategories, RecyclerView guideChannels, LinearLayout guideOverlay, LinearLayout guidePanel, FrameLayout loadingOverlay, LinearLayout playerBottomBar, ProgressBar playerLoading, FrameLayout playerRoot, LinearLayout playerTopBar, PlayerView playerView, TextView tvError, TextView tvGuideCatName, TextView tvGuideSubtitle, TextView tvLiveBadge, TextView tvLoadingChannel, TextView tvLoadingStatus, TextView tvPlayerChannelName, TextView tvPlayerChannelNumber, TextView tvVodTimeCurrent, TextView tvVodTimeTotal, LinearLayout vodControlsBar, SeekBar vodSeekBar) {
        this.rootView = rootView;
        this.btnAspect = btnAspect;
        this.btnAudio = btnAudio;
        this.btnBack = btnBack;
        this.btnChNext = btnChNext;
        this.btnChPrev = btnChPrev;
        this.btnGuide = btnGuide;
        this.btnGuideClose = btnGuideClose;
        this.btnSubs = btnSubs;
        this.btnVodFwd = btnVodFwd;
        this.btnVodPlayPause = btnVodPlayPause;
        this.btnVodRwd = btnVodRwd;
        this.controlsOverlay = controlsOverlay;
        this.guideCategories = guideCategories;
        this.guideChannels = guideChannels;
        this.guideOverlay = guideOverlay;
        this.guidePanel = guidePanel;
        this.loadingOverlay = loadingOverlay;
        this.playerBottomBar = playerBottomBar;
        this.playerLoading = playerLoading;
        this.playerRoot = playerRoot;
        this.playerTopBar = playerTopBar;
        this.playerView = playerView;
        this.tvError = tvError;
        this.tvGuideCatName = tvGuideCatName;
        this.tvGuideSubtitle = tvGuideSubtitle;
        this.tvLiveBadge = tvLiveBadge;
        this.tvLoadingChannel = tvLoadingChannel;
        this.tvLoadingStatus = tvLoadingStatus;
        this.tvPlayerChannelName = tvPlayerChannelName;
        this.tvPlayerChannelNumber = tvPlayerChannelNumber;
        this.tvVodTimeCurrent = tvVodTimeCurrent;
        this.tvVodTimeTotal = tvVodTimeTotal;
        this.vodControlsBar = vodControlsBar;
        this.vodSeekBar = vodSeekBar;
    }

    /**
     * Returns the FrameLayout all other views were found under, as ViewBinding requires.
     */
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so LayoutInflater drops the layout_* attributes on the layout's root and
     * leaves the view detached.
     */
    public static ActivityPlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false because with true LayoutInflater returns the parent, not the
        // inflated view, and bind would then search the parent instead of this layout.
        View root = inflater.inflate(R.layout.activity_player, parent, false);
        // A true attachToParent requires a non-null parent; with null, addView throws a
        // NullPointerException before bind runs.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each id among the descendants of rootView; the root itself is never matched, which
     * is why playerRoot is taken by casting instead. The id variable tracks the lookup in
     * progress, so a null result leaves the block with that id kept for the error message.
     */
    public static ActivityPlayerBinding bind(View rootView) {
        int id;
        // Labeled block acting as one exit for all missing views; the successful path returns from
        // inside, so code after the block runs only on failure.
        missingId: {
        id = R.id.btn_aspect;
        // The lookup's result type follows the assignment target, so a view with this id that is
        // not a TextView fails with ClassCastException here instead of taking the null branch.
        TextView btnAspect = ViewBindings.findChildViewById(rootView, id);
        if (btnAspect == null) {
            break missingId;
        }

        id = R.id.btn_audio;
        TextView btnAudio = ViewBindings.findChildViewById(rootView, id);
        if (btnAudio == null) {
            break missingId;
        }

        id = R.id.btn_back;
        TextView btnBack = ViewBindings.findChildViewById(rootView, id);
        if (btnBack == null) {
            break missingId;
        }

        id = R.id.btn_ch_next;
        TextView btnChNext = ViewBindings.findChildViewById(rootView, id);
        if (btnChNext == null) {
            break missingId;
        }

        id = R.id.btn_ch_prev;
        TextView btnChPrev = ViewBindings.findChildViewById(rootView, id);
        if (btnChPrev == null) {
            break missingId;
        }

        id = R.id.btn_guide;
        TextView btnGuide = ViewBindings.findChildViewById(rootView, id);
        if (btnGuide == null) {
            break missingId;
        }

        id = R.id.btn_guide_close;
        TextView btnGuideClose = ViewBindings.findChildViewById(rootView, id);
        if (btnGuideClose == null) {
            break missingId;
        }

        id = R.id.btn_subs;
        TextView btnSubs = ViewBindings.findChildViewById(rootView, id);
        if (btnSubs == null) {
            break missingId;
        }

        id = R.id.btn_vod_fwd;
        TextView btnVodFwd = ViewBindings.findChildViewById(rootView, id);
        if (btnVodFwd == null) {
            break missingId;
        }

        id = R.id.btn_vod_play_pause;
        TextView btnVodPlayPause = ViewBindings.findChildViewById(rootView, id);
        if (btnVodPlayPause == null) {
            break missingId;
        }

        id = R.id.btn_vod_rwd;
        TextView btnVodRwd = ViewBindings.findChildViewById(rootView, id);
        if (btnVodRwd == null) {
            break missingId;
        }

        id = R.id.controls_overlay;
        LinearLayout controlsOverlay = ViewBindings.findChildViewById(rootView, id);
        if (controlsOverlay == null) {
            break missingId;
        }

        // Categories and channels are two separate lists found independently; the binding sets no
        // adapter on either and does not connect them.
        id = R.id.guide_categories;
        RecyclerView guideCategories = ViewBindings.findChildViewById(rootView, id);
        if (guideCategories == null) {
            break missingId;
        }

        id = R.id.guide_channels;
        RecyclerView guideChannels = ViewBindings.findChildViewById(rootView, id);
        if (guideChannels == null) {
            break missingId;
        }

        id = R.id.guide_overlay;
        LinearLayout guideOverlay = ViewBindings.findChildViewById(rootView, id);
        if (guideOverlay == null) {
            break missingId;
        }

        id = R.id.guide_panel;
        LinearLayout guidePanel = ViewBindings.findChildViewById(rootView, id);
        if (guidePanel == null) {
            break missingId;
        }

        // The loading overlay and its children (player_loading, tv_loading_channel,
        // tv_loading_status) are each looked up from the root, not from the overlay, so a child
        // placed elsewhere in the layout is still found.
        id = R.id.loading_overlay;
        FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
        if (loadingOverlay == null) {
            break missingId;
        }

        id = R.id.player_bottom_bar;
        LinearLayout playerBottomBar = ViewBindings.findChildViewById(rootView, id);
        if (playerBottomBar == null) {
            break missingId;
        }

        id = R.id.player_loading;
        ProgressBar playerLoading = ViewBindings.findChildViewById(rootView, id);
        if (playerLoading == null) {
            break missingId;
        }

        // The layout root is player_root itself; a root that is not a FrameLayout throws
        // ClassCastException here, after the first 19 ids have already been checked.
        FrameLayout playerRoot = (FrameLayout) rootView;

        id = R.id.player_top_bar;
        LinearLayout playerTopBar = ViewBindings.findChildViewById(rootView, id);
        if (playerTopBar == null) {
            break missingId;
        }

        // Found like any other view; a missing player_view stops the lookup here, and none of the
        // later ids are checked.
        id = R.id.player_view;
        PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
        if (playerView == null) {
            break missingId;
        }

        id = R.id.tv_error;
        TextView tvError = ViewBindings.findChildViewById(rootView, id);
        if (tvError == null) {
            break missingId;
        }

        id = R.id.tv_guide_cat_name;
        TextView tvGuideCatName = ViewBindings.findChildViewById(rootView, id);
        if (tvGuideCatName == null) {
            break missingId;
        }

        id = R.id.tv_guide_subtitle;
        TextView tvGuideSubtitle = ViewBindings.findChildViewById(rootView, id);
        if (tvGuideSubtitle == null) {
            break missingId;
        }

        id = R.id.tv_live_badge;
        TextView tvLiveBadge = ViewBindings.findChildViewById(rootView, id);
        if (tvLiveBadge == null) {
            break missingId;
        }

        id = R.id.tv_loading_channel;
        TextView tvLoadingChannel = ViewBindings.findChildViewById(rootView, id);
        if (tvLoadingChannel == null) {
            break missingId;
        }

        id = R.id.tv_loading_status;
        TextView tvLoadingStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvLoadingStatus == null) {
            break missingId;
        }

        id = R.id.tv_player_channel_name;
        TextView tvPlayerChannelName = ViewBindings.findChildViewById(rootView, id);
        if (tvPlayerChannelName == null) {
            break missingId;
        }

        id = R.id.tv_player_channel_number;
        TextView tvPlayerChannelNumber = ViewBindings.findChildViewById(rootView, id);
        if (tvPlayerChannelNumber == null) {
            break missingId;
        }

        id = R.id.tv_vod_time_current;
        TextView tvVodTimeCurrent = ViewBindings.findChildViewById(rootView, id);
        if (tvVodTimeCurrent == null) {
            break missingId;
        }

        id = R.id.tv_vod_time_total;
        TextView tvVodTimeTotal = ViewBindings.findChildViewById(rootView, id);
        if (tvVodTimeTotal == null) {
            break missingId;
        }

        id = R.id.vod_controls_bar;
        LinearLayout vodControlsBar = ViewBindings.findChildViewById(rootView, id);
        if (vodControlsBar == null) {
            break missingId;
        }

        // Last lookup: vod_seek_bar can be reported missing only if all 32 earlier ids were found,
        // because each miss stops the search.
        id = R.id.vod_seek_bar;
        SeekBar vodSeekBar = ViewBindings.findChildViewById(rootView, id);
        if (vodSeekBar == null) {
            break missingId;
        }

        // Reached only after all 33 lookups succeed; the cast root goes in as both rootView and
        // playerRoot.
        return new ActivityPlayerBinding((FrameLayout) rootView, btnAspect, btnAudio, btnBack,
                btnChNext, btnChPrev, btnGuide, btnGuideClose, btnSubs, btnVodFwd, btnVodPlayPause,
                btnVodRwd, controlsOverlay, guideCategories, guideChannels, guideOverlay,
                guidePanel, loadingOverlay, playerBottomBar, playerLoading, playerRoot,
                playerTopBar, playerView, tvError, tvGuideCatName, tvGuideSubtitle, tvLiveBadge,
                tvLoadingChannel, tvLoadingStatus, tvPlayerChannelName, tvPlayerChannelNumber,
                tvVodTimeCurrent, tvVodTimeTotal, vodControlsBar, vodSeekBar);
        }
        // getResourceName gives the full "package:type/entry" form. A missing vod_seek_bar, for
        // example, is reported as com.miterix.phoenixplayer2:id/vod_seek_bar.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as a NullPointerException at bind time, so a layout without a
        // required id fails before any field of it is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
