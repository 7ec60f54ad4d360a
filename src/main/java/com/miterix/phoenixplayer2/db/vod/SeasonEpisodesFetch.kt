/*
 * Wraps one suspending request for a season's episodes, so the caller can run it later through
 * invoke() with the whole season object.
 */
package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.SeriesSeason

class SeasonEpisodesFetch(private val manager: ConnectManager, private val seriesId: String, private val season: SeriesSeason) {
    suspend operator fun invoke(): List<SeriesEpisode>? = manager.getSeriesEpisodesForSeason(seriesId, season)
}
