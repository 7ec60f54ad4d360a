/*
 * Pairs a shown label with an optional text track; null means subtitles off.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.utils.Media3TrackPicker

data class SubtitleTrackRow(
    val label: String,
    val opt: Media3TrackPicker.TextOption?
)
