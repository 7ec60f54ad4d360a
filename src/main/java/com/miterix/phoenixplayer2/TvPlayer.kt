/*
 * Adapts a live-TV playback engine to a player-style API for TV input code. The engine is created
 * and started with the construction of TvPlayer, and most calls go straight to the ExoPlayer it
 * exposes. init sends a URL with merged request headers to the engine. Track selection and the
 * selected-format query translate TvTrackInfo track types into media3 track types.
 */
package com.miterix.phoenixplayer2

import android.content.Context
import android.media.PlaybackParams
import android.media.tv.TvTrackInfo
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.TrackSelector
import com.miterix.phoenixplayer2.playback.LiveTvPlayerEngine

/**
 * TV / Live-IPTV player wrapper around [LiveTvPlayerEngine].
 */
class TvPlayer(context: Context) {

    /**
     * Starting the engine here means it is already running before init is called.
     */
    private val engine: LiveTvPlayerEngine = LiveTvPlayerEngine(context, LiveTvPlayerEngine.Profile.ANDROID_TV_TUNER).apply {
        start()
    }

    /**
     * Fetched from the engine on every access instead of being kept in a field.
     */
    private val player: ExoPlayer get() = engine.getExoPlayer()

    fun init(url: String, requestHeaders: Map<String, String> = emptyMap()) {
        // Default User-Agent first, so caller-supplied headers can override it.
        val merged = LinkedHashMap<String, String>()
        merged.put("User-Agent",
            "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3")
        // Map keys are case-sensitive, so only an exact "User-Agent" key replaces the default;
        // "user-agent" would be added as a second entry.
        merged.putAll(requestHeaders)
        engine.loadPlayableUrlWithMergedHeaders(
            url,
            merged
        )
    }

    val videoFormat: Format?
        get() = player.videoFormat
    val audioFormat: Format?
        get() = player.audioFormat

    fun selectTrack(trackInfo: TvTrackInfo) {
        // Non-audio tracks, and audio tracks with a null language, leave the selector unchanged.
        if (trackInfo.type == TvTrackInfo.TYPE_AUDIO) {
            // Minimal support: language-based audio selection.
            if (trackInfo.language != null) {
                // A freshly built parameter set replaces the selector's previous parameters as a
                // whole, not just the two values set here.
                val parameters = DefaultTrackSelector.ParametersBuilder()
                    .setPreferredAudioLanguage(trackInfo.language)
                    .setTunnelingEnabled(false)
                    .build()
                (player.trackSelector as DefaultTrackSelector).setParameters(parameters)
                player.prepare()
            }
        }
    }

    fun setTrackSelector(selector: TrackSelector?) {
        // LiveTvPlayerEngine owns the track selector; this method is a no-op.
    }

    fun setSurface(surface: Surface?) {
        engine.setVideoSurface(surface)
    }
    fun stop() {
        engine.stopPlayback()
    }
    fun release() {
        engine.release()
    }

    fun setVolume(volume: Float) {
        player.volume = volume
    }
    fun pause() {}
    fun play() {
        player.play()
    }
    fun addListener(listener: Player.Listener?) {
        // Null listeners are ignored, so registration is never forwarded with null.
        if (listener == null) return
        engine.addListener(listener)
    }
    /**
     * ExoPlayer reports C.TIME_UNSET while the duration is unknown.
     */
    fun getDuration(): Long { return player.duration }
    fun getCurrentPosition(): Long { return player.currentPosition  }
    fun seekTo(positionMs: Long) { player.seekTo(positionMs) }
    fun seekTo(mediaItemIndex: Int, positionMs: Long) { player.seekTo(mediaItemIndex, positionMs)  }
    fun setPlaybackParams(params: PlaybackParams) {
        // Only the speed is copied, and pitch stays at its default of 1. PlaybackParams.getSpeed
        // throws if no speed was set on params.
        player.playbackParameters = PlaybackParameters(params.speed)
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    fun removeListener(listener: Player.Listener?) {
        if (listener == null) return
        engine.removeListener(listener)
    }
    fun prepare() {
        player.prepare()
    }

    /**
     * Returns one of the Player.STATE_* constants.
     */
    fun getPlaybackState(): Int = player.playbackState

    fun getFormats(): List<Format> {
        // Stub: always returns an empty list.
        return emptyList()
    }

    /**
     * Returns the selected formats of the current track groups matching the given [TvTrackInfo] track type.
     */
    fun getSelectedFormats(trackType: Int): List<Format> {
        val out = ArrayList<Format>()

        // Any other type maps to TRACK_TYPE_UNKNOWN, so only groups of unknown type can match.
        val media3Type = when (trackType) {
            TvTrackInfo.TYPE_VIDEO -> C.TRACK_TYPE_VIDEO
            TvTrackInfo.TYPE_AUDIO -> C.TRACK_TYPE_AUDIO
            TvTrackInfo.TYPE_SUBTITLE -> C.TRACK_TYPE_TEXT
            else -> C.TRACK_TYPE_UNKNOWN
        }

        val groups = player.currentTracks.groups
        for (group in groups) {
            // For example, TYPE_AUDIO with one audio group of three tracks where only index 1 is
            // selected returns a single format.
            if (group.type != media3Type) continue
            val mediaGroup = group.mediaTrackGroup
            // Only the formats of the group's selected tracks are added.
            for (i in 0 until mediaGroup.length) {
                if (group.isTrackSelected(i)) out.add(mediaGroup.getFormat(i))
            }
        }
        return out
    }
}
