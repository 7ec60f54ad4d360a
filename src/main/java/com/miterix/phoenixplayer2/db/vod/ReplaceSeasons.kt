package com.miterix.phoenixplayer2.db.vod

/** Wipes + inserts the season list for a series. Mirrors
 *  [replaceEpisodes] — keeps `portalKey+seriesId` scope. */
internal suspend fun VodCacheRepository.replaceSeasons(
    pk: String,
    seriesId: String,
    seasonEntities: List<SeriesSeasonEntity>,
) {
    // Seasons missing from seasonEntities are dropped; an empty list clears the series.
    dao.deleteSeasons(pk, seriesId)
    dao.upsertSeasons(seasonEntities)
}
