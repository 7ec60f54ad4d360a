package com.miterix.phoenixplayer2.db.vod

/** Wipes + inserts an episode list for a series. */
internal suspend fun VodCacheRepository.replaceEpisodes(
    pk: String,
    seriesId: String,
    episodeEntities: List<SeriesEpisodeEntity>,
) {
    // Episodes missing from episodeEntities are dropped; an empty list clears the series.
    dao.deleteEpisodes(pk, seriesId)
    dao.upsertEpisodes(episodeEntities)
}
