/*
 * Replaces one category's cached items for a portal with the accumulated list, turning each item
 * into a database row.
 */
package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.model.VodItem

class VodCategorySync(private val repository: VodCacheRepository, private val pk: String, private val categoryId: String, private val accumulated: ArrayList<VodItem>) {
    suspend operator fun invoke() {
        // Deleting before the upsert removes rows the new list no longer has, so only the current
        // items stay cached.
        repository.dao.deleteVodItemsForCategory(pk, categoryId)
        repository.dao.upsertVodItems(
            accumulated
                .filter { it.cmd.isNotBlank() }
                .map { item ->
                    VodItemEntity(
                        portalKey = pk, vodId = item.id, categoryId = item.categoryId,
                        title = item.title, cmd = item.cmd, description = item.description,
                        year = item.year, duration = item.duration, rating = item.rating,
                        cover = item.cover, director = item.director,
                        actors = item.actors, genre = item.genre
                    )
                }
        )
    }
}
