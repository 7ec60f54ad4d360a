package com.miterix.phoenixplayer2.db.vod

/** Upserts a list of series rows and lazily clears the category's
 *  previous contents on first non-empty batch. */
internal suspend fun VodCacheRepository.upsertSeriesBatch(
    pk: String,
    categoryId: String,
    entities: List<SeriesItemEntity>,
    wroteAnything: Boolean,
): Boolean {
    if (entities.isEmpty()) return wroteAnything
    // Deletes only before the first non-empty batch; empty batches never clear, and later batches
    // append.
    if (!wroteAnything) dao.deleteSeriesItemsForCategory(pk, categoryId)
    dao.upsertSeriesItems(entities)
    return true
}
