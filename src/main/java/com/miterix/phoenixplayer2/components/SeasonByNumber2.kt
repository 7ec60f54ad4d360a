/*
 * Orders seasons by ascending number, and compareValues ranks null lowest.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.model.SeriesSeason

private class SeasonByNumber2 : Comparator<SeriesSeason> {
    override fun compare(a: SeriesSeason, b: SeriesSeason): Int {
        return compareValues(a.number, b.number)
    }
}
