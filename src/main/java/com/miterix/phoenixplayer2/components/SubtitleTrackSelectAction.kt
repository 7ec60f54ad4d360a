/*
 * Applies a subtitle choice picked by row index: a row with no option disables text tracks, and
 * any other row selects its group and track index. The subtitles button is relabelled only on
 * success, and each failure is logged.
 */
package com.miterix.phoenixplayer2.components

import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import com.miterix.phoenixplayer2.utils.Media3TrackPicker

internal class SubtitleTrackSelectAction(
    private val rows: ArrayList<SubtitleTrackRow>,
    private val player: ExoPlayer,
    private val activity: PlayerActivity
) : (Int) -> String? {
    // Returns an error message to show, or null when the selection was applied.
    override fun invoke(which: Int): String? {
        // An out-of-range which throws rather than returning an error.
        val row = rows[which]
        val opt = row.opt
        return if (opt == null) {
            val err = Media3TrackPicker.disableTextTracks(player)
            if (err != null) {
                Log.e("PlayerActivity", "disableTextTracks: $err")
                "Sous-titres : $err"
            } else {
                activity.binding.btnSubs.text = "S-Titres"
                null
            }
        } else {
            val err = Media3TrackPicker.applyTextSelection(player, opt.trackGroup, opt.trackIndex)
            if (err != null) {
                Log.e("PlayerActivity", "applyTextSelection: $err")
                "Sous-titres : $err"
            } else {
                // The label is cut to its first 10 characters, and a shorter label stays whole.
                activity.binding.btnSubs.text = opt.label.take(10)
                null
            }
        }
    }
}
