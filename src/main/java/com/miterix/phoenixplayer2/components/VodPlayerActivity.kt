/*
 * Plays one movie or one series episode with ExoPlayer after turning the item's portal cmd into a
 * playable URL. start and startEpisode put the item in companion fields and pass only the portal
 * in the Intent; onCreate takes and clears those fields, builds the overlay UI, creates the
 * player, fetches a ConnectManager on the IO dispatcher, then calls resolveAndPlay, which runs the
 * resolveUrl fallback chain, sets HTTP headers and prepares a MediaItem. All timers run on
 * uiHandler: the 500 ms seek-bar loop, the control auto-hide and the 30 s startup watchdog.
 * Playback position is saved through UserPrefs during playback and in onStop, and read back once,
 * at the first READY state, to offer a resume. initPlayer must run before resolveAndPlay, because
 * it creates the player and the HTTP factory that applyVodPlaybackHeaders changes.
 */
package com.miterix.phoenixplayer2.components

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.databinding.ActivityPlayerBinding
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.VodItem
import com.miterix.phoenixplayer2.utils.Media3TrackPicker
import com.miterix.phoenixplayer2.utils.PlayerDisplayPrefs
import com.miterix.phoenixplayer2.utils.TrialEnforcer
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
import kotlinx.coroutines.withContext

/**
 * Movie + Series player.
 *
 * Resolves the movie or episode cmd through the portal to a playable URL and plays it
 * with ExoPlayer. Series episodes get previous / next navigation.
 */
class VodPlayerActivity : FragmentActivity() {

    // ── State ─────────────────────────────────────────────────────────────────
    internal lateinit var portal: Portal
    /**
     * Once onCreate passes its check, at least one of vodItem and episode is set; when episode is
     * set it wins everywhere, supplying the cmd, the titles and the id used as the saved-position
     * key.
     */
    private var vodItem:  VodItem?       = null
    private var episode:  SeriesEpisode? = null

    /**
     * Derived on every read, so it follows episode directly; startEpisode always hands over a
     * non-null episode and start always hands over null.
     */
    private val isEpisodeMode: Boolean get() = episode != null

    /** Neighbouring episodes, passed in through startEpisode */
    private var prevEp: SeriesEpisode? = null
    /**
     * When null, the matching button is dimmed to 0.3 alpha and its click does nothing.
     */
    private var nextEp: SeriesEpisode? = null

    private lateinit var binding: ActivityPlayerBinding
    /**
     * Null before initPlayer and after onDestroy, and also when onCreate returns early; every use
     * goes through a null-safe call.
     */
    private var player: ExoPlayer? = null
    /**
     * Runs on the main thread so coroutines can touch views; blocking work is moved to IO with
     * withContext, and onDestroy cancels the whole scope.
     */
    private val activityScope   = CoroutineScope(Dispatchers.Main)
    /**
     * resolveAndPlay cancels the previous job before launching a new one, so only the latest
     * resolution can reach setMediaItem.
     */
    private var playbackJob:     Job?    = null
    /**
     * Set only after fetchConnectManager succeeds; until then resolveUrl cannot run and
     * applyVodPlaybackHeaders adds no extra headers.
     */
    internal var connectManager: ConnectManager? = null
    /**
     * Carries every delayed runnable in this class, which lets onDestroy drop them all with
     * removeCallbacksAndMessages(null).
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Decides the rotation lock, immersive mode and the auto-hide delay (2 s when handheld, 5 s
     * otherwise).
     */
    private var isHandheld = false
    /**
     * Same instance that DefaultDataSource.Factory wraps in initPlayer, so default request
     * properties set on it later apply to the data sources the player creates afterwards.
     */
    private var vodHttpDataSourceFactory: HttpDataSource.Factory? = null

    // Auto-hide controls
    private val hideCtrlsRunnable = Runnable {
        // Posted by showControls, which first removes any pending copy, so each call restarts the
        // countdown rather than stacking hides.
        binding.controlsOverlay.visibility = View.GONE
        binding.vodControlsBar.visibility = View.GONE
    }

    // VOD seek bar update
    private var isSeekBarTracking = false
    /**
     * Reposts itself every 500 ms; onStop breaks the loop with removeCallbacks, and initPlayer and
     * onStart start it.
     */
    private val seekUpdateRunnable: Runnable = object : Runnable {
        override fun run() {
            updateSeekBar()
            uiHandler.postDelayed(this, 500L)
        }
    }

    // ── Player listener ────────────────────────────────────────────────────────
    private var hasPromptedResume = false
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                // Any buffering, at startup or after a seek, brings back the loading overlay and
                // spinner.
                Player.STATE_BUFFERING -> showLoading(true)
                Player.STATE_READY -> {
                    // Reaching READY cancels the pending 30 s watchdog, so a slow but working
                    // stream is not reported as unresponsive.
                    uiHandler.removeCallbacks(startupWatchdog)
                    showLoading(false)
                    showControls()
                    // Read from isPlaying rather than assumed, because playback may already be
                    // paused when READY arrives.
                    binding.btnVodPlayPause.text = if (player?.isPlaying == true) "Pause" else "Lire"
                    // Show resume dialog just once when ready
                    if (!hasPromptedResume) {
                        // Set before the checks, so rebuffering and seeks that return to READY
                        // never prompt again, even when no dialog was shown.
                        hasPromptedResume = true
                        // ExoPlayer reports a negative unset value while duration is unknown,
                        // which fails the dur > 0 test below, so no dialog appears for streams
                        // without a known length.
                        val dur = player?.duration ?: 0L
                        val videoId = if (isEpisodeMode) episode!!.id else vodItem!!.id
                        val savedPos = UserPrefs.getPlaybackPosition(this@VodPlayerActivity, videoId)
                        // Resume is offered only for a saved position over 30 s and under 95 % of
                        // duration; for a 6,000,000 ms film, 1,200,000 prompts, while 20,000 (too
                        // early) and 5,800,000 (past 5,700,000) start normally.
                        if (savedPos > 30_000 && dur > 0 && savedPos < dur * 0.95) {
                            showResumeDialog(savedPos)
                        }
                    }
                }
            }
        }
        // Keeps the label in step with pauses from any source: the resume dialog, onStop, key
        // presses or the button.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            binding.btnVodPlayPause.text = if (isPlaying) "Pause" else "Lire"
        }
        // No retry is made; the overlay stays up with the Media3 error code name until the user
        // leaves or picks another episode.
        override fun onPlayerError(error: PlaybackException) {
            showLoading(false)
            showError("Lecture impossible\n${error.errorCodeName}")
        }
    }

    /**
     * Posted 30 s after prepare; it reports a dead stream only when the player is still not
     * playing and the loading overlay is still visible.
     */
    private val startupWatchdog = Runnable {
        if (player?.isPlaying != true && binding.loadingOverlay.visibility == View.VISIBLE) {
            showError("Lecture impossible (le flux ne répond pas).\nRéessayez ou choisissez un autre titre.")
        }
    }

    /**
     * Items pass through these static fields rather than Intent extras; only the portal travels in
     * the Intent, read back with getSerializableExtra.
     */
    companion object {
        private const val TAG = "VodPlayerActivity"

        /**
         * Held only from a start call until the next onCreate copies and clears them.
         */
        private var pendingItem:    VodItem?       = null
        private var pendingEpisode: SeriesEpisode? = null
        private var pendingPrevEp:  SeriesEpisode? = null
        private var pendingNextEp:  SeriesEpisode? = null

        /**
         * Clears every episode field so neighbours left by an earlier startEpisode call cannot
         * attach to a movie.
         */
        fun start(context: Context, portal: Portal, item: VodItem) {
            pendingItem    = item
            pendingEpisode = null
            pendingPrevEp  = null
            pendingNextEp  = null
            context.startActivity(
                Intent(context, VodPlayerActivity::class.java)
                    .putExtra("intent_portal", portal),
            )
        }

        /**
         * prevEp and nextEp default to null; playNewEpisode works them out from the shared episode
         * list before calling back in here.
         */
        fun startEpisode(context: Context, portal: Portal, episode: SeriesEpisode,
                         prevEp: SeriesEpisode? = null, nextEp: SeriesEpisode? = null) {
            pendingItem    = null
            pendingEpisode = episode
            pendingPrevEp  = prevEp
            pendingNextEp  = nextEp
            context.startActivity(
                Intent(context, VodPlayerActivity::class.java)
                    .putExtra("intent_portal", portal),
            )
        }

        /**
         * Returns a URL the player can open, or null: blank input gives null; the input is
         * sanitized and localhost is replaced; the result is accepted if
         * ConnectManager.isPlayableUrl says so, or else if it is http or https with a host that is
         * neither localhost nor 127.0.0.1.
         */
        private fun normalizePlayable(cm: ConnectManager, activity: VodPlayerActivity, url: String?): String? {
            if (url.isNullOrBlank()) return null
            val clean = ConnectManager.sanitizeStreamUrl(url)
            val resolved = cm.replaceLocalhostUrl(clean)
            if (ConnectManager.isPlayableUrl(resolved, cm.portalEndpoint)) return resolved

            // Any parse failure leaves scheme and host empty, which falls through to null; a bare
            // path such as /movie/123 has no scheme and is rejected the same way.
            val uri = runCatching { Uri.parse(resolved) }.getOrNull()
            val scheme = uri?.scheme?.lowercase().orEmpty()
            val host = uri?.host?.lowercase().orEmpty()
            if ((scheme == "http" || scheme == "https") && host.isNotBlank() && host != "localhost" && host != "127.0.0.1") {
                return resolved
            }
            return null
        }
    }

    // ── onCreate ───────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation setup and TrialEnforcer.enforce run before the layout is inflated; binding
        // must exist before anything below touches views.
        applyTvLandscapeIfNeeded(this)
        applyStreamingLandscape()
        TrialEnforcer.enforce(this)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isHandheld = isHandheldDevice(this)

        // ── Apply rotation-lock preference (sensor landscape) ──
        if (isHandheld && UserPrefs.isRotationLockPlayback(this)) {
            // The sensor-landscape lock applies only to handheld devices with the preference on.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        // ── Immersive playback on handheld devices ──────────
        if (isHandheld) {
            applyImmersivePlayback(this)
        }

        // Without a portal the activity finishes before initPlayer, so player stays null and
        // onDestroy's null-safe calls still hold.
        portal = intent.getSerializableExtra("intent_portal") as? Portal ?: run {
            Log.e(TAG, "portal is null"); finish(); return
        }

        // Capture & clear statics
        vodItem    = pendingItem
        // Clearing right after copying keeps the companion from holding these objects and gives
        // the next start call a clean slate.
        episode    = pendingEpisode
        prevEp     = pendingPrevEp
        nextEp     = pendingNextEp
        pendingItem    = null
        pendingEpisode = null
        pendingPrevEp  = null
        pendingNextEp  = null

        // Both null means no start call was made for this launch; there is nothing to play.
        if (vodItem == null && episode == null) {
            Log.e(TAG, "Neither vodItem nor episode was set"); finish(); return
        }

        // UI setup — hide channel panels
        binding.guideOverlay.visibility  = View.GONE

        if (isEpisodeMode) {
            val ep = episode!!
            // A blank episode title falls back to the short code: season 2, episode 5 gives S2E5.
            binding.tvPlayerChannelName.text = ep.title.ifBlank { "S${ep.seasonNumber}E${ep.episodeNumber}" }
            binding.tvPlayerChannelNumber.text = "Saison ${ep.seasonNumber}  •  Épisode ${ep.episodeNumber}"
            binding.tvLiveBadge.text = "SÉRIE"
            binding.tvLiveBadge.setTextColor(0xFF00C6BD.toInt())
        } else {
            val vod = vodItem!!
            binding.tvPlayerChannelName.text   = vod.title
            // Joins only the non-blank fields: year 2019, blank duration and rating 7.1 give "2019
            // •  Note 7.1"; all blank gives an empty line.
            binding.tvPlayerChannelNumber.text = listOfNotNull(
                vod.year.ifBlank { null }, vod.duration.ifBlank { null }, vod.rating.ifBlank { null }?.let { "Note $it" },
            ).joinToString("  •  ")
            binding.tvLiveBadge.text = "FILM"
            binding.tvLiveBadge.setTextColor(0xFFF59E0B.toInt())
        }

        // Controls bar: hide irrelevant items
        binding.btnGuide.visibility = if (isEpisodeMode) View.VISIBLE else View.GONE
        // The previous/next and guide buttons exist only for episodes; in episode mode the guide
        // button is relabelled to act as a second way back.
        binding.btnChPrev.visibility = if (isEpisodeMode) View.VISIBLE else View.GONE
        binding.btnChNext.visibility = if (isEpisodeMode) View.VISIBLE else View.GONE

        if (isEpisodeMode) {
            binding.btnChPrev.text = "Préc."
            binding.btnChNext.text = "Suiv."
            binding.btnGuide.text  = "Retour"
            // Dim buttons if no prev/next
            binding.btnChPrev.alpha = if (prevEp != null) 1f else 0.3f
            binding.btnChNext.alpha = if (nextEp == null) 0.3f else 1f
            // playNewEpisode starts a new instance and finishes this one instead of swapping media
            // in place.
            binding.btnChPrev.setOnClickListener { prevEp?.let { ep -> playNewEpisode(ep) } }
            binding.btnChNext.setOnClickListener { nextEp?.let { ep -> playNewEpisode(ep) } }
            binding.btnGuide.setOnClickListener  { finish() }
        }
        binding.btnBack.setOnClickListener { finish() }

        // D-pad center / Enter on the back button
        binding.btnBack.setOnKeyListener { _, code, event ->
            if (event.action == KeyEvent.ACTION_UP && (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)) {
                finish()
                true
            } else false
        }

        // initPlayer creates the player and the HTTP factory that resolveAndPlay relies on;
        // setupVodControls only reads player lazily inside listeners.
        initPlayer()
        setupVodControls()

        // The fetch runs on IO and the result is handled on Main; on null the error stays on
        // screen and resolveAndPlay is never called.
        activityScope.launch {
            val cm = withContext(Dispatchers.IO) { fetchConnectManager(this@VodPlayerActivity) }
            if (cm == null) { showError("Impossible de contacter le portail"); return@launch }
            connectManager = cm
            resolveAndPlay()
        }
    }

    // ── VOD Controls ──────────────────────────────────────────────────────────
    private fun setupVodControls() {
        run {
            binding.vodControlsBar.visibility = View.VISIBLE

            binding.btnVodRwd.visibility = View.VISIBLE
            binding.btnVodPlayPause.visibility = View.VISIBLE
            binding.btnVodFwd.visibility = View.VISIBLE

            // Sets the label at once for immediate feedback; onIsPlayingChanged sets the same text
            // again when the state really changes.
            binding.btnVodPlayPause.setOnClickListener {
                player?.let {
                    if (it.isPlaying) {
                        it.pause()
                        binding.btnVodPlayPause.text = "Lire"
                    } else {
                        it.play()
                        binding.btnVodPlayPause.text = "Pause"
                    }
                }
                showControls()
            }

            binding.btnVodRwd.setOnClickListener {
                // Rewind is clamped at zero, so within 10 s of the start it jumps to the
                // beginning.
                player?.let { p -> p.seekTo((p.currentPosition - 10_000).coerceAtLeast(0L)) }
                showControls()
            }

            binding.btnVodFwd.setOnClickListener {
                player?.let { p -> p.seekTo(p.currentPosition + 10_000) }
                showControls()
            }

            // Progress is treated as a percentage of duration: 25 on a 7,200,000 ms film maps to
            // 1,800,000 ms, shown as 30:00.
            binding.vodSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        val dur = player?.duration ?: return
                        if (dur > 0) {
                            // While dragging only the time label moves; the real seek waits for
                            // release, which avoids one seek per progress step.
                            val newPos = progress.toLong() * dur / 100
                            binding.tvVodTimeCurrent.text = formatMs(newPos)
                        }
                    }
                }
                // While this flag is set, updateSeekBar leaves the thumb and the current-time
                // label alone, so the 500 ms loop does not fight the user's drag.
                override fun onStartTrackingTouch(seekBar: SeekBar) { isSeekBarTracking = true }
                // Seeks only when duration is known; an unknown duration makes the release a
                // no-op.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSeekBarTracking = false
                    val dur = player?.duration ?: return
                    if (dur > 0) {
                        val newPos = seekBar.progress.toLong() * dur / 100
                        player?.seekTo(newPos)
                        showControls()
                    }
                }
            })
        }

        // Aspect ratio cycle button
        binding.btnAspect.visibility = View.VISIBLE
        // cycleResizeMode returns the mode it stored; it is applied to the view and the label at
        // once.
        binding.btnAspect.setOnClickListener {
            val newMode = PlayerDisplayPrefs.cycleResizeMode(this)
            binding.playerView.resizeMode = newMode
            binding.btnAspect.text = PlayerDisplayPrefs.resizeModeLabel(this, newMode)
        }
        binding.btnAspect.text = PlayerDisplayPrefs.resizeModeLabel(this, PlayerDisplayPrefs.getResizeMode(this))

        // Tap video area (no internal controller): show overlay controls
        binding.playerView.setOnClickListener {
            showControls()
        }
        // With the built-in controller off, this click listener is the only way a tap on the video
        // brings back the overlay.
        binding.playerView.isClickable = true

        // Audio & subtitle track buttons
        binding.btnAudio.setOnClickListener { showAudioTrackDialog() }
        binding.btnSubs.setOnClickListener { showSubtitleTrackDialog() }

        // Enter / D-pad Center key support for focusable buttons
        val focusableViews = listOf(
            binding.btnBack, binding.btnChPrev, binding.btnChNext, binding.btnGuide,
            binding.btnAspect, binding.btnVodPlayPause, binding.btnVodRwd, binding.btnVodFwd,
            binding.btnAudio, binding.btnSubs,
        )
        // Maps Enter and D-pad center on release to performClick so remotes run the same handlers
        // as taps; for btnBack this replaces the key listener set in onCreate, and its click
        // handler also finishes.
        for (v in focusableViews) {
            v.setOnKeyListener { _, code, event ->
                if (event.action == KeyEvent.ACTION_UP && (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)) {
                    v.performClick()
                    true
                } else false
            }
        }

        // Shows the controls once at startup, which also starts the first auto-hide countdown.
        showControls()
    }

    private fun updateSeekBar() {
        val p = player ?: return
        val dur = p.duration
        if (dur > 0) {
            val pos = p.currentPosition
            if (!isSeekBarTracking) {
                // Example: position 900,000 ms of 3,600,000 gives progress 25, current 15:00 and
                // total 1:00:00; the clamp keeps progress in 0 to 100.
                binding.vodSeekBar.progress = (pos * 100 / dur).toInt().coerceIn(0, 100)
                binding.tvVodTimeCurrent.text = formatMs(pos)
            }
            binding.tvVodTimeTotal.text = formatMs(dur)
            
            // Periodically save playback position
            if (pos > 0 && Math.abs(pos - lastSavedPosMs) > 10_000) {
                val videoId = if (isEpisodeMode) episode!!.id else vodItem!!.id
                if (pos < dur * 0.95) {
                    UserPrefs.savePlaybackPosition(this, videoId, pos)
                } else {
                    // Storing 0 past 95 % means the next open fails the over-30-s test in
                    // playerListener and starts from the beginning.
                    UserPrefs.savePlaybackPosition(this, videoId, 0L) // Mark as finished
                }
                lastSavedPosMs = pos
            }
        }
    }

    /**
     * Starts at 0, so the first save happens once playback passes 10 s.
     */
    private var lastSavedPosMs = 0L

    /**
     * Truncates to whole seconds: 3,725,000 ms gives 1:02:05, and 65,000 ms gives 1:05 with no
     * hour field.
     */
    private fun formatMs(ms: Long): String {
        val totalSec = ms / 1000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }

    /**
     * @param allowRetry retry once shortly after when no audio tracks are known yet.
     */
    private fun showAudioTrackDialog(allowRetry: Boolean = true) {
        // The player's current tracks may be empty until media is loaded.
        val p = player ?: run {
            Toast.makeText(this, "Lecteur non disponible", Toast.LENGTH_SHORT).show()
            return
        }
        val picker = Media3TrackPicker
        val options = picker.collectAudioOptions(p.currentTracks)
        if (options.isEmpty()) {
            // The delayed call passes false, so there is at most one retry, 800 ms later.
            if (allowRetry) {
                Toast.makeText(this, "Chargement des pistes audio… Réessayez.", Toast.LENGTH_SHORT).show()
                binding.root.postDelayed({ showAudioTrackDialog(false) }, 800L)
            } else {
                Toast.makeText(this, "Aucune piste audio détectée. Lancez la lecture puis réessayez.", Toast.LENGTH_LONG).show()
            }
            return
        }
        val labels = options.map { o ->
            if (o.isSelected) "Actuel - ${o.label}" else o.label
        }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Piste audio")
            .setItems(labels) { _, which ->
                val o = options[which]
                // Returns an error message or null; on success the button shows the chosen label
                // cut to 12 characters.
                val err = picker.applyAudioSelection(
                    p, o.trackGroup, o.trackIndex, o.formatId, vodSoftSwitch = true,
                )
                if (err != null) {
                    Toast.makeText(this, "Piste audio : $err", Toast.LENGTH_LONG).show()
                    Log.e(TAG, "applyAudioSelection: $err")
                } else {
                    binding.btnAudio.text = o.label.take(12)
                }
            }
            .show()
    }

    private fun showSubtitleTrackDialog() {
        val p = player ?: run {
            Toast.makeText(this, "Lecteur non disponible", Toast.LENGTH_SHORT).show()
            return
        }
        val picker = Media3TrackPicker
        val textOpts = picker.collectTextOptions(p.currentTracks)
        if (textOpts.isEmpty()) {
            Toast.makeText(this, "Aucun sous-titre disponible", Toast.LENGTH_SHORT).show()
            return
        }
        // The "Désactivé" row always comes first with no option, so row indexes are one greater
        // than textOpts indexes.
        val rows = buildList {
            add(Row("Désactivé", null))
            addAll(textOpts.map { Row(it.label, it) })
        }
        val labels = rows.map { r ->
            val sel = when {
                // "Désactivé" is marked current exactly when no text option is selected.
                r.opt == null -> textOpts.none { it.isSelected }
                else -> r.opt.isSelected
            }
            if (sel) "Actuel - ${r.label}" else r.label
        }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Sous-titres")
            .setItems(labels) { _, which ->
                val row = rows[which]
                // The null option disables text tracks; any other row applies its group and index,
                // and on success the button shows the label cut to 10 characters.
                val err = if (row.opt == null) {
                    picker.disableTextTracks(p)
                } else {
                    picker.applyTextSelection(p, row.opt.trackGroup, row.opt.trackIndex)
                }
                if (err != null) {
                    Toast.makeText(this, "Sous-titres : $err", Toast.LENGTH_LONG).show()
                    Log.e(TAG, "subtitle track: $err")
                } else {
                    binding.btnSubs.text = row.label.take(10)
                }
            }
            .show()
    }

    // ── Player init ────────────────────────────────────────────────────────────
    private fun initPlayer() {
        // Sends a set-top-box style User-Agent with 20 s connect and 30 s read timeouts, and
        // follows redirects between http and https.
        val httpSrc = DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 " +
                    "(KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3")
            .setConnectTimeoutMs(20_000)
            .setReadTimeoutMs(30_000)
            .setAllowCrossProtocolRedirects(true)
        vodHttpDataSourceFactory = httpSrc
        // DefaultDataSource hands http and https URIs to httpSrc and handles other schemes itself.
        val ds = DefaultDataSource.Factory(this, httpSrc)
        // Minimum buffer 15 s, maximum 50 s, 1 s needed to start playback, and 2.5 s needed to
        // resume after a rebuffer.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(15_000, 50_000, 1_000, 2_500)
            .build()
        
        // Audio language preference runs in list order: French codes first, then English, then the
        // multiple and undetermined codes; the exceed flags still select a track when none meets
        // the constraints or the device's capabilities.
        val trackSelector = DefaultTrackSelector(this).apply {
            parameters = buildUponParameters()
                .setPreferredAudioLanguages(
                    "fr", "fra", "fre",
                    "en", "eng",
                    "mul", "und",
                )
                .setMaxAudioChannelCount(8)
                .setExceedAudioConstraintsIfNecessary(true)
                .setExceedRendererCapabilitiesIfNecessary(true)
                .build()
        }

        val rendererFactory = DefaultRenderersFactory(this).apply {
            // Enable decoder fallback
            setEnableDecoderFallback(true)
        }

        val exo = ExoPlayer.Builder(this)
            .setRenderersFactory(rendererFactory)
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(DefaultMediaSourceFactory(ds))
            .setLoadControl(loadControl)
            .build()
        binding.playerView.player = exo
        // Controller disabled — we manage overlay controls from the Activity
        binding.playerView.useController = false
        binding.playerView.controllerAutoShow = false
        // Apply saved aspect ratio / resize mode
        binding.playerView.resizeMode = PlayerDisplayPrefs.getResizeMode(this)
        exo.addListener(playerListener)
        // prepare in resolveAndPlay therefore starts playback as soon as enough is buffered.
        exo.playWhenReady = true
        player = exo
        // Start seek bar updater for VOD
        uiHandler.post(seekUpdateRunnable)
    }

    // ── UI helpers ─────────────────────────────────────────────────────────────
    private fun showLoading(on: Boolean) {
        binding.loadingOverlay.visibility = if (on) View.VISIBLE else View.GONE
        binding.playerLoading.visibility  = if (on) View.VISIBLE else View.GONE
        // Hiding the error here means a later READY clears an error shown earlier.
        if (!on) binding.tvError.visibility = View.GONE
    }
    private fun showError(msg: String) {
        // Leaves the overlay visible but hides the spinner, so the message stands alone.
        binding.loadingOverlay.visibility = View.VISIBLE
        binding.playerLoading.visibility  = View.GONE
        binding.tvError.text = msg
        binding.tvError.visibility = View.VISIBLE
    }

    private fun showResumeDialog(savedPos: Long) {
        // Pauses while the dialog is open; each choice seeks and then plays.
        player?.pause()
        val d = AlertDialog.Builder(this)
            .setTitle("Reprendre la lecture")
            .setMessage("Voulez-vous reprendre là où vous vous étiez arrêté (${formatMs(savedPos)}) ?")
            .setPositiveButton("Reprendre") { _, _ ->
                player?.seekTo(savedPos)
                player?.play()
            }
            .setNegativeButton("Recommencer") { _, _ ->
                player?.seekTo(0)
                player?.play()
            }
            .setOnCancelListener { player?.play() }
            .show()
        // Puts focus on Reprendre so a remote can confirm with a single press.
        d.getButton(AlertDialog.BUTTON_POSITIVE)?.requestFocus()
    }

    // ── Playback resolution ────────────────────────────────────────────────────
    private fun resolveAndPlay() {
        val rawCmd   = if (isEpisodeMode) episode!!.cmd else vodItem!!.cmd
        // Loading label; for season 1, episode 3 titled Pilot it reads "S1E3 Pilot".
        val chNumber = if (isEpisodeMode) "S${episode!!.seasonNumber}E${episode!!.episodeNumber} ${episode!!.title}" else vodItem!!.title

        binding.tvLoadingChannel.text = chNumber
        binding.tvLoadingStatus.text  = "Résolution du flux…"
        binding.loadingOverlay.visibility = View.VISIBLE
        binding.playerLoading.visibility  = View.VISIBLE
        binding.tvError.visibility        = View.GONE

        // Cancelling the earlier job stops a stale resolution from replacing the new one.
        playbackJob?.cancel()
        playbackJob = activityScope.launch {
            // A missing connectManager yields null, which shows the unresolved-stream error.
            val url = withContext(Dispatchers.IO) { connectManager?.let { resolveUrl(it, rawCmd) } }
            if (url.isNullOrBlank()) { showError("Flux non résolu — portail indisponible"); return@launch }
            Log.i(TAG, "▶ [$chNumber] → $url")
            // Headers are set before prepare so the new stream's requests carry them.
            applyVodPlaybackHeaders(url)
            // stop clears any previous media before the new item is prepared.
            player?.stop(); player?.setMediaItem(buildVodMediaItem(url)); player?.prepare()
            scheduleStartupWatchdog()
        }
    }

    /**
     * The type hint comes from substrings of the lowercased URL: one containing .m3u8 or type=m3u8
     * is HLS, .mpd or type=mpd is DASH, and anything else, such as .ts or .mp4, gets no hint.
     */
    private fun buildVodMediaItem(url: String): MediaItem {
        val u = url.lowercase()
        val b = MediaItem.Builder().setUri(Uri.parse(url))
        when {
            u.contains(".m3u8") || u.contains("extension=m3u8") || u.contains("type=m3u8") || u.contains("playlist.m3u") ->
                b.setMimeType(MimeTypes.APPLICATION_M3U8)
            u.contains(".mpd") || u.contains("type=mpd") ->
                b.setMimeType(MimeTypes.APPLICATION_MPD)
            else -> { /* progressive TS/MP4/other: let extractor decide */ }
        }
        return b.build()
    }

    private fun scheduleStartupWatchdog() {
        // Removing any pending copy first means each prepare gets a full 30 s.
        uiHandler.removeCallbacks(startupWatchdog)
        uiHandler.postDelayed(startupWatchdog, 30_000L)
    }

    private fun applyVodPlaybackHeaders(playableUrl: String) {
        val f = vodHttpDataSourceFactory ?: return
        // A linked map keeps insertion order; when the manager's headers include User-Agent,
        // putAll replaces the value.
        val props = linkedMapOf(
            "User-Agent" to (
                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 " +
                    "(KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3"
                ),
        )
        connectManager?.playbackHttpHeaders(playableUrl)?.let { props.putAll(it) }
        f.setDefaultRequestProperties(props)
    }

    /**
     * Resolves the current movie or episode cmd to a playable URL.
     *
     * Series: tries create_link with a list of episode key candidates (raw cmd, then
     * sanitized cmd), then createVodLink, twice; then the sanitized cmd itself and finally
     * the raw cmd when it is a plain http URL.
     *
     * Movies: the sanitized cmd if directly playable, then createVodLink twice, then the
     * raw cmd when it is a plain http URL.
     */
    internal suspend fun resolveUrl(manager: ConnectManager, rawCmdInput: String): String? {
        var rawCmd = rawCmdInput
        var nestedEpisodeKey: String? = null
        // Splits only at the first "||": "abc||12" becomes cmd abc with key 12; when either side
        // is blank the cmd is left whole.
        if (isEpisodeMode && rawCmd.contains("||")) {
            val parts = rawCmd.split("||", limit = 2)
            val base = parts[0].trim()
            val epn = parts.getOrNull(1)?.trim().orEmpty()
            if (base.isNotBlank() && epn.isNotBlank()) {
                rawCmd = base
                nestedEpisodeKey = epn
            }
        }
        Log.d(TAG, "resolveUrl(episode=$isEpisodeMode): raw='${rawCmd.take(80)}' nestedKey=$nestedEpisodeKey")

        // Sanitized cmd with localhost replaced
        val sanitized = ConnectManager.sanitizeStreamUrl(rawCmd)
        // Both forms are computed once and reused by every attempt below.
        val preResolved = manager.replaceLocalhostUrl(sanitized)

        if (isEpisodeMode) {
            val ep = episode!!
            // Build a rich list of episode_id candidates to try as series->link params
            val seriesKeys = buildList {
                nestedEpisodeKey?.let { add(it) }
                if (ep.id.isNotBlank() && !ep.id.contains("_")) add(ep.id)          // skip compound IDs like "8100_10"
                if (ep.seasonNumber > 0 && ep.episodeNumber > 0) {
                    add("${ep.seasonNumber}_${ep.episodeNumber}")
                    add("${ep.seasonNumber}:${ep.episodeNumber}")
                    add("S${ep.seasonNumber}E${ep.episodeNumber}")
                    add("${ep.seasonNumber}x${ep.episodeNumber}")
                }
                if (!ep.seasonId.isNullOrBlank() && ep.episodeNumber > 0) {
                    add("${ep.seasonId}_${ep.episodeNumber}")
                    add("${ep.seasonId}:${ep.episodeNumber}")
                }
                if (ep.id.isNotBlank()) add(ep.id)
                if (ep.episodeNumber > 0) add(ep.episodeNumber.toString())
                if (!ep.seasonId.isNullOrBlank()) add(ep.seasonId!!)
                // The empty key is tried last and asks for a link on the series cmd alone.
                add("") // plain create_link on the series cmd
            }.distinct()

            // Two passes, each trying every key and then createVodLink; with the ten keys above,
            // one pass makes up to 22 portal calls, so up to 44 in all.
            for (attempt in 0..1) {
                for (episodeKey in seriesKeys) {
                    // The sanitized cmd is tried only when the raw call throws or returns null; a
                    // non-null but unplayable reply skips it for that key.
                    val r1 = runCatching { manager.createSeriesLink(rawCmd, episodeKey) }.getOrNull()
                        ?: runCatching { manager.createSeriesLink(sanitized, episodeKey) }.getOrNull()
                    val resolved = normalizePlayable(manager, this@VodPlayerActivity, r1)
                    if (resolved != null) {
                        Log.d(TAG, "  → series create_link OK attempt=$attempt key='${episodeKey.take(40)}'")
                        return resolved
                    }
                }

                val r2 = runCatching { manager.createVodLink(rawCmd) }.getOrNull()
                    ?: runCatching { manager.createVodLink(sanitized) }.getOrNull()
                val resolved2 = normalizePlayable(manager, this@VodPlayerActivity, r2)
                if (resolved2 != null) {
                    Log.d(TAG, "  → series createVodLink fallback OK attempt=$attempt")
                    return resolved2
                }
            }

            // Last resort for series: the sanitized cmd itself.
            val r3 = normalizePlayable(manager, this@VodPlayerActivity, preResolved)
            if (r3 != null) {
                Log.d(TAG, "  → series direct cmd (sanitized) OK")
                return r3
            }

            // If still local placeholder style, we can still try it as a raw fallback URL only when explicitly HTTP.
            if (rawCmd.startsWith("http") && !rawCmd.contains("localhost") && !rawCmd.contains("127.0.0.1")) {
                Log.d(TAG, "  → series raw http fallback")
                return rawCmd.trim()
            }

            Log.e(TAG, "  → series: all strategies failed")
            return null
        } else {
            // Movies try the direct cmd before any portal call, the reverse of the series order.
            val r1 = normalizePlayable(manager, this@VodPlayerActivity, preResolved)
            if (r1 != null) {
                Log.d(TAG, "  → movie direct URL")
                return r1
            }

            // Movie: try createVodLink then raw
            repeat(2) { attempt ->
                val resolved = runCatching { manager.createVodLink(rawCmd) }.getOrNull()
                    ?: runCatching { manager.createVodLink(sanitized) }.getOrNull()
                val madeVod = normalizePlayable(manager, this@VodPlayerActivity, resolved)
                if (madeVod != null) {
                    Log.d(TAG, "  → movie createVodLink attempt ${attempt + 1}")
                    return madeVod
                }
            }
            if (rawCmd.startsWith("http") && !rawCmd.contains("localhost") && !rawCmd.contains("127.0.0.1")) {
                Log.d(TAG, "  → movie raw cmd fallback")
                return rawCmd
            }
            Log.e(TAG, "  → movie: all strategies failed")
            return null
        }
    }

    private fun playNewEpisode(ep: SeriesEpisode) {
        // Neighbours come from the shared list, matched on both id and cmd; idx -1 gives no
        // neighbours, and idx 0 gives no previous one.
        val list       = SeriesDetailActivity.episodeListHolder
        val idx        = list.indexOfFirst { it.id == ep.id && it.cmd == ep.cmd }
        val newPrevEp  = if (idx > 0) list.getOrNull(idx - 1) else null
        val newNextEp  = if (idx >= 0) list.getOrNull(idx + 1) else null
        startEpisode(this, portal, ep, newPrevEp, newNextEp)
        // finish triggers onStop, which saves the current episode's position before the next one
        // opens.
        finish()
    }

    // ── Auto-hide controls ─────────────────────────────────────────────────────
    private fun showControls() {
        binding.controlsOverlay.visibility = View.VISIBLE
        if (isEpisodeMode || vodItem != null) {
            binding.vodControlsBar.visibility = View.VISIBLE
        }
        uiHandler.removeCallbacks(hideCtrlsRunnable)
        // Shorter on handheld devices; removing the pending hide first makes each call restart the
        // countdown.
        val delay = if (isHandheld) 2_000L else 5_000L
        uiHandler.postDelayed(hideCtrlsRunnable, delay)
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────────
    override fun onStart()  { super.onStart();  player?.play()  ; uiHandler.post(seekUpdateRunnable) }
    override fun onStop()   {
        super.onStop()
        val p = player
        if (p != null) {
            val pos = p.currentPosition
            val dur = p.duration
            // Same 95 % rule as updateSeekBar; a zero position or unknown duration saves nothing.
            if (pos > 0 && dur > 0) {
                val videoId = if (isEpisodeMode) episode!!.id else vodItem!!.id
                if (pos < dur * 0.95) {
                    UserPrefs.savePlaybackPosition(this, videoId, pos)
                } else {
                    UserPrefs.savePlaybackPosition(this, videoId, 0L)
                }
            }
        }
        player?.pause(); uiHandler.removeCallbacks(seekUpdateRunnable)
    }
    /**
     * Removes callbacks and cancels coroutines before releasing, so no runnable or job touches a
     * released player.
     */
    override fun onDestroy() { uiHandler.removeCallbacksAndMessages(null); playbackJob?.cancel(); activityScope.cancel(); player?.release(); player = null; super.onDestroy() }

    // ── Remote / keyboard input ────────────────────────────────────────────────
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any key shows controls first
        showControls()
        // On button/overlay focus, let D-pad navigate buttons naturally
        if (currentFocus != null && currentFocus != binding.playerView && currentFocus != binding.root) {
            // When a button has focus, D-pad keys keep their default focus movement; showControls
            // has already restarted the hide timer.
            return super.onKeyDown(keyCode, event)
        }
        // With focus on the video or root: center shows the controls, down moves focus to the
        // audio button, left and right seek 10 s (left clamped at zero), play/pause toggles, and
        // back closes.
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER  -> { showControls(); true }
            KeyEvent.KEYCODE_DPAD_DOWN -> { binding.btnAudio.requestFocus(); true }
            KeyEvent.KEYCODE_DPAD_RIGHT -> { player?.let { it.seekTo(it.currentPosition + 10_000) }; true }
            KeyEvent.KEYCODE_DPAD_LEFT  -> { player?.let { it.seekTo((it.currentPosition - 10_000).coerceAtLeast(0L)) }; true }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                player?.let { if (it.isPlaying) { it.pause(); binding.btnVodPlayPause.text = "Lire" }
                    else { it.play(); binding.btnVodPlayPause.text = "Pause" } }
                true
            }
            KeyEvent.KEYCODE_BACK -> { finish(); true }
            else -> super.onKeyDown(keyCode, event)
        }
    }

}
