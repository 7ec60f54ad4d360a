package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesItem

/** Runs ONE paginated series fetch. */
internal suspend fun fetchSeriesPage(
    manager: ConnectManager,
    categoryId: String?,
    page: Int,
): List<SeriesItem> =
    manager.getSeriesItems(categoryId, page)
