/*
 * Pairs a display label with an optional text track choice.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.utils.Media3TrackPicker

data class Row(val label: String, val opt: Media3TrackPicker.TextOption?)
