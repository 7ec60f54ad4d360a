/*
 * Finds series items for a category through successive fallbacks: the cache, a five-page category
 * sync, a quick API fetch, and then, for "*", syncing counted genres. seriesItemsJson builds the
 * response from the items, query and page, and the response is tagged with source.
 */
package com.miterix.phoenixplayer2.server

import com.miterix.phoenixplayer2.db.vod.VodCacheType
import org.json.JSONObject

internal suspend fun LocalIptvWebCatalog.loadSeriesItems(
    categoryId: String,
    query: String,
    page: Int
): JSONObject {
    // A blank id is treated as "*", the all-categories key that the cache lookup and the later
    // branches test for.
    val safeCategory = if (categoryId.isBlank()) "*" else categoryId
    val repo = vodRepo()
    val title = cachePortalTitle()
    val url = cachePortalUrl()
    val connect = freshConnect()
    var source = "cache"
    var items = repo.getCachedSeriesItems(title, url, safeCategory)
    if (items.isEmpty() && safeCategory != "*") {
        // Sync failures are swallowed and the cache is re-read. Source becomes "sync" even if the
        // sync added nothing.
        runCatching {
            repo.syncSeriesCategory(
                cm = connect,
                portalTitle = title,
                portalUrl = url,
                categoryId = safeCategory,
                onPage = null,
                maxPages = 5
            )
        }
        items = repo.getCachedSeriesItems(title, url, safeCategory)
        source = "sync"
    }

    if (items.isEmpty()) {
        items = fetchSeriesItemsQuick(connect, safeCategory, 5)
        source = "api"
    }

    // Nothing found for "all": sync the first few non-empty genres until one yields items
    if (items.isEmpty() && safeCategory == "*") {
        // Only genres with a real id and a positive count are tried, in cache order, at most five,
        // each synced for up to four pages.
        val genreOrder = repo.getCachedGenres(title, url, VodCacheType.SERIES)
            .filter { it.id.isNotBlank() && it.id != "*" && it.count > 0 }
        for (category in genreOrder.take(5)) {
            runCatching {
                repo.syncSeriesCategory(
                    cm = connect,
                    portalTitle = title,
                    portalUrl = url,
                    categoryId = category.id,
                    onPage = null,
                    maxPages = 4
                )
            }
            items = repo.getCachedSeriesItems(title, url, category.id)
            if (items.isNotEmpty()) break
        }
    }
    return seriesItemsJson(items, query, page).put("source", source)
}
