package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

private suspend fun SeriesDetailActivity.refreshSeriesDetails(connectManager: ConnectManager)  {

    // Syncs this series for the activity's current portal title and URL.
    vodRepo.syncSeriesDetails(
        connectManager = connectManager,
        portalTitle = portal.title,
        baseUrl = portal.url,
        categoryId = seriesItem.id
    )
}
