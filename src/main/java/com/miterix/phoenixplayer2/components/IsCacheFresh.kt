/*
 * Asks the repository whether one category of this portal is fresh.
 */
package com.miterix.phoenixplayer2.components

internal suspend fun VodBrowserActivity.isCacheFresh(catId: String, isSeries: Boolean) = vodRepo.isCategoryFresh(portal.title, portal.url, catId, isSeries)
