/*
 * Loads the seasons and episodes of the activity's series through LocalIptvSeriesLoader.
 * fetchSeriesDetail lets callers outside this file reach the private extension.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.server.LocalIptvSeriesLoader

private suspend fun SeriesDetailActivity.loadSeriesDetailResult(
    connectManager: ConnectManager
): LocalIptvSeriesLoader.SeriesDetailResult {
    return LocalIptvSeriesLoader.load(
        connect = connectManager,
        seriesId = seriesItem.id
    )
}

/** The loader's seasons and episodes for the activity's series. */
internal suspend fun fetchSeriesDetail(manager: ConnectManager, activity: SeriesDetailActivity) = activity.loadSeriesDetailResult(manager)
