package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.utils.Media3TrackPicker

/** Une ligne de la boîte de dialogue audio (opt null = sélection par défaut, ou un choix du player). */
data class AudioTrackRow(
    val label: String,
    val opt: Media3TrackPicker.AudioOption?
) {
    /**
     * Prints as Row(...) instead of the data-class default AudioTrackRow(...).
     */
    override fun toString(): String = "Row(label=$label, opt=$opt)"
}
