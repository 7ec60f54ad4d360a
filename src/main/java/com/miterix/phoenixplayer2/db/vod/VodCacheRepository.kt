/*
 * Keeps a per-portal local cache of VOD and series catalog data, reading it back as model objects
 * and refreshing it from a ConnectManager. Every read and write is keyed by a portal key built
 * from the portal's title and URL, so portals never share rows. The getters only map stored rows
 * to models. The sync methods fetch pages or details and hand the results to save steps. Readers
 * see new data only after the matching sync has saved it.
 */
package com.miterix.phoenixplayer2.db.vod

import android.content.Context
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.SeriesItem
import com.miterix.phoenixplayer2.model.SeriesSeason
import com.miterix.phoenixplayer2.model.VodGenre
import com.miterix.phoenixplayer2.model.VodItem
import com.miterix.phoenixplayer2.utils.UserPrefs
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VodCacheRepository(private val context: Context) {

    private fun portalKey(portalTitle: String, portalUrl: String): String {
        return UserPrefs.portalKey(portalTitle, portalUrl)
    }

    private val db = VodCacheDatabase.getDatabase(context)
    internal val dao = db.vodDao()

    // --- GETTERS ---

    suspend fun getCachedGenres(portalTitle: String, portalUrl: String, type: VodCacheType): List<VodGenre> {
        return withContext(Dispatchers.IO) {
            val pKey = portalKey(portalTitle, portalUrl)
            // Genres are mapped one-to-one with no filtering, so an unsynced portal or type
            // returns an empty list.
            dao.getGenres(pKey, type).map { VodGenre(it.genreId, it.title, it.count) }
        }
    }

    suspend fun isCategoryFresh(
        portalTitle: String,
        portalUrl: String,
        categoryId: String,
        isSeries: Boolean,
        maxAgeMs: Long = 6 * 60 * 60 * 1000L
    ): Boolean = withContext(Dispatchers.IO) {
        val pKey = portalKey(portalTitle, portalUrl)
        val syncedAt = if (isSeries) dao.getSeriesCategorySyncedAt(pKey, categoryId) else dao.getVodCategorySyncedAt(pKey, categoryId)
        // A category that was never synced has a null timestamp, treated as 0, so its age is huge
        // and it is never fresh.
        val age = System.currentTimeMillis() - (syncedAt ?: 0L)
        // With the default limit of 21,600,000 ms (6 hours), a sync 5 hours ago (18,000,000 ms) is
        // fresh, and one 7 hours ago is not.
        age < maxAgeMs
    }

    suspend fun getCachedVodItems(portalTitle: String, portalUrl: String, categoryId: String): List<VodItem> {
        return withContext(Dispatchers.IO) {
            val pKey = portalKey(portalTitle, portalUrl)
            dao.getVodItemsByCategory(pKey, categoryId).map {
                VodItem(it.vodId, it.title, it.categoryId, it.cmd, it.description, it.year, it.duration, it.rating, it.cover, it.director, it.actors, it.genre)
            }
        }
    }

    suspend fun getCachedSeriesItems(portalTitle: String, portalUrl: String, categoryId: String): List<SeriesItem> {
        return withContext(Dispatchers.IO) {
            val pKey = portalKey(portalTitle, portalUrl)
            dao.getSeriesItemsByCategory(pKey, categoryId).map {
                SeriesItem(it.seriesId, it.title, it.categoryId, it.cover, it.description, it.year, it.rating, it.director, it.actors, it.genre)
            }
        }
    }

    suspend fun getCachedSeasons(portalTitle: String, portalUrl: String, seriesId: String): List<SeriesSeason> {
        return withContext(Dispatchers.IO) {
            val pKey = portalKey(portalTitle, portalUrl)
            dao.getSeasons(pKey, seriesId).map {
                SeriesSeason(it.seasonKey, it.seasonNumber, it.title)
            }
        }
    }

    suspend fun getCachedEpisodesForSeason(portalTitle: String, portalUrl: String, seriesId: String, seasonNumber: Int): List<SeriesEpisode> {
        return withContext(Dispatchers.IO) {
            val pKey = portalKey(portalTitle, portalUrl)
            dao.getEpisodesForSeason(pKey, seriesId, seasonNumber).map {
                // The numeric row id becomes the episode id, and a blank season key becomes null
                // again, undoing the "" stored by syncSeriesDetails.
                SeriesEpisode(it.id.toString(), it.title, it.seasonNumber, it.episodeNumber, it.seasonKey.ifBlank { null }, it.cmd, it.duration)
            }
        }
    }

    // --- SYNC WORKERS ---

    suspend fun syncGenres(cm: ConnectManager, portalTitle: String, portalUrl: String, type: VodCacheType) {
        val pKey = portalKey(portalTitle, portalUrl)
        // The fetch and the save run in separate IO blocks, so a fetch that throws leaves the
        // stored genres untouched.
        val fetchedGenres = withContext(Dispatchers.IO) { fetchGenres(type, cm) }
        withContext(Dispatchers.IO) {
            saveGenres(pKey, type, fetchedGenres)
        }
    }

    suspend fun syncVodCategory(cm: ConnectManager, portalTitle: String, portalUrl: String, categoryId: String, maxPages: Int = 50) {
        val pKey = portalKey(portalTitle, portalUrl)
        val fetched = ArrayList<VodItem>()
        // Dedup keys collected across all pages and paging parameter names, so a page reread under
        // another parameter adds nothing twice.
        val seen = HashSet<String>(512)
        var page = 0
        var pageParam = "p"
        var noNewStreak = 0
        while (page < maxPages) {
            val batch = withContext(Dispatchers.IO) {
                fetchVodBatch(cm, categoryId, page, pageParam, seen)
            }
            // An empty page ends the sync only once something has been collected, so an empty
            // first page still counts toward the no-new streak and can trigger a parameter switch.
            if (batch.isEmpty() && seen.isNotEmpty()) break

            var added = 0
            for (item in batch) {
                // An item with no id is deduplicated by its title, and items blank in both are
                // dropped.
                val key = item.id.ifBlank { item.title }
                if (key.isNotBlank() && seen.add(key)) {
                    fetched.add(item)
                    added++
                }
            }
            if (added <= 0) noNewStreak++ else noNewStreak = 0

            // If nothing ever arrives, the requests run p:0, p:1, page:1, page:2, from:2, from:3,
            // offset:3, offset:4 and then stop, eight requests in all.
            if (noNewStreak >= 2) {
                // Two pages without new items: retry the same page with the next paging parameter name
                val nextParam = when (pageParam) {
                    "p" -> "page"
                    "page" -> "from"
                    "from" -> "offset"
                    else -> null
                }
                if (nextParam == null) break
                pageParam = nextParam
                noNewStreak = 0
            } else {
                page++
            }
        }

        // The whole category is saved once after the loop, even when nothing was fetched, so an
        // interrupted sync writes nothing.
        withContext(Dispatchers.IO) {
            saveVodCategory(pKey, categoryId, fetched)
        }
    }

    suspend fun syncSeriesCategory(cm: ConnectManager, portalTitle: String, portalUrl: String, categoryId: String, onPage: ((itemCount: Int, page: Int) -> Unit)? = null, maxPages: Int = 300) {
        // Same as the progressive sync, but with a default page limit of 300 instead of 50.
        syncSeriesCategoryProgressive(cm, portalTitle, portalUrl, categoryId, onPage, maxPages)
    }

    suspend fun syncSeriesCategoryProgressive(cm: ConnectManager, portalTitle: String, portalUrl: String, categoryId: String, onPage: ((itemCount: Int, page: Int) -> Unit)? = null, maxPages: Int = 50) {
        val pKey = portalKey(portalTitle, portalUrl)
        val seen = HashSet<String>(2048)
        // A mutable box, so each save call can see and update whether this sync has already
        // cleared the category.
        val hasClear = Ref.BooleanRef()
        var page = 0
        var noNewStreak = 0

        while (page < maxPages) {
            val fetched = withContext(Dispatchers.IO) {
                fetchSeriesBatch(cm, categoryId, page)
            }
            // Unlike the VOD sync, any empty page stops the series sync at once, and there is no
            // switching of paging parameters.
            if (fetched.isEmpty()) break

            var added = 0
            val batch = ArrayList<SeriesItemEntity>()
            for (item in fetched) {
                val key = item.id.ifBlank { item.title }
                if (key.isNotBlank() && seen.add(key)) {
                    added++
                    batch.add(
                        SeriesItemEntity(
                            portalKey = pKey,
                            // A series without an id is stored under its title, the key it was kept by.
                            seriesId = key,
                            categoryId = item.categoryId,
                            title = item.title,
                            cover = item.cover,
                            description = item.description,
                            year = item.year,
                            rating = item.rating,
                            director = item.director,
                            actors = item.actors,
                            genre = item.genre
                        )
                    )
                }
            }

            withContext(Dispatchers.IO) {
                // Each page is written as soon as it arrives, even when it adds nothing, so cached
                // rows grow while the sync is still running.
                saveSeriesItems(batch, hasClear, pKey, categoryId)
            }

            if (added <= 0) noNewStreak++ else noNewStreak = 0
            // The callback gets the running count of unique series and the zero-based page index,
            // and is called on every page, including those with no new items.
            onPage?.invoke(seen.size, page)
            // Two pages in a row with no new series end the sync.
            if (noNewStreak >= 2) break
            page++
        }
    }
    suspend fun syncSeriesDetails(cm: ConnectManager, portalTitle: String, portalUrl: String, seriesId: String) {
        val pKey = portalKey(portalTitle, portalUrl)
        val seasons = withContext(Dispatchers.IO) { fetchSeriesSeasons(cm, seriesId) }
        val seasonEntities = seasons.map { s -> SeriesSeasonEntity(portalKey = pKey, seriesId = seriesId, seasonKey = s.id, seasonNumber = s.number, title = s.title) }
        // Seasons are replaced only when the fetch returned some, so a failed or empty fetch keeps
        // the cached seasons.
        if (seasonEntities.isNotEmpty()) {
            withContext(Dispatchers.IO) { saveSeriesSeasons(pKey, seriesId, seasonEntities) }
        }

        // A whole-series episode fetch is tried first, and seasons are walked one by one only when
        // it returns nothing.
        val episodes = withContext(Dispatchers.IO) { fetchSeriesEpisodes(cm, seriesId) }.ifEmpty {
            val merged = ArrayList<SeriesEpisode>(2048)
            val seen = HashSet<String>(4096)
            // Seasons are walked in ascending number order, and each season tries its primary
            // fetch and then the fallback, so when several copies of an episode appear, the one
            // from the lowest season is kept.
            seasons.sortedBy { it.number }.forEach { season ->
                val list = withContext(Dispatchers.IO) { fetchSeasonEpisodes(cm, seriesId, season) }
                    .ifEmpty { withContext(Dispatchers.IO) { fetchSeasonEpisodesFallback(cm, seriesId, season) } }
                for (ep in list) {
                    // The dedup key is the sanitized stream command, or, when that is blank,
                    // season, episode and id joined, such as "2|5|abc".
                    val key = ConnectManager.sanitizeStreamUrl(ep.cmd).ifBlank { "${ep.seasonNumber}|${ep.episodeNumber}|${ep.id}" }
                    if (seen.add(key)) merged.add(ep)
                }
            }
            merged
        }

        // Episodes without a command are dropped, and a missing season id is stored as an empty
        // string.
        val epEntities = episodes
            .filter { it.cmd.isNotBlank() }
            .map { ep ->
                SeriesEpisodeEntity(
                    portalKey = pKey,
                    seriesId = seriesId,
                    seasonNumber = ep.seasonNumber,
                    episodeNumber = ep.episodeNumber,
                    seasonKey = ep.seasonId ?: "",
                    title = ep.title,
                    cmd = ep.cmd,
                    duration = ep.duration
                )
            }
        // As with seasons, the cached episodes are kept when nothing playable was fetched.
        if (epEntities.isNotEmpty()) {
            withContext(Dispatchers.IO) { saveSeriesEpisodes(pKey, seriesId, epEntities) }
        }
    }

    // --- FETCH / SAVE STEPS (their bodies are the files beside this one) ---

    private suspend fun fetchGenres(type: VodCacheType, cm: ConnectManager) = fetchGenreCategories(type, cm)
    private suspend fun saveGenres(pKey: String, type: VodCacheType, list: List<VodGenre>) = replaceGenres(pKey, type, list)
    private suspend fun fetchVodBatch(cm: ConnectManager, categoryId: String, page: Int, pageParam: String, seen: HashSet<String>) =
        VodItemsBatchFetch(cm, categoryId, page, pageParam, seen)().orEmpty()
    private suspend fun saveVodCategory(pKey: String, categoryId: String, fetched: ArrayList<VodItem>) = VodCategorySync(this, pKey, categoryId, fetched)()
    private suspend fun fetchSeriesBatch(cm: ConnectManager, categoryId: String, page: Int) = fetchSeriesPage(cm, categoryId, page)
    /** [hasClear] holds, from page to page, whether the category was already cleared by this sync. */
    private suspend fun saveSeriesItems(batch: List<SeriesItemEntity>, hasClear: Ref.BooleanRef, pKey: String, categoryId: String) {
        // The flag returned by the save becomes the input for the next page's save in the same
        // sync.
        hasClear.element = upsertSeriesBatch(pKey, categoryId, batch, hasClear.element)
    }
    /**
     * A null result means no seasons, so no season entities are built and the stored seasons stay
     * as they are.
     */
    private suspend fun fetchSeriesSeasons(cm: ConnectManager, seriesId: String) = SeriesSeasonsFetch(cm, seriesId)().orEmpty()
    private suspend fun saveSeriesSeasons(pKey: String, seriesId: String, entities: List<SeriesSeasonEntity>) = replaceSeasons(pKey, seriesId, entities)
    private suspend fun fetchSeasonEpisodes(cm: ConnectManager, seriesId: String, season: SeriesSeason) = SeasonEpisodesFetch(cm, seriesId, season)().orEmpty()
    private suspend fun fetchSeasonEpisodesFallback(cm: ConnectManager, seriesId: String, season: SeriesSeason) =
        SeriesEpisodesFetch(cm, seriesId, season)().orEmpty()
    private suspend fun saveSeriesEpisodes(pKey: String, seriesId: String, entities: List<SeriesEpisodeEntity>) = replaceEpisodes(pKey, seriesId, entities)
}
