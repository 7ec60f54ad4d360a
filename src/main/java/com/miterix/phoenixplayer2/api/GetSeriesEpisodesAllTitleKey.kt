/*
 * Maps a SeriesEpisode to its title, giving a Comparable key for ordering episodes.
 */
package com.miterix.phoenixplayer2.api

import com.miterix.phoenixplayer2.model.SeriesEpisode

object GetSeriesEpisodesAllTitleKey : (SeriesEpisode) -> Comparable<*> {
    override fun invoke(episode: SeriesEpisode): Comparable<*> = episode.title
}
