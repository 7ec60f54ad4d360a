/*
 * Builds a JSON page of VOD items for a category, trying the local cache, then a category sync
 * into the cache, then a direct API fetch, and records which step supplied the items.
 */
package com.miterix.phoenixplayer2.server

import com.miterix.phoenixplayer2.db.vod.VodCacheType
import org.json.JSONObject

internal suspend fun LocalIptvWebCatalog.loadVodItems(categoryId: String, query: String, page: Int): JSONObject {
    // A blank category becomes "*", which skips the sync below and makes the genre fallback
    // further down possible.
    val cat = categoryId.ifBlank { "*" }
    val vod = vodRepo()
    val title = cachePortalTitle()
    val url = cachePortalUrl()
    val api = freshConnect()

    var source = "cache"
    var items = vod.getCachedVodItems(title, url, cat)
    if (items.isEmpty() && cat != "*") {
        // Sync errors are swallowed and the cache is re-read anyway, so an empty result still
        // falls through to the API fetch.
        try {
            vod.syncVodCategory(api, title, url, cat, maxPages = 5)
        } catch (_: Throwable) {
        }
        source = "sync"
        items = vod.getCachedVodItems(title, url, cat)
    }
    if (items.isEmpty()) {
        items = fetchVodItemsQuick(api, cat, maxPages = 5)
        source = "api"
    }

    // Если категория не указана ("*") и ничего не нашлось, но у этого портала есть разделы с N>0 —
    // берём из первых доступных (до 5) вместо "нет данных".
    if (items.isEmpty() && cat == "*") {
        val anyCat = vod.getCachedGenres(title, url, VodCacheType.VOD)
            .filter { it.id.isNotBlank() && it.id != "*" && it.count > 0 }
            .take(5)
        for (c in anyCat) {
            try {
                vod.syncVodCategory(api, title, url, c.id, maxPages = 4)
            } catch (_: Throwable) {
            }
            items = vod.getCachedVodItems(title, url, c.id)
            if (items.isNotEmpty()) break
        }
    }

    // Query filtering and paging happen only here, on the whole list gathered above.
    return itemsJson(items, query, page, isSeries = false).put("source", source)
}
