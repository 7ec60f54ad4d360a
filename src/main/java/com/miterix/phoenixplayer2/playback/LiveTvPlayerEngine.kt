package com.miterix.phoenixplayer2.playback

import android.content.Context
import android.net.Uri
import android.view.Surface
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

/**
 * The ExoPlayer under TvPlayer, set up as the live player is (long HTTP timeouts, cross-protocol
 * redirects, 15–50 s of buffer). Every HTTP request of a stream carries the headers it was loaded
 * with.
 */
class LiveTvPlayerEngine(private val context: Context, val profile: Profile) {

    enum class Profile { ANDROID_TV_TUNER }

    private val httpDataSourceFactory = DefaultHttpDataSource.Factory()
        .setConnectTimeoutMs(20_000)
        .setReadTimeoutMs(30_000)
        .setAllowCrossProtocolRedirects(true)

    private var exoPlayer: ExoPlayer? = null

    /** Builds the player; a second call keeps the one already built. */
    fun start() {
        if (exoPlayer != null) return
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(15_000, 50_000, 1_000, 2_500)
            .build()
        exoPlayer = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(context, httpDataSourceFactory)))
            .setLoadControl(loadControl)
            .build()
    }

    /** Throws until [start] has run, and after [release]. */
    fun getExoPlayer(): ExoPlayer = checkNotNull(exoPlayer) { "LiveTvPlayerEngine is not started" }

    /** Plays [url], sending [headers] (User-Agent included) with each of its HTTP requests. */
    fun loadPlayableUrlWithMergedHeaders(url: String, headers: Map<String, String>) {
        val player = getExoPlayer()
        // Headers must be set before prepare() so the new stream's requests carry them.
        httpDataSourceFactory.setDefaultRequestProperties(headers)
        player.stop()
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        player.prepare()
        player.playWhenReady = true
    }

    fun setVideoSurface(surface: Surface?) {
        getExoPlayer().setVideoSurface(surface)
    }

    fun stopPlayback() {
        exoPlayer?.stop()
    }

    fun release() {
        exoPlayer?.release()
        exoPlayer = null
    }

    fun addListener(listener: Player.Listener) {
        getExoPlayer().addListener(listener)
    }

    fun removeListener(listener: Player.Listener) {
        exoPlayer?.removeListener(listener)
    }
}
