package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.SeriesSeason

/** Episodes for one season; falls back to lookup by season number when the first query yields none. */
internal suspend fun fetchSeasonEpisodes(
    manager: ConnectManager,
    activity: SeriesDetailActivity,
    season: SeriesSeason
): List<SeriesEpisode> {
    // An exception here is treated like an empty result, so it also triggers the fallback.
    val forSeason = runCatching {
        manager.getSeriesEpisodesForSeason(activity.seriesItem.id, season)
    }.getOrDefault(emptyList())
    if (forSeason.isNotEmpty()) return forSeason
    // If the fallback fails too, the result is an empty list; neither query's exception reaches
    // the caller.
    return runCatching {
        manager.getSeriesEpisodes(activity.seriesItem.id, season.number)
    }.getOrDefault(emptyList())
}
