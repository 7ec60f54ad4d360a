/*
 * Defers fetching every season of one series until invoke() runs; a null result is passed straight
 * through.
 */
package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesSeason

class SeriesSeasonsFetch(private val manager: ConnectManager, private val seriesId: String) {
    suspend operator fun invoke(): List<SeriesSeason>? = manager.getSeriesSeasons(seriesId)
}
