/*
 * Orders SeriesSeason values by ascending number, comparing them through Kotlin's compareValues.
 */
package com.miterix.phoenixplayer2.api

import com.miterix.phoenixplayer2.model.SeriesSeason

class FetchSeriesSeasonListComparator : Comparator<SeriesSeason> {
    override fun compare(a: SeriesSeason, b: SeriesSeason): Int = compareValues(a.number, b.number)
}
