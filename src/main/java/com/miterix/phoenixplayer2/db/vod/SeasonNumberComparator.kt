/*
 * Orders seasons by their number, ascending, for sorting season lists.
 */
package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.model.SeriesSeason

class SeasonNumberComparator : Comparator<SeriesSeason> {
    override fun compare(a: SeriesSeason, b: SeriesSeason) =
        compareValues(a.number, b.number)
}
