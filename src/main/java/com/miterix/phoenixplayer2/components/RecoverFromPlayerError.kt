/*
 * After 1.5 seconds, re-resolves the channel's stream command to a URL and reloads the player; a
 * missing command or URL only hides the loading indicator.
 */
package com.miterix.phoenixplayer2.components

import android.net.Uri
import androidx.media3.common.MediaItem
import com.miterix.phoenixplayer2.model.Channel
import kotlinx.coroutines.delay

// Waits briefly, re-resolves the channel's stream URL and restarts playback.
suspend fun recoverFromPlayerError(activity: PlayerActivity, channel: Channel) {
        delay(1500)
        // A throwing videoUrl getter counts the same as a missing command.
        val rawCmd = try { channel.videoUrl } catch (_: Throwable) { null }
        if (rawCmd.isNullOrBlank()) {
            activity.showLoading(false); return
        }
        val url = activity.resolveStreamUrl(rawCmd, channel.displayName ?: "")
        if (url.isNullOrBlank()) {
            activity.showLoading(false); return
        }
        activity.updatePlaybackRequestHeaders(url)
        // Stopping and clearing first leaves the new URL as the only media item.
        activity.player?.stop()
        activity.player?.clearMediaItems()
        activity.player?.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        activity.player?.prepare()
    }
