/*
 * Runs a progressive series sync for one category of the current portal, reporting progress
 * through a callback bound to that category.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

internal class SyncCategoryTask(
    private val activity: VodBrowserActivity,
    private val manager: ConnectManager,
    private val catId: String
) {

    suspend operator fun invoke(): Boolean {
        // Any thrown exception becomes false, and the sync's own return value is ignored.
        return runCatching {
            activity.vodRepo.syncSeriesCategoryProgressive(
                manager,
                activity.portal.title,
                activity.portal.url,
                catId,
                SyncProgressCallback(activity, catId)
            )
        }.isSuccess
    }
}
