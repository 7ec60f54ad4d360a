package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.server.LocalIptvSeriesLoader

private suspend fun SeriesDetailActivity.loadSeriesDetailResult(
    connectManager: ConnectManager
): LocalIptvSeriesLoader.SeriesDetailResult {
    // Only the series id is passed, so the portal plays no part here.
    return LocalIptvSeriesLoader.load(
        connectManager = connectManager,
        seriesId = seriesItem.id
    )
}
