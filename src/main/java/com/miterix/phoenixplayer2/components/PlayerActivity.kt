/*
 * Full-screen live-channel player. start() hands it a portal, a channel list and a category map:
 * the list and map travel through companion static fields, and the portal and start index travel
 * in the intent. It builds an ExoPlayer whose HTTP request headers are replaced for each stream,
 * and it plays a channel by resolving that channel's command into a URL in a coroutine before
 * preparing the player. A controls overlay hides itself on a timer, and a guide overlay with
 * category and channel lists lets the user pick any channel, which makes that category the new
 * zapping list. onKeyDown routes remote keys between guide navigation, the focused buttons and
 * zapping, while playbackJob ensures that each new resolution or error recovery cancels the
 * previous one.
 */
package com.miterix.phoenixplayer2.components

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.databinding.ActivityPlayerBinding
import com.miterix.phoenixplayer2.model.Channel
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.utils.Media3TrackPicker
import com.miterix.phoenixplayer2.utils.PlayerDisplayPrefs
import com.miterix.phoenixplayer2.utils.SelectKeyDebouncer
import com.miterix.phoenixplayer2.utils.TrialEnforcer
import com.miterix.phoenixplayer2.utils.TvRemoteKeys
import com.miterix.phoenixplayer2.utils.UserPrefs
import com.miterix.phoenixplayer2.utils.applyImmersivePlayback
import com.miterix.phoenixplayer2.utils.applyStreamingLandscape
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import com.miterix.phoenixplayer2.utils.isHandheldDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

class PlayerActivity : FragmentActivity() {

    companion object {
        private const val TAG = "PlayerActivity"
        /**
         * Intent key for the starting category. The other two extras use the literal keys
         * "intent_portal" and "START_IDX", which onCreate must read back unchanged.
         */
        private const val EXTRA_CAT_ID    = "CAT_ID"

        /**
         * Static transfer: the channel list and guide data are handed over through
         * static fields instead of intent extras; they are cleared once read in onCreate.
         */
        var pendingChannels:   ArrayList<Channel>?               = null
        /**
         * Category id to that category's channels. The guide reads it, and picking a channel in
         * the guide replaces channelList with one of its entries.
         */
        var pendingMap:        HashMap<String, List<Channel>>?   = null
        /**
         * Category id to display name. Wherever a name is missing, the id itself is shown and used
         * for sorting.
         */
        var pendingCatNames:   HashMap<String, String>?          = null

        /**
         * The static fields are written before startActivity, so the new activity's onCreate can
         * find them. Any later onCreate that runs without a fresh start() call finds
         * pendingChannels null and finishes.
         */
        fun start(
            context: Context,
            portal: Portal,
            channels: ArrayList<Channel>,
            startIndex: Int,
            categoryId: String,
            channelsMap: HashMap<String, List<Channel>>,
            catNames: HashMap<String, String>
        ) {
            // onCreate reads the portal back with getSerializableExtra and a safe cast, so a
            // missing or wrongly typed portal makes the activity finish.
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra("intent_portal", portal)
                putExtra("START_IDX", startIndex)
                putExtra(EXTRA_CAT_ID,    categoryId)
            }
            pendingChannels = channels
            pendingMap      = channelsMap
            pendingCatNames = catNames
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate before any view is touched. Internal so that code outside this class in
     * the same module can reach the views.
     */
    internal lateinit var binding: ActivityPlayerBinding
    /**
     * Null before initPlayer and after onDestroy, so every use goes through a null-safe call.
     */
    internal var player: ExoPlayer? = null
    /** Channel list used for zapping. */
    private var channelList: List<Channel> = emptyList()
    /**
     * Index into channelList. onCreate clamps it into range, and zapRelative wraps it around the
     * ends.
     */
    private var channelIndex = 0
    /**
     * Set from the intent in onCreate. If the extra is missing the activity finishes before
     * anything reads this field.
     */
    internal lateinit var portal: Portal

    /** Channels per category, shown in the guide. */
    private var allChannelsMap: Map<String, List<Channel>> = emptyMap()
    private var catNames: Map<String, String> = emptyMap()
    /**
     * Category whose channels the guide shows. onCreate takes it from the extra, falling back to
     * the first map key and then to "". A category click changes it without touching playback.
     */
    private var guideCategoryId: String = ""

    /**
     * Stays null until the coroutine in onCreate builds it on the IO dispatcher. While it is null,
     * updatePlaybackRequestHeaders adds no portal headers.
     */
    internal var connectManager: ConnectManager? = null

    /**
     * Both adapters are created in setupGuide. playChannel calls guideChAdapter.setActiveChannel,
     * so setupGuide must run before the first zap, which onCreate's call order ensures.
     */
    private lateinit var guideCatAdapter: GuideCatAdapter
    private lateinit var guideChAdapter:  GuideChAdapter

    /** Kept so the request headers can be updated for each resolved stream. */
    private lateinit var httpDataSourceFactory: DefaultHttpDataSource.Factory

    /**
     * Scope tied to this Activity, running on the main thread.
     * Cancelled in onDestroy.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main)

    internal val urlMutex = Mutex()

    /**
     * The current resolution or recovery coroutine. playChannel and onPlayerError both cancel it
     * before launching a replacement, so a stale result cannot overwrite a newer zap.
     */
    private var playbackJob: Job? = null

    /**
     * Together with lastErrorRetryChannelId, this limits automatic error recovery to one attempt
     * per channel every 10 seconds.
     */
    private var lastErrorRetryAtMs: Long = 0
    private var lastErrorRetryChannelId: Long? = null

    /**
     * Main-thread handler for every delayed UI action: hiding the controls, the loading timeout
     * and the audio track retry. onDestroy clears all of them.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Set in onCreate before initPlayer, which reads it to decide whether tapping the video shows
     * the controls. It also picks the shorter hide delay.
     */
    private var isHandheldDevice = false
    private val hideControlsRunnable = Runnable { hideControls() }

    /**
     * Each guide list gets its own debouncer, so select-key repeats are filtered separately for
     * categories and channels.
     */
    private val guideCatSelectDebouncer = SelectKeyDebouncer()
    private val guideChSelectDebouncer  = SelectKeyDebouncer()

    /**
     * Delay before the controls hide on non-handheld devices. Handheld devices use 2000 ms, as set
     * in showControls.
     */
    private val controlsHideDelayMs = 2_500L

    /**
     * Visibility of the guide overlay is the only open/closed state. Key handling and hideControls
     * both branch on it.
     */
    private fun isGuideOpen(): Boolean =
        binding.guideOverlay.visibility == View.VISIBLE

    /**
     * Returns null when channelList is empty or channelIndex is out of range, for example after
     * onCreate clamps an empty list to index 0.
     */
    private fun getActiveChannel(): Channel? =
        channelList.getOrNull(channelIndex)

    /**
     * The track dialog currently shown, if any. Its dismiss listener clears the field, and
     * onKeyDown leaves keys to the default handling while it is showing.
     */
    private var trackPickerDialog: AlertDialog? = null

    // ═════════════════════════════════════════════════════════════════════════
    // Lifecycle
    // ═════════════════════════════════════════════════════════════════════════

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is set before the layout is inflated.
        applyTvLandscapeIfNeeded(this)
        applyStreamingLandscape(this)
        TrialEnforcer.enforce(this)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must be computed before initPlayer, which reads it to install the tap-to-show listener.
        isHandheldDevice = isHandheldDevice(this)
        // Rotation lock applies only on handheld devices and only when the user preference is on.
        if (isHandheldDevice && UserPrefs.isRotationLockPlayback(this)) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        if (isHandheldDevice) {
            applyImmersivePlayback(this)
        }

        // If the portal extra is missing the activity finishes and returns early. onDestroy only
        // touches fields that exist without onCreate completing: the handler, the nullable job,
        // the scope and the nullable player.
        @Suppress("DEPRECATION")
        portal = intent.getSerializableExtra("intent_portal") as? Portal
            ?: run { finish(); return }

        // Retrieve statically-passed data (see pendingChannels companion doc)
        val channels = pendingChannels ?: run { finish(); return }
        // The list handed over by start() becomes the initial zapping list.
        channelList  = channels
        allChannelsMap = pendingMap ?: emptyMap()
        catNames       = pendingCatNames ?: emptyMap()
        // Worked example: START_IDX 7 with 5 channels gives coerceIn(0, 4), so 4. For an empty
        // list lastIndex is -1, which is raised to 0, so the index is 0 and getActiveChannel
        // returns null.
        channelIndex   = intent.getIntExtra("START_IDX", 0).coerceIn(0, channelList.lastIndex.coerceAtLeast(0))
        // The extra wins, then the first key of the map, then "". With "" the guide falls back to
        // showing channelList.
        guideCategoryId = intent.getStringExtra(EXTRA_CAT_ID) ?: allChannelsMap.keys.firstOrNull() ?: ""

        // Clear static refs immediately so the GC can reclaim memory
        pendingChannels = null
        // Because these are cleared here, a second onCreate on the same data cannot reuse them and
        // finishes at the null check above.
        pendingMap      = null
        pendingCatNames = null

        // Order matters. initPlayer creates httpDataSourceFactory and the player, and setupGuide
        // creates the adapters, and playChannel in the coroutine below needs all of them.
        initPlayer()
        setupControls()
        setupGuide()

        // Connexion API portail (async)
        activityScope.launch {
            // Building the connection runs off the main thread. The assignment and playChannel
            // then resume on the main dispatcher, so the first resolution already sees the
            // connection.
            connectManager = withContext(Dispatchers.IO) {
                createConnectManager(this@PlayerActivity)
            }
            playChannel(channelIndex)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop: playback resumes whenever the activity becomes visible again. On
        // first start the player has no media item yet, so play() only confirms playWhenReady.
        player?.play()
    }

    override fun onStop() {
        super.onStop()
        player?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the hide, timeout and retry callbacks keeps them from touching views after
        // destruction.
        uiHandler.removeCallbacksAndMessages(null)
        playbackJob?.cancel()
        // Cancel the scope before releasing the player so pending coroutines
        // don't touch a released player.
        activityScope.cancel()
        player?.release()
        player = null
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back closes the guide first. Only when the guide is already closed does it leave the
        // player.
        if (isGuideOpen()) closeGuide() else super.onBackPressed()
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Player init
    // ═════════════════════════════════════════════════════════════════════════

    private fun initPlayer() {
        // Connections time out after 20 s and reads after 30 s, and redirects may switch between
        // http and https. The same fixed User-Agent string is set again in
        // updatePlaybackRequestHeaders.
        httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3")
            .setConnectTimeoutMs(20_000)
            .setReadTimeoutMs(30_000)
            .setAllowCrossProtocolRedirects(true)

        // DefaultDataSource sends http(s) URIs through the configured HTTP factory and handles
        // other URI schemes with its built-in sources.
        val dsFactory = DefaultDataSource.Factory(this, httpDataSourceFactory)

        // Playback starts once 1 s of media is buffered and resumes after a stall once 2.5 s is
        // buffered. The buffer is refilled while it holds less than 15 s and is capped at 50 s.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                15_000,   // minBufferMs
                50_000,   // maxBufferMs
                1_000,    // bufferForPlaybackMs — démarrage initial
                2_500     // bufferForPlaybackAfterRebufferMs — reprise après rebuffering
            )
            .build()

        val exo = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dsFactory))
            .setLoadControl(loadControl)
            .build()

        // The built-in controller is disabled. The app's own controlsOverlay and key handling
        // replace it.
        binding.playerView.player = exo
        binding.playerView.useController = false
        binding.playerView.controllerAutoShow = false
        binding.playerView.controllerHideOnTouch = false
        binding.playerView.resizeMode = PlayerDisplayPrefs.getResizeMode(this)
        // On handheld devices a tap on the video shows the overlay and restarts its hide timer.
        if (isHandheldDevice) {
            binding.playerView.setOnClickListener {
                showControls()
            }
            binding.playerView.isClickable = true
        }
        exo.addListener(playerListener)
        // With playWhenReady true, the prepare() call in playChannel is enough to start playback.
        exo.playWhenReady = true
        player = exo
    }

    /** User-Agent IPTV + playback headers provided by the portal connection. */
    internal fun updatePlaybackRequestHeaders(url: String?) {
        // A fresh map on every call means headers from the previous stream never carry over.
        val headers = LinkedHashMap<String, String>()
        headers["User-Agent"] =
            "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3"
        // Portal headers are added after the fixed User-Agent, so a User-Agent supplied by the
        // portal replaces it. A null url is passed on as an empty string.
        connectManager?.playbackHttpHeaders(url.orEmpty())?.let { headers.putAll(it) }
        // Called in playChannel before the new media item is set and prepared, so the request for
        // the new stream uses these headers.
        httpDataSourceFactory.setDefaultRequestProperties(headers)
    }

    private val playerListener = object : Player.Listener {
        // Buffering shows the loading overlay and arms its 15 s timeout. Ready hides the overlay
        // and briefly shows the controls.
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_BUFFERING -> showLoading(true)
                Player.STATE_READY -> {
                    showLoading(false)
                    showControls()
                }
                else -> Unit
            }
        }

        // The error text is shown first. Unless throttled, an automatic recovery for the active
        // channel then follows.
        override fun onPlayerError(error: PlaybackException) {
            showLoading(false)
            binding.tvError.text = "⚠  Impossible de lire le flux\n${error.errorCodeName}"
            binding.tvError.visibility = View.VISIBLE
            Log.e(TAG, "Player error", error)

            // With no active channel there is nothing to retry, so only the error text remains.
            val ch = getActiveChannel() ?: return
            val now = SystemClock.uptimeMillis()
            // Worked example: an error on channel 42 at t=100000 ms retries. Another error on 42
            // at 105000 ms is skipped because 5000 < 10000, and one at 112000 ms retries again. An
            // error on a different channel always retries.
            if (lastErrorRetryChannelId == ch.id && now - lastErrorRetryAtMs < 10_000) return
            lastErrorRetryAtMs = now
            lastErrorRetryChannelId = ch.id

            binding.tvLoadingStatus.text = "Nouvelle tentative…"
            showLoading(true)
            // Any pending resolution is cancelled so it cannot prepare a stream after the recovery
            // has started. The error text stays visible under the loading overlay, because
            // showLoading(true) does not hide it.
            playbackJob?.cancel()
            playbackJob = activityScope.launch {
                recoverFromPlayerError(this@PlayerActivity, ch)
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Stream URL resolution
    // ═════════════════════════════════════════════════════════════════════════

    /** Runs on the IO dispatcher, not the main thread. */
    internal suspend fun resolveStreamUrl(rawCmd: String, chName: String): String? =
        withContext(Dispatchers.IO) { resolveStreamUrlBlock(this@PlayerActivity, rawCmd, chName) }

    // ═════════════════════════════════════════════════════════════════════════
    // Loading overlay + timeout 15s
    // ═════════════════════════════════════════════════════════════════════════

    private val loadingTimeoutRunnable = Runnable {
        // Runs 15 s after the last showLoading(true) unless cancelled. The "too long" message
        // appears only if the player is still buffering at that moment, not when it is idle or
        // ready.
        binding.loadingOverlay.visibility = View.GONE
        binding.playerLoading.visibility  = View.GONE
        if (player?.playbackState == Player.STATE_BUFFERING) {
            binding.tvError.text = "⚠  Chargement trop long — changez de chaîne ou de piste"
            binding.tvError.visibility = View.VISIBLE
        }
    }

    /**
     * Every call first cancels the pending timeout, and turning loading on restarts the full 15 s.
     * Turning it off also hides tvError, which is why callers call showLoading(false) before they
     * set and show an error message.
     */
    internal fun showLoading(on: Boolean) {
        binding.loadingOverlay.visibility = if (on) View.VISIBLE else View.GONE
        binding.playerLoading.visibility  = if (on) View.VISIBLE else View.GONE
        if (!on) binding.tvError.visibility = View.GONE

        uiHandler.removeCallbacks(loadingTimeoutRunnable)
        if (on) uiHandler.postDelayed(loadingTimeoutRunnable, 15_000L)
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Zap — playChannel
    // ═════════════════════════════════════════════════════════════════════════

    private fun playChannel(idx: Int) {
        // An out-of-range index is ignored and leaves channelIndex unchanged.
        val ch = channelList.getOrNull(idx) ?: return
        channelIndex = idx
        // The last-played channel is saved under a key built from the portal's title and url, and
        // only when the channel has an id.
        val pk = UserPrefs.portalKey(portal.title, portal.url)
        ch.id?.let { UserPrefs.saveLastShortcutChannel(this, pk, it) }

        binding.tvLoadingChannel.text = ch.displayName ?: ""
        binding.tvLoadingStatus.text  = "Résolution du flux…"
        binding.tvPlayerChannelName.text   = ch.displayName ?: ""
        binding.tvPlayerChannelNumber.text = ch.displayNumber?.let { "CH $it" } ?: ""
        // Clears any error left by the previous channel before the new attempt.
        binding.tvError.visibility = View.GONE
        showLoading(true)
        showControls()

        // The playing marker in the guide moves even while the guide is closed, so it is correct
        // the next time the guide opens.
        guideChAdapter.setActiveChannel(ch.id)

        // Cancel any pending resolution before starting a new one.
        playbackJob?.cancel()
        // Runs on the main dispatcher, and only resolveStreamUrl moves to IO. If a newer zap
        // cancels this job during resolution, resuming from withContext throws
        // CancellationException and the stale URL never reaches the player.
        playbackJob = activityScope.launch {
            // Any exception thrown while reading videoUrl is treated the same as a missing URL.
            val rawCmd = runCatching { ch.videoUrl }.getOrNull()
            if (rawCmd.isNullOrBlank()) {
                showLoading(false)
                binding.tvError.text = "⚠  URL manquante pour cette chaîne"
                binding.tvError.visibility = View.VISIBLE
                return@launch
            }

            val url = resolveStreamUrl(rawCmd, ch.displayName ?: "")

            if (url.isNullOrBlank()) {
                showLoading(false)
                binding.tvError.text = "⚠  Flux non résolu — essayez une autre chaîne"
                binding.tvError.visibility = View.VISIBLE
                return@launch
            }

            Log.i(TAG, "▶ [${ch.displayName}]")
            binding.tvLoadingStatus.text = "Connexion…"
            // The headers must be set before prepare(), because the stream's requests are made
            // during preparation.
            updatePlaybackRequestHeaders(url)

            // stop() drops the previous stream before the new item is set. prepare() starts
            // loading, and playWhenReady begins playback once ready.
            player?.stop()
            player?.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
            player?.prepare()
        }
    }
    // ═════════════════════════════════════════════════════════════════════════
    // Zap panel (tap)
    // ═════════════════════════════════════════════════════════════════════════

    private fun setupControls() {
        // Prev and next zap by ±1 with wrap-around. Guide, audio and subtitle buttons open their
        // panels.
        binding.btnBack.setOnClickListener { finish() }
        binding.btnChPrev.setOnClickListener { zapRelative(-1) }
        binding.btnChNext.setOnClickListener { zapRelative(1) }
        binding.btnGuide.setOnClickListener { openGuide() }
        binding.btnAudio.setOnClickListener { showAudioTrackDialog() }
        binding.btnSubs.setOnClickListener { showSubtitleTrackDialog() }
        // Each click moves to the next resize mode, applies it to the view and updates the button
        // label. getResizeMode is read again below only for the initial label.
        binding.btnAspect.visibility = View.VISIBLE
        binding.btnAspect.setOnClickListener {
            val mode = PlayerDisplayPrefs.cycleResizeMode(this)
            binding.playerView.resizeMode = mode
            binding.btnAspect.text = PlayerDisplayPrefs.resizeModeLabel(this, mode)
        }
        binding.btnAspect.text = PlayerDisplayPrefs.resizeModeLabel(
            this,
            PlayerDisplayPrefs.getResizeMode(this),
        )
        // Each button clicks itself when center or enter is released. onKeyDown passes these keys
        // to the default handling while a button has focus, so they reach this listener instead of
        // opening the guide.
        listOf(
            binding.btnBack, binding.btnChPrev, binding.btnChNext,
            binding.btnGuide, binding.btnAudio, binding.btnSubs,
            binding.btnAspect,
        ).forEach { v ->
            v.setOnKeyListener { _, code, ev ->
                if (ev.action == KeyEvent.ACTION_UP &&
                    (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)
                ) { v.performClick(); true } else false
            }
        }
        // Shows the overlay once at startup, which also arms the hide timer.
        showControls()
    }

    /**
     * When no audio tracks are known yet, one retry is scheduled after 900 ms with allowRetry
     * false. If that attempt also finds none, a dialog offers a reset that clears audio overrides
     * and re-enables the audio track type.
     */
    private fun showAudioTrackDialog(allowRetry: Boolean = true) {
        val p = player ?: run {
            Toast.makeText(this, "Lecteur non disponible", Toast.LENGTH_SHORT).show()
            return
        }
        val options = Media3TrackPicker.collectAudioOptions(p.currentTracks)
        if (options.isEmpty()) {
            if (allowRetry) {
                Toast.makeText(this, "Détection des pistes… Réessayez.", Toast.LENGTH_SHORT).show()
                uiHandler.postDelayed({ showAudioTrackDialog(allowRetry = false) }, 900L)
            } else {
                AlertDialog.Builder(this)
                    .setTitle("Piste audio")
                    .setMessage("Aucune piste audio détectée.\nChangez de chaîne ou réinitialisez la sélection.")
                    .setPositiveButton("Réinitialiser auto") { _, _ ->
                        p.trackSelectionParameters = p.trackSelectionParameters
                            .buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
                            .build()
                        binding.btnAudio.text = "Audio"
                    }
                    .setNegativeButton("Annuler", null)
                    .show()
            }
            return
        }
        // Row 0 is the automatic choice with a null option, followed by the tracks in order. The
        // index the dialog reports therefore maps directly into rows.
        data class Row(val label: String, val opt: Media3TrackPicker.AudioOption?)
        val rows = ArrayList<Row>()
        rows.add(Row("Automatique", null))
        for (o in options) rows.add(Row(o.label, o))
        // The automatic row is ticked only when no track is selected. Worked example: tracks A
        // (not selected) and B (selected) give the labels ["Automatique", "A", "✔ B"] with checked
        // = 2.
        val labels = rows.map { r ->
            val sel = r.opt?.isSelected ?: options.none { it.isSelected }
            if (sel) "✔ ${r.label}" else r.label
        }.toTypedArray()
        val checked = rows.indexOfFirst { r ->
            r.opt?.isSelected ?: options.none { it.isSelected }
        }.coerceAtLeast(0)
        // The callback returns null, so no toast follows the choice. The button label is cut to 10
        // characters.
        showTrackPickerDialog("Piste audio", labels, checked) { which ->
            val row = rows.getOrNull(which) ?: return@showTrackPickerDialog null
            Media3TrackPicker.applyAudioSelection(p, row.opt)
            binding.btnAudio.text = row.label.take(10)
            null
        }
    }

    /**
     * Unlike the audio dialog, there is no delayed retry: an empty track list only shows a toast.
     */
    private fun showSubtitleTrackDialog() {
        val p = player ?: run {
            Toast.makeText(this, "Lecteur non disponible", Toast.LENGTH_SHORT).show()
            return
        }
        val options = Media3TrackPicker.collectTextOptions(p.currentTracks)
        if (options.isEmpty()) {
            Toast.makeText(this, "Aucun sous-titre disponible", Toast.LENGTH_SHORT).show()
            return
        }
        data class Row(val label: String, val opt: Media3TrackPicker.TextOption?)
        val rows = ArrayList<Row>()
        // Row 0 passes a null option to applySubtitleSelection. It is ticked when no subtitle
        // track is selected.
        rows.add(Row("Désactivé", null))
        for (o in options) rows.add(Row(o.label, o))
        val labels = rows.map { r ->
            val sel = r.opt?.isSelected ?: options.none { it.isSelected }
            if (sel) "✔ ${r.label}" else r.label
        }.toTypedArray()
        val checked = rows.indexOfFirst { r ->
            r.opt?.isSelected ?: options.none { it.isSelected }
        }.coerceAtLeast(0)
        showTrackPickerDialog("Sous-titres", labels, checked) { which ->
            val row = rows.getOrNull(which) ?: return@showTrackPickerDialog null
            Media3TrackPicker.applySubtitleSelection(p, row.opt)
            // The button goes back to "Subs" for the off row. Otherwise it shows at most 8
            // characters of the track label.
            binding.btnSubs.text = if (row.opt == null) "Subs" else row.label.take(8)
            null
        }
    }

    /**
     * onPick receives the tapped index and may return a message to toast, or null for none. Any
     * dialog already shown is dismissed first, so only one picker is open at a time.
     */
    private fun showTrackPickerDialog(
        title: String,
        labels: Array<String>,
        checkedIndex: Int,
        onPick: (Int) -> String?,
    ) {
        trackPickerDialog?.dismiss()
        trackPickerDialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setSingleChoiceItems(labels, checkedIndex) { dlg, which ->
                onPick(which)?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
                // Picking an item closes the dialog at once, and closing it triggers the dismiss
                // listener below.
                dlg.dismiss()
            }
            .setNegativeButton("Annuler", null)
            .setOnDismissListener {
                // Clearing the reference makes isTrackPickerDialogShowing false again, so
                // onKeyDown resumes its own handling.
                trackPickerDialog = null
            }
            .show()
    }

    private fun isTrackPickerDialogShowing(): Boolean =
        trackPickerDialog?.isShowing == true

    /**
     * Every call cancels the pending hide and schedules a new one. Repeated key presses therefore
     * keep the overlay up for 2 s on handheld devices or 2.5 s otherwise.
     */
    private fun showControls() {
        binding.controlsOverlay.visibility = View.VISIBLE
        uiHandler.removeCallbacks(hideControlsRunnable)
        val delayMs = if (isHandheldDevice) 2_000L else controlsHideDelayMs
        uiHandler.postDelayed(hideControlsRunnable, delayMs)
    }

    private fun hideControls() {
        // Hiding is skipped while the guide is open. openGuide also removes the pending hide.
        if (!isGuideOpen()) {
            binding.controlsOverlay.visibility = View.GONE
            // Route focus to root so D-pad keys always reach onKeyDown,
            // even when originating from playerView.
            binding.root.isFocusable = true
            binding.root.isFocusableInTouchMode = true
            binding.root.requestFocus()
        }
    }

    /**
     * Worked example: with 5 channels, index 0 and delta -1 give (0 - 1 + 5) % 5 = 4, and index 4
     * with delta +1 gives 0. All callers pass ±1.
     */
    private fun zapRelative(delta: Int) {
        if (channelList.isEmpty()) return
        playChannel((channelIndex + delta + channelList.size) % channelList.size)
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Guide EPG
    // ═════════════════════════════════════════════════════════════════════════

    private fun setupGuide() {
        // A category click only changes the channel list inside the guide. Playback and
        // channelList stay the same until a channel is picked.
        guideCatAdapter = GuideCatAdapter { catId ->
            guideCategoryId = catId
            val newChannels = allChannelsMap[catId].orEmpty()
            val name = catNames[catId] ?: catId
            binding.tvGuideCatName.text = "  •  $name"
            // The playing channel is marked only if it belongs to the chosen category.
            guideChAdapter.setData(newChannels, getActiveChannel()?.id)
        }
        binding.guideCategories.layoutManager = LinearLayoutManager(this)
        binding.guideCategories.adapter = guideCatAdapter

        // Picking a channel makes the guide's current category the zapping list, keeping the old
        // list when that category is empty or unknown. An id not found in the list gives index 0.
        // The guide is closed before playback starts.
        guideChAdapter = GuideChAdapter { selectedCh ->
            channelList = allChannelsMap[guideCategoryId].orEmpty().ifEmpty { channelList }
            channelIndex = channelList.indexOfFirst { it.id == selectedCh.id }.coerceAtLeast(0)
            closeGuide()
            playChannel(channelIndex)
        }
        binding.guideChannels.layoutManager = LinearLayoutManager(this)
        binding.guideChannels.adapter = guideChAdapter

        binding.btnGuideClose.setOnClickListener { closeGuide() }
        binding.btnGuideClose.setOnKeyListener { _, code, ev ->
            if (ev.action == KeyEvent.ACTION_UP &&
                (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)
            ) { closeGuide(); true } else false
        }
    }

    private fun openGuide() {
        // Categories sort by categoryPriority first (0, 1, then 2) and then by their lowercased,
        // trimmed name, or by the id when the name is blank. Each entry becomes (id, display name,
        // channel count).
        val sortedCats = allChannelsMap.keys
            .sortedWith(
                compareBy(
                    { categoryPriority(it, catNames[it].orEmpty()) },
                    { catNames[it]?.takeIf { n -> n.isNotBlank() }?.lowercase()?.trim() ?: it.lowercase() },
                ),
            )
            .map { Triple(it, catNames[it] ?: it, allChannelsMap[it]?.size ?: 0) }

        guideCatAdapter.setData(sortedCats, guideCategoryId)
        // If guideCategoryId is not a key, for example "" with an empty map, the guide shows the
        // current zapping list.
        val displayChannels = allChannelsMap[guideCategoryId] ?: channelList
        binding.tvGuideCatName.text = "  •  ${catNames[guideCategoryId] ?: guideCategoryId}"
        guideChAdapter.setData(displayChannels, getActiveChannel()?.id)
        binding.tvGuideSubtitle.text = "${sortedCats.size} cat.  •  ${displayChannels.size} chaînes"

        // The pending hide is cancelled so the controls stay in place behind the guide.
        uiHandler.removeCallbacks(hideControlsRunnable)
        binding.guideOverlay.visibility = View.VISIBLE

        val catIdx = sortedCats.indexOfFirst { it.first == guideCategoryId }
        // Offsets are in pixels from the top of the list. The category list is scrolled only when
        // the current category appears in it.
        if (catIdx >= 0) (binding.guideCategories.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(catIdx, 8)

        // -1 when the playing channel is not in the displayed list. In that case focus goes to the
        // category list instead.
        val playingIdx = displayChannels.indexOfFirst { it.id == getActiveChannel()?.id }

        // Défère le focus jusqu'à ce que le guide panel soit layout-é.
        // View.post garantit que l'action s'exécute APRÈS la première passe de layout.
        binding.guidePanel.post {
            // This branch runs after layout, so scrolling and focus act on views that have been
            // measured.
            if (playingIdx >= 0) {
                (binding.guideChannels.layoutManager as? LinearLayoutManager)
                    ?.scrollToPositionWithOffset(playingIdx, 12)
                // Laisse le RecyclerView scroller avant de chercher le ViewHolder visible.
                binding.guideChannels.post {
                    // The list takes focus first. If the playing row has no view holder yet, the
                    // list keeps focus instead of the row.
                    binding.guideChannels.requestFocus()
                    val vh = binding.guideChannels.findViewHolderForAdapterPosition(playingIdx)
                    vh?.itemView?.requestFocus() ?: binding.guideChannels.requestFocus()
                }
            } else {
                // Posted so the category list is focused only after it has been laid out.
                binding.guideCategories.post { binding.guideCategories.requestFocus() }
            }
        }
    }

    private fun closeGuide() {
        // Closing the guide brings back the controls, and showControls re-arms their hide timer.
        binding.guideOverlay.visibility = View.GONE
        showControls()
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Key events
    // ═════════════════════════════════════════════════════════════════════════

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While a track dialog is open, every key goes to the default handling.
        if (isTrackPickerDialogShowing()) return super.onKeyDown(keyCode, event)
        val f = currentFocus
        val controlsVisible = binding.controlsOverlay.visibility == View.VISIBLE
        // While the guide is open, only Back and moves between the two lists are handled here. Zap
        // and play keys do nothing, and select passes on to the focused row.
        if (isGuideOpen()) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> { closeGuide(); return true }
                // Gauche depuis la liste de chaînes → retour aux catégories
                KeyEvent.KEYCODE_DPAD_LEFT -> if (isIn(f, binding.guideChannels)) {
                    binding.guideCategories.requestFocus(); return true
                }
                // Droite depuis les catégories → va aux chaînes
                KeyEvent.KEYCODE_DPAD_RIGHT -> if (isIn(f, binding.guideCategories)) {
                    binding.guideChannels.requestFocus(); return true
                }
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_NUMPAD_ENTER ->
                    return super.onKeyDown(keyCode, event) // laisse la vue cliquée gérer le select
            }
            return super.onKeyDown(keyCode, event)
        }
        // With the controls hidden, a select key opens the guide directly.
        if (!controlsVisible && TvRemoteKeys.isSelectKey(keyCode)) {
            uiHandler.removeCallbacks(hideControlsRunnable)
            openGuide()
            return true
        }
        // While the controls are visible and a button (not the player view or the root) has focus,
        // D-pad and select keys get the default handling. Focus then moves between buttons and
        // their own key listener performs the click.
        if (controlsVisible && f != null && f != binding.playerView && f != binding.root &&
            (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                TvRemoteKeys.isSelectKey(keyCode))
        ) {
            return super.onKeyDown(keyCode, event)
        }
        // Reached with the guide closed. Left and right zap, select opens the guide, and down
        // shows the controls and focuses the Guide button. Page or channel up moves to index - 1,
        // and page or channel down to index + 1.
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> { zapRelative(-1); return true }
            KeyEvent.KEYCODE_DPAD_RIGHT -> { zapRelative(1); return true }
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                if (!isGuideOpen()) {
                    uiHandler.removeCallbacks(hideControlsRunnable)
                    openGuide()
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> if (!isGuideOpen()) {
                showControls()
                binding.btnGuide.requestFocus()
                return true
            }
            KeyEvent.KEYCODE_PAGE_UP,
            KeyEvent.KEYCODE_CHANNEL_UP        -> { zapRelative(-1); return true }
            KeyEvent.KEYCODE_PAGE_DOWN,
            KeyEvent.KEYCODE_CHANNEL_DOWN      -> { zapRelative(1);  return true }
            // Toggles play and pause based on the player's current state.
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE  -> {
                player?.let { if (it.isPlaying) it.pause() else it.play() }; return true }
            else -> showControls()
        }
        // Keys not consumed above, such as Back, also show the controls in the else branch before
        // this default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Walks up the parent chain comparing by identity. The walk stops at the first parent that is
     * not a View, and reaching it means the view is outside parent.
     */
    private fun isIn(view: View?, parent: View): Boolean {
        var current = view
        while (current != null) {
            if (current === parent) return true
            current = current.parent as? View
        }
        return false
    }

    /**
     * Worked example: id "12" with name "AR| Sports" becomes "12 ar sports", whose words are [12,
     * ar, sports], so priority 0. "FR - Cinéma" contains the word "fr", so 1. "Africa" matches no
     * whole word, so 2. \p{L} keeps accented letters, so "français" is matched.
     */
    private fun categoryPriority(id: String, name: String): Int {
        val text = "$id $name"
            .lowercase()
            .replace(Regex("[^\\p{L}0-9]+"), " ")
        val words = text.split(' ').filter { it.isNotBlank() }

        return when {
            words.any { it == "ar" || it == "arab" || it == "arabe" || it == "arabic" } -> 0
            words.any { it == "fr" || it == "france" || it == "francais" || it == "français" || it == "french" } -> 1
            else -> 2
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Guide adapters
    // ═════════════════════════════════════════════════════════════════════════

    inner class GuideCatAdapter(
        private val onSelect: (String) -> Unit
    ) : RecyclerView.Adapter<GuideCatAdapter.VH>() {

        /**
         * Each entry is (category id, display name, channel count), in the order openGuide sorted
         * them.
         */
        private var data: List<Triple<String, String, Int>> = emptyList()
        /**
         * Id of the category shown as activated. setData and clicks update it.
         */
        private var selected = ""

        /**
         * Replaces the whole list and rebinds every row.
         */
        fun setData(items: List<Triple<String, String, Int>>, selectedId: String) {
            data = items; selected = selectedId
            notifyDataSetChanged()
        }

        override fun getItemCount() = data.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_zap_category, parent, false))

        override fun onBindViewHolder(h: VH, pos: Int) {
            val (id, name, count) = data[pos]
            val isSel = id == selected
            h.name.text = name; h.count.text = count.toString()
            h.itemView.isActivated = isSel
            h.itemView.isFocusable = true

            // The position is read at click time, not captured at bind time, because rows can be
            // reused. NO_POSITION means the row is no longer bound, so the click is ignored. Only
            // the previous and new rows are rebound.
            h.itemView.setOnClickListener {
                val currentPos = h.bindingAdapterPosition
                if (currentPos == RecyclerView.NO_POSITION) return@setOnClickListener
                val catId = data[currentPos].first
                val previousSelected = selected
                selected = catId
                val previousPosition = data.indexOfFirst { it.first == previousSelected }
                if (previousPosition >= 0) notifyItemChanged(previousPosition)
                notifyItemChanged(currentPos)
                onSelect(catId)
            }

            // Select fires on key release and only when the debouncer allows it. A filtered
            // release is left unconsumed.
            h.itemView.setOnKeyListener { _, code, ev ->
                if (ev.action == KeyEvent.ACTION_UP && TvRemoteKeys.isSelectKey(code)) {
                    if (!guideCatSelectDebouncer.shouldFire(ev)) return@setOnKeyListener false
                    h.itemView.performClick(); true
                } else false
            }
        }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.tv_cat_name)
            val count: TextView = v.findViewById(R.id.tv_cat_count)
        }
    }

    inner class GuideChAdapter(
        private val onSelect: (Channel) -> Unit
    ) : RecyclerView.Adapter<GuideChAdapter.VH>() {

        /**
         * Channels of the category currently shown in the guide. This can differ from the
         * activity's channelList until a channel is picked.
         */
        private var data: List<Channel> = emptyList()
        /**
         * Id of the playing channel, marked with the dot and the activated state.
         */
        private var activeId: Long? = null

        fun setData(list: List<Channel>, playingId: Long?) {
            data = list; activeId = playingId
            notifyDataSetChanged()
        }

        /**
         * Only the old and new rows are rebound. A row that is not in the shown category has index
         * -1 and is skipped.
         */
        fun setActiveChannel(id: Long?) {
            val old = data.indexOfFirst { it.id == activeId }
            activeId = id
            val new = data.indexOfFirst { it.id == id }
            if (old >= 0) notifyItemChanged(old)
            if (new >= 0) notifyItemChanged(new)
        }

        fun getActiveIndex() = data.indexOfFirst { it.id == activeId }
        override fun getItemCount() = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_zap_channel, parent, false))

        /**
         * ch is captured at bind time. This works because every data change goes through setData,
         * which rebinds every row.
         */
        override fun onBindViewHolder(h: VH, pos: Int) {
            val ch = data[pos]
            val isActive = ch.id == activeId
            h.number.text        = ch.displayNumber ?: ""
            h.name.text          = ch.displayName   ?: "—"
            h.dot.visibility     = if (isActive) View.VISIBLE else View.GONE
            h.itemView.isActivated   = isActive
            h.itemView.isFocusable   = true
            h.itemView.isFocusableInTouchMode = true
            h.itemView.setOnClickListener { onSelect(ch) }

            // Select fires on key release and only when the debouncer allows it. Unlike the
            // category list, it calls onSelect directly instead of performing a click.
            h.itemView.setOnKeyListener { _, code, ev ->
                if (ev.action == KeyEvent.ACTION_UP && TvRemoteKeys.isSelectKey(code)) {
                    if (!guideChSelectDebouncer.shouldFire(ev)) return@setOnKeyListener false
                    onSelect(ch); true
                } else false
            }
        }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val number: TextView = v.findViewById(R.id.tv_ch_number)
            val name:   TextView = v.findViewById(R.id.tv_ch_name)
            val dot:    View     = v.findViewById(R.id.view_playing_dot)
        }
    }
}
