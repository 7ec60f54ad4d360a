/*
 * Orders SeriesSeason values by their number field through compareValues, for sorting a series'
 * seasons.
 */
package com.miterix.phoenixplayer2.server

import com.miterix.phoenixplayer2.model.SeriesSeason

internal class SeriesDetailSeasonComparator : Comparator<SeriesSeason> {
    override fun compare(season1: SeriesSeason, season2: SeriesSeason): Int {
        // Orders seasons by season number, ascending.
        return compareValues(season1.number, season2.number)
    }
}
