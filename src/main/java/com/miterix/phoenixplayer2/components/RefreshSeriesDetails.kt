/*
 * Has the repository sync this series' details through the connection, under the current portal's
 * title and URL.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager

internal suspend fun SeriesDetailActivity.refreshSeriesDetails(connectManager: ConnectManager)  {

    vodRepo.syncSeriesDetails(
        cm = connectManager,
        portalTitle = portal.title,
        portalUrl = portal.url,
        seriesId = seriesItem.id
    )
}
