/*
 * Routes a genre fetch to the movie or series category call on the manager, chosen by cache type.
 */
package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.VodGenre

/** Reads the genre list for [type]. */
internal suspend fun fetchGenreCategories(
    type: VodCacheType,
    manager: ConnectManager,
): List<VodGenre> = when (type) {
    VodCacheType.VOD    -> manager.getVodCategories()
    // With no else branch, any new cache type needs its own branch here.
    VodCacheType.SERIES -> manager.getSeriesCategories()
}
