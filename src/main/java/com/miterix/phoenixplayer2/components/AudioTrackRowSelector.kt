/*
 * Applies the audio track picked in the dialog to the player. A row without an option clears audio
 * overrides, and a row with one is applied through Media3TrackPicker. On success it returns null
 * and updates the audio button's text; on failure it returns an error message for the UI.
 */
package com.miterix.phoenixplayer2.components

import android.util.Log
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.miterix.phoenixplayer2.utils.Media3TrackPicker
import java.util.ArrayList

/**
 * Applique le choix piste audio ; retourne un message d’erreur optionnel pour la UI.
 */
class AudioTrackRowSelector(
    private val rows: ArrayList<AudioTrackRow>,
    private val player: ExoPlayer,
    private val activity: PlayerActivity
) : (Int) -> String? {
    /**
     * which must be a valid index into rows, otherwise rows[which] throws.
     */
    override fun invoke(which: Int): String? {
        val row = rows[which]
        val opt = row.opt
        return if (opt == null) {
            // Removing audio overrides and re-enabling the audio type lets the player choose its
            // own track again.
            player.trackSelectionParameters = player.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
                .build()
            activity.binding.btnAudio.text = "Audio"
            null
        } else {
            val err = Media3TrackPicker.applyAudioSelection(
                player,
                opt.trackGroup,
                opt.trackIndex,
                opt.formatId,
                false
            )
            // On failure the button text is left as it was.
            if (err != null) {
                Log.e("PlayerActivity", "applyAudioSelection: $err")
                "Piste audio : $err"
            } else {
                // Only the first 12 characters are shown, so a 20-character label is cut to 12.
                activity.binding.btnAudio.text = opt.label.take(12)
                null
            }
        }
    }
}
