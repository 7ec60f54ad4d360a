package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.model.SeriesItem
import com.miterix.phoenixplayer2.model.VodItem
import java.util.Comparator
import kotlin.comparisons.compareValues
import kotlin.text.toFloatOrNull

// Orders items by rating, highest first; ratings that are not numbers count as 0.
internal class RatingComparator<T>: Comparator<Any> {
    /**
     * b's rating is compared to a's to give descending order, e.g. a=7.5, b=8.0 sorts b first.
     * Other types count as 0.
     */
    override fun compare(a: Any, b: Any): Int { val rb = if(b is VodItem) b.rating.toFloatOrNull() ?: 0f else if(b is SeriesItem) b.rating.toFloatOrNull() ?: 0f else 0f; val ra = if(a is VodItem) a.rating.toFloatOrNull() ?: 0f else if(a is SeriesItem) a.rating.toFloatOrNull() ?: 0f else 0f; return compareValues(rb, ra) }
}
