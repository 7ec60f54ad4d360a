package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesEpisode

/** Fetches the full episode list for a series. */
internal suspend fun fetchSeriesEpisodes(
    manager: ConnectManager,
    seriesId: String,
): List<SeriesEpisode> = manager.getSeriesEpisodesAll(seriesId)
