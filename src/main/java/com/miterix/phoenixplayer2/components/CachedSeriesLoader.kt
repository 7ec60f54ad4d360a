/*
 * Fetches one category's cached series items from the activity's repository, keyed by the portal's
 * title and URL, which are read again on every invocation.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.model.SeriesItem

/**
 * Loads the cached series items of a category.
 */
internal class CachedSeriesLoader(
    private val activity: VodBrowserActivity,
    private val catId: String
) {
    suspend operator fun invoke(): List<SeriesItem> {
        return activity.vodRepo.getCachedSeriesItems(
            activity.portal.title,
            activity.portal.url,
            catId
        )
    }
}
