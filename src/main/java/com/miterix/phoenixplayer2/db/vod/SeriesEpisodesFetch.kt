/*
 * Wraps a suspending episode request for one season; unlike SeasonEpisodesFetch, it passes only
 * the season number, not the season object.
 */
package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.SeriesSeason

class SeriesEpisodesFetch(private val manager: ConnectManager, private val seriesId: String, private val season: SeriesSeason) {
    suspend operator fun invoke(): List<SeriesEpisode>? = manager.getSeriesEpisodes(seriesId, season.number)
}
