package com.miterix.phoenixplayer2.db.vod

import com.miterix.phoenixplayer2.model.VodGenre

internal suspend fun VodCacheRepository.replaceGenres(
    pk: String,
    type: VodCacheType,
    list: List<VodGenre>,
) {
    // Clears every genre for this portal and type first, so an empty list leaves none.
    dao.deleteGenres(pk, type)
    dao.upsertGenres(
        list.map {
            VodGenreEntity(
                portalKey = pk,
                type = type,
                genreId = it.id,
                title = it.title,
                count = it.count,
            )
        },
    )
}
