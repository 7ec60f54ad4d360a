/*
 * Reads one category's cached items from the activity's VOD repository, keyed by the current
 * portal's title and URL plus the category id.
 */
package com.miterix.phoenixplayer2.components

import java.io.Serializable

/**
 * Reads the cached series or VOD items of a category.
 */
internal class CachedCategoryItems(
    private val activity: VodBrowserActivity,
    private val isSeries: Boolean,
    private val catId: String
) {
    suspend operator fun invoke(): List<Serializable> {
        val repo = activity.vodRepo
        val p = activity.portal
        // True reads the series cache and false reads the VOD cache.
        return if (isSeries) {
            repo.getCachedSeriesItems(p.title, p.url, catId)
        } else {
            repo.getCachedVodItems(p.title, p.url, catId)
        }
    }
}
