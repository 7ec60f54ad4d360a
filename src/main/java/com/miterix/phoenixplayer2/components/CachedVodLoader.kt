/*
 * Fetches one category's cached VOD items from the activity's repository, keyed by the current
 * portal's title and URL and the category id.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.model.VodItem

/**
 * Loads the cached VOD items of a category.
 */
internal class CachedVodLoader(
    private val activity: VodBrowserActivity,
    private val catId: String
) {
    suspend operator fun invoke(): List<VodItem> {
        return activity.vodRepo.getCachedVodItems(
            activity.portal.title,
            activity.portal.url,
            catId
        )
    }
}
