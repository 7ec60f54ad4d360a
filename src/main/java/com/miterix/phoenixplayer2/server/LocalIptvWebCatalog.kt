/*
 * Builds the JSON answers of a local web server from one portal: live channel categories and
 * filtered channel lists, movie and series categories, paged item lists, and series details
 * grouped by season. Each listing or detail call registers a play session for each entry it
 * returns, kept in an in-memory map under a random token. Later stream requests find that session
 * through vodSession or vodResolve, and storeVodTarget and vodTarget attach and read the resolved
 * upstream URL and headers. Public entry points use runBlocking on the IO dispatcher, so each call
 * holds its thread until the portal and cache calls finish. Category lists come from the local VOD
 * cache first and from the portal API only when the cache stays empty.
 */
package com.miterix.phoenixplayer2.server

import android.content.Context
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.db.vod.VodCacheRepository
import com.miterix.phoenixplayer2.db.vod.VodCacheType
import com.miterix.phoenixplayer2.model.Channel
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.SeriesItem
import com.miterix.phoenixplayer2.model.SeriesSeason
import com.miterix.phoenixplayer2.model.VodGenre
import com.miterix.phoenixplayer2.model.VodItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Couche catalogue pour le streamer local.
 */
class LocalIptvWebCatalog(
    private val context: Context,
    private val portal: Portal,
    private val loadChannels: suspend () -> List<Channel>,
) {
    /**
     * Holds what is needed to play one movie or episode later: the portal command, a title, lookup
     * keys for series episodes and a duration in seconds (0 when unknown); lastUsedAt is refreshed
     * on each lookup and drives expiry.
     */
    class VodPlaySession(
        val cmd: String,
        val title: String,
        val seriesKeys: List<String> = emptyList(),
        val durationSec: Long = 0L,
        @Volatile var lastUsedAt: Long = System.currentTimeMillis(),
    ) {
        /**
         * These fields are volatile so that a value written by one request thread is seen by the
         * others. vodResolve only reports the length when it is above 0.
         */
        @Volatile var contentLengthBytes: Long = 0L
        @Volatile var resolvedUrl: String? = null
        @Volatile var resolvedHeaders: Map<String, String> = emptyMap()
    }

    /**
     * Maps a token to its session. The map is concurrent because listing calls add tokens while
     * stream requests read and purge them.
     */
    private val vodSessions = ConcurrentHashMap<String, VodPlaySession>()

    /**
     * Does nothing when the token is unknown or already purged, so a target cannot be attached to
     * an expired session.
     */
    fun storeVodTarget(token: String, url: String, headers: Map<String, String>) {
        vodSessions[token]?.apply {
            resolvedUrl = url
            resolvedHeaders = headers
        }
    }

    fun clearVodTarget(token: String) {
        vodSessions[token]?.apply {
            resolvedUrl = null
            resolvedHeaders = emptyMap()
        }
    }

    /**
     * Returns null both for an unknown token and for a session whose URL has not been stored yet
     * or was cleared by clearVodTarget.
     */
    fun vodTarget(token: String): Pair<String, Map<String, String>>? {
        val s = vodSessions[token] ?: return null
        val url = s.resolvedUrl ?: return null
        return url to s.resolvedHeaders
    }

    /**
     * Every call creates a new session, even for a command already registered, so repeated
     * listings give fresh tokens each time.
     */
    fun registerVodPlay(
        cmd: String,
        title: String,
        seriesKeys: List<String> = emptyList(),
        durationSec: Long = 0L,
    ): String {
        val id = UUID.randomUUID().toString()
        // The session is stored before the purge, and its lastUsedAt is the current time, so the
        // purge never drops the token just returned.
        vodSessions[id] = VodPlaySession(cmd, title, seriesKeys, durationSec)
        purgeOldSessions()
        return id
    }

    /**
     * Builds the lookup keys for an episode, most specific first, and distinct keeps the first
     * place of any repeated key. For example, cmd "x||abc", id "123", season 2, episode 5 and
     * seasonId "s2" give abc, 123, 2_5, 2:5, S2E5, 2x5, s2_5, s2:5, 5, s2 and finally an empty
     * key.
     */
    private fun seriesEpisodeKeys(ep: SeriesEpisode): List<String> {
        val keys = mutableListOf<String>()
        if (ep.cmd.contains("||")) keys.add(ep.cmd.substringAfter("||").trim())
        // An id with an underscore is left out here but still added further down, so it ends up
        // lower in the order.
        if (ep.id.isNotBlank() && !ep.id.contains("_")) keys.add(ep.id)
        // The season and episode forms are only added when both numbers are positive, so an
        // episode numbered 0 gets none of them.
        if (ep.seasonNumber > 0 && ep.episodeNumber > 0) {
            val s = ep.seasonNumber
            val e = ep.episodeNumber
            keys.add("${s}_$e")
            keys.add("$s:$e")
            keys.add("S${s}E$e")
            keys.add("${s}x$e")
        }
        ep.seasonId?.takeIf { it.isNotBlank() }?.let { sid ->
            if (ep.episodeNumber > 0) {
                keys.add("${sid}_${ep.episodeNumber}")
                keys.add("$sid:${ep.episodeNumber}")
            }
        }
        if (ep.id.isNotBlank()) keys.add(ep.id)
        if (ep.episodeNumber > 0) keys.add(ep.episodeNumber.toString())
        ep.seasonId?.takeIf { it.isNotBlank() }?.let { keys.add(it) }
        keys.add("")
        return keys.distinct()
    }

    /**
     * The purge runs before the read, so an expired token returns null instead of being revived by
     * the timestamp update.
     */
    fun vodSession(token: String): VodPlaySession? {
        purgeOldSessions()
        return vodSessions[token]?.apply { lastUsedAt = System.currentTimeMillis() }
    }

    private fun purgeOldSessions() {
        // Sessions expire 45 minutes after their last lookup, plus the title's duration when it is
        // known, so a film streamed on one connection can still seek near its end. The purge runs
        // on every registration and every lookup.
        val cutoff = System.currentTimeMillis() - 45 * 60_000L
        vodSessions.entries.removeIf(SessionExpiryPredicate(cutoff))
    }

    /**
     * Each call makes a new client, using serverUrl unless it is blank and then the portal url.
     */
    private fun cm() = ConnectManager(portal.serverUrl.ifBlank { portal.url }, portal.macAddress, portal.token)

    internal fun vodRepo() = VodCacheRepository(context)

    internal fun cachePortalTitle() = portal.title
    internal fun cachePortalUrl() = portal.url

    // ── Live ─────────────────────────────────────────────────────────────────

    fun liveCategories(): JSONObject = runBlocking(Dispatchers.IO) {
        // Channels are loaded on every call, so counts reflect the current list given by
        // loadChannels.
        val channels = loadChannels()
        val cm = cm()
        // A failing category call gives an empty map, and every group then falls back to titles
        // taken from its channels.
        val categories = runCatching { cm.getCategories() }.getOrDefault(emptyMap())
        // Channels with a blank genreId are grouped under "*". channelsFiltered has to apply the same key
        // rule for the filters to match.
        val byCategory = channels.groupBy { it.genreId?.trim().orEmpty().ifBlank { "*" } }
        // The map is mutable so that groups without a usable portal title can receive a title
        // taken from their channels below.
        val titleById = categories.mapValues { it.value.title.orEmpty() }.toMutableMap()
        byCategory.forEach { (id, chans) ->
            val title = titleById[id]?.trim().orEmpty()
            // A portal title is kept unless it is blank or starts with "Group "; otherwise the
            // first non-blank genreTitle among the group's channels replaces it, and when none
            // exists the id itself is shown.
            if (title.isNotBlank() && !title.startsWith("Group ", ignoreCase = true)) return@forEach
            chans.mapNotNull { it.genreTitle }.firstOrNull { it.isNotBlank() }?.let { titleById[id] = it }
        }
        val arr = JSONArray()
        // The "*ALL*" entry always comes first and counts every loaded channel.
        arr.put(JSONObject().put("id", "*ALL*").put("title", "Toutes").put("count", channels.size))
        // Groups are ordered first by LiveCategoryPriorityKey and then by LiveCategoryTitleKey,
        // both built from the merged titles.
        byCategory.keys
            .sortedWith(compareBy(LiveCategoryPriorityKey(this@LocalIptvWebCatalog, titleById), LiveCategoryTitleKey(titleById)))
            .forEach { id ->
                val title = titleById[id]?.takeIf { it.isNotBlank() } ?: id
                val count = byCategory[id]?.size ?: 0
                if (count > 0) {
                    arr.put(JSONObject().put("id", id).put("title", title).put("count", count))
                }
            }
        JSONObject().put("categories", arr).put("totalChannels", channels.size)
    }

    /**
     * Joins id and title, lowercases them and splits on every run of characters other than a to z
     * and 0 to 9. For example, id "12" with title "FR| Sport" gives the tokens 12, fr and sport,
     * so the priority is 1. A title with "AR" gives 0, and anything else gives 2.
     */
    internal fun categoryPriority(id: String, title: String): Int {
        val tokens = "$id $title".lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]+"), " ").split(' ').filter { it.isNotBlank() }
        return when {
            tokens.any { it in listOf("ar", "arab", "arabe", "arabic") } -> 0
            tokens.any { it in listOf("fr", "france", "francais", "français", "french") } -> 1
            else -> 2
        }
    }

    fun channelsFiltered(category: String?, query: String?): JSONObject = runBlocking(Dispatchers.IO) {
        var channels = loadChannels()
        val cat = category?.trim().orEmpty()
        // A blank category, "*" or "*ALL*" leaves every channel in. Any other value must equal the
        // same trimmed genreId key that liveCategories groups by.
        if (cat.isNotBlank() && cat != "*" && cat != "*ALL*") {
            channels = channels.filter { it.genreId?.trim().orEmpty().ifBlank { "*" } == cat }
        }
        // The query is a case-insensitive substring match against name, number, genre title and
        // genre id joined by spaces.
        val q = query?.trim()?.lowercase(Locale.ROOT).orEmpty()
        if (q.isNotBlank()) {
            channels = channels.filter {
                "${it.displayName} ${it.displayNumber} ${it.genreTitle} ${it.genreId}".lowercase(Locale.ROOT).contains(q)
            }
        }
        val arr = JSONArray()
        for (ch in channels) {
            // A missing id is written as 0, and logos are sent through the local image proxy with
            // the URL encoded as a query parameter.
            arr.put(JSONObject()
                .put("id", ch.id ?: 0L)
                .put("name", ch.displayName.orEmpty())
                .put("number", ch.displayNumber.orEmpty())
                .put("genre", ch.genreTitle.orEmpty())
                .put("genreId", ch.genreId.orEmpty())
                .put("logo", ch.logo?.takeIf { it.isNotBlank() }?.let { "/proxy-image?url=${encode(it)}" } ?: "")
            )
        }
        JSONObject().put("channels", arr).put("count", channels.size)
    }

    // ── VOD / séries ───────────────────────────────────────────────────────

    fun vodCategories(): JSONObject = runBlocking(Dispatchers.IO) {
        val repo = vodRepo()
        val cm = freshConnect()
        // The cache is read first; syncing only happens when it is empty, and the cache is then
        // read again.
        var cached = repo.getCachedGenres(cachePortalTitle(), cachePortalUrl(), VodCacheType.VOD)
        if (cached.isEmpty()) {
            // A failing sync is ignored, and the code falls back to asking the portal directly.
            runCatching { repo.syncGenres(cm, cachePortalTitle(), cachePortalUrl(), VodCacheType.VOD) }
            cached = repo.getCachedGenres(cachePortalTitle(), cachePortalUrl(), VodCacheType.VOD)
        }
        // If the cache and the portal both give nothing, the answer holds only the "*" entry with
        // a count of 0.
        val genres = cached.ifEmpty { runCatching { cm.getVodCategories() }.getOrElse { emptyList() } }
        genresJson(genres, "movies")
    }

    /**
     * Same flow as vodCategories, but for the SERIES cache type and the series category call.
     */
    fun seriesCategories(): JSONObject = runBlocking(Dispatchers.IO) {
        val repo = vodRepo()
        val cm = freshConnect()
        var cached = repo.getCachedGenres(cachePortalTitle(), cachePortalUrl(), VodCacheType.SERIES)
        if (cached.isEmpty()) {
            runCatching { repo.syncGenres(cm, cachePortalTitle(), cachePortalUrl(), VodCacheType.SERIES) }
            cached = repo.getCachedGenres(cachePortalTitle(), cachePortalUrl(), VodCacheType.SERIES)
        }
        val genres = cached.ifEmpty { runCatching { cm.getSeriesCategories() }.getOrElse { emptyList() } }
        genresJson(genres, "series")
    }

    /**
     * The first entry is a "*" catch-all whose count is the sum of all genre counts; the genres
     * follow in GenresJsonComparator order.
     */
    private fun genresJson(cats: List<VodGenre>, type: String): JSONObject {
        val arr = JSONArray()
        arr.put(
            JSONObject()
                .put("id", "*")
                .put("title", "Toutes les catégories")
                .put("count", cats.sumOf { it.count })
        )
        for (c in cats.sortedWith(GenresJsonComparator())) {
            arr.put(JSONObject().put("id", c.id).put("title", c.title).put("count", c.count))
        }
        return JSONObject().put("type", type).put("categories", arr)
    }

    /**
     * The whole category is fetched again on each request, and the search and paging happen
     * locally in itemsJson.
     */
    fun vodItems(categoryId: String, query: String?, page: Int): JSONObject =
        runBlocking(Dispatchers.IO) {
            val cm = freshConnect()
            itemsJson(fetchVodItemsQuick(cm, categoryId), query, page, isSeries = false)
        }

    fun seriesItems(categoryId: String, query: String?, page: Int): JSONObject =
        runBlocking(Dispatchers.IO) {
            val cm = freshConnect()
            seriesItemsJson(fetchSeriesItemsQuick(cm, categoryId), query, page)
        }

    /**
     * A failed session refresh is ignored, and the client is returned either way.
     */
    internal suspend fun freshConnect(): ConnectManager {
        val cm = cm()
        runCatching { cm.refreshPortalSession() }
        return cm
    }

    /**
     * Pagine jusqu’à épuisement ou [maxPages] pages ; bascule le paramètre de pagination
     * (p → page → from) quand deux pages de suite n’apportent rien de nouveau.
     */
    internal suspend fun fetchVodItemsQuick(
        cm: ConnectManager,
        categoryId: String,
        maxPages: Int = 8,
    ): List<VodItem> {
        // seen holds each item's id, or its title when the id is blank, so duplicates across pages
        // are dropped, and items with both blank are skipped.
        val out = ArrayList<VodItem>()
        val seen = HashSet<String>(512)
        var page = 0
        var paginationParam = "p"
        var stagnantPages = 0
        while (page < maxPages) {
            // Pages are asked for in batches of 500, and the number of distinct items seen so far
            // is passed along as an offset for portals that page by position.
            val batch = runCatching { cm.getVodItems(categoryId, page, 500, paginationParam, seen.size) }.getOrElse { emptyList() }
            if (batch.isEmpty()) {
                // An empty first page triggers one session refresh before the loop stops, without
                // a retry.
                if (out.isEmpty() && page == 0) runCatching { cm.refreshPortalSession() }
                break
            }
            val before = seen.size
            for (it in batch) {
                val key = it.id.ifBlank { it.title }
                if (key.isBlank() || !seen.add(key)) continue
                out.add(it)
            }
            // For example, if page 1 and page 2 return only items already seen, the counter
            // reaches 2 and the parameter switches from "p" to "page".
            stagnantPages = if (seen.size - before <= 0) stagnantPages + 1 else 0
            if (stagnantPages >= 2) {
                val next = when (paginationParam) {
                    "p" -> "page"
                    "page" -> "from"
                    else -> null
                } ?: break
                paginationParam = next
                stagnantPages = 0
                // The page index is not advanced after a switch, so the same page is asked for
                // again with the new parameter. At most two switches happen, so the loop always
                // ends.
                continue
            }
            page++
        }
        return out
    }

    internal suspend fun fetchSeriesItemsQuick(
        cm: ConnectManager,
        categoryId: String,
        maxPages: Int = 8,
    ): List<SeriesItem> {
        val out = ArrayList<SeriesItem>()
        val seen = HashSet<String>(512)
        for (page in 0 until maxPages) {
            // Series are asked for with only a category and a page, without the size or parameter
            // switching used for movies.
            val batch = runCatching { cm.getSeriesItems(categoryId, page) }.getOrElse { emptyList() }
            if (batch.isEmpty()) {
                if (page == 0) runCatching { cm.refreshPortalSession() }
                break
            }
            for (it in batch) {
                val key = it.id.ifBlank { it.title }
                if (key.isBlank() || !seen.add(key)) continue
                out.add(it)
            }
            // A batch under 50 ends the loop only from page 1 on. For example, if page 0 returns
            // 14 items, page 1 is still fetched, and a second short batch then ends the loop.
            if (batch.size < 50 && page > 0) break
        }
        return out
    }

    internal fun seriesItemsJson(items: List<SeriesItem>, query: String?, page: Int): JSONObject {
        val q = query?.trim()?.lowercase(Locale.ROOT).orEmpty()
        val filtered = if (q.isBlank()) items else items.filter { it.title.lowercase(Locale.ROOT).contains(q) }
        val pageSize = 60
        // Pages hold 60 items and start at 0. Page 2 covers filtered items 120 to 179, and hasMore
        // is true when more than 180 match. A negative page makes drop throw.
        val start = page * pageSize
        val slice = filtered.drop(start).take(pageSize)
        val arr = JSONArray()
        for (s in slice) {
            arr.put(JSONObject()
                .put("id", s.id)
                .put("title", s.title)
                .put("year", s.year)
                .put("rating", s.rating)
                .put("cover", posterUrl(s.cover))
                .put("categoryId", s.categoryId)
                .put("description", s.description)
                .put("actors", s.actors)
                .put("director", s.director)
                .put("genre", s.genre)
            )
        }
        return JSONObject()
            .put("items", arr)
            .put("count", filtered.size)
            .put("page", page)
            .put("hasMore", start + pageSize < filtered.size)
    }

    internal fun itemsJson(items: List<VodItem>, query: String?, page: Int, isSeries: Boolean): JSONObject {
        val q = query?.trim()?.lowercase(Locale.ROOT).orEmpty()
        val filtered = if (q.isBlank()) items else items.filter { it.title.lowercase(Locale.ROOT).contains(q) }
        val pageSize = 60
        val start = page * pageSize
        val slice = filtered.drop(start).take(pageSize)
        val arr = JSONArray()
        for (item in slice) {
            // Each shown item with a command gets a fresh session token. Items without one get an
            // empty token and playable false.
            val token = if (item.cmd.isNotBlank())
                registerVodPlay(item.cmd, item.title, durationSec = parseDurationToSec(item.duration))
            else ""
            arr.put(JSONObject()
                .put("id", item.id)
                .put("title", item.title)
                .put("year", item.year)
                .put("rating", item.rating)
                .put("duration", item.duration)
                .put("cover", posterUrl(item.cover))
                .put("categoryId", item.categoryId)
                .put("description", item.description)
                .put("actors", item.actors)
                .put("director", item.director)
                .put("genre", item.genre)
                .put("playToken", token)
                .put("playable", token.isNotBlank())
            )
        }
        return JSONObject()
            .put("items", arr)
            .put("count", filtered.size)
            .put("page", page)
            .put("hasMore", start + pageSize < filtered.size)
            .put("isSeries", isSeries)
    }

    fun seriesDetail(seriesId: String): JSONObject = runBlocking(Dispatchers.IO) {
        val cm = freshConnect()
        val repo = vodRepo()

        var seasons: List<SeriesSeason> = emptyList()
        var episodes: List<SeriesEpisode> = emptyList()
        // An exception from the loader is turned into null, and the code then falls back to the
        // cache.
        val loaded = runCatching { LocalIptvSeriesLoader.load(cm, seriesId) }.getOrNull()
        if (loaded != null) {
            seasons = loaded.seasons
            episodes = loaded.episodes
        }
        if (episodes.isNotEmpty()) {
            // When the API gave episodes, the cache is still synced for later calls, but the
            // answer uses the API data.
            runCatching { repo.syncSeriesDetails(cm, cachePortalTitle(), cachePortalUrl(), seriesId) }
        } else {
            runCatching { repo.syncSeriesDetails(cm, cachePortalTitle(), cachePortalUrl(), seriesId) }
            val cachedSeasons = repo.getCachedSeasons(cachePortalTitle(), cachePortalUrl(), seriesId)
            if (cachedSeasons.isNotEmpty()) {
                // Without API episodes, the cached seasons are sorted and their episodes are
                // gathered season by season in that order.
                seasons = cachedSeasons.sortedWith(SeriesDetailSeasonComparator())
                val all = ArrayList<SeriesEpisode>()
                for (s in seasons) {
                    all.addAll(repo.getCachedEpisodesForSeason(cachePortalTitle(), cachePortalUrl(), seriesId, s.number))
                }
                episodes = all
            }
        }

        val seasonsJson = JSONArray()
        if (seasons.isNotEmpty()) {
            for (season in seasons.sortedWith(SeriesDetailSeasonComparator())) {
                // Episodes are matched to a season through LocalIptvSeriesLoader.effectiveSeason,
                // so an episode whose effective season matches no listed season is left out.
                val eps = episodes.filter { LocalIptvSeriesLoader.effectiveSeason(it) == season.number }
                seasonsJson.put(seasonJson(season, eps))
            }
        } else if (episodes.isNotEmpty()) {
            // With episodes but no seasons, groups are built from seasonNumber, with 0 or below
            // counted as season 1, and are ordered by number.
            episodes.groupBy { it.seasonNumber.coerceAtLeast(1) }
                .toSortedMap()
                .forEach { (num, eps) ->
                    val season = SeriesSeason(num.toString(), number = num, title = "Saison $num")
                    seasonsJson.put(seasonJson(season, eps))
                }
        }
        JSONObject()
            .put("seriesId", seriesId)
            .put("seasons", seasonsJson)
            .put("episodeCount", episodes.size)
            .put("source", if (loaded != null) "api" else "cache")
    }

    private fun parseSeasonFromTitle(title: String): Int {
        val m = Regex("""(?i)\bS(\d{1,2})\s*E\d""").find(title) ?: return 0
        return m.groupValues[1].toIntOrNull() ?: 0
    }

    private fun seasonJson(season: SeriesSeason, episodes: List<SeriesEpisode>): JSONObject {
        val epsJson = JSONArray()
        for (ep in episodes.sortedWith(SeasonJsonEpisodeComparator())) {
            val epTitle = ep.title.ifBlank { "Épisode ${ep.episodeNumber}" }
            // A token is registered for every episode, even one with a blank command. The session
            // keeps the raw title, while the JSON shows the "Épisode N" fallback.
            val token = registerVodPlay(ep.cmd, ep.title, seriesEpisodeKeys(ep), parseDurationToSec(ep.duration))
            epsJson.put(JSONObject()
                .put("id", ep.id)
                .put("title", epTitle)
                .put("season", ep.seasonNumber)
                .put("episode", ep.episodeNumber)
                .put("duration", ep.duration)
                .put("playToken", token)
            )
        }
        return JSONObject()
            .put("id", season.id)
            .put("number", season.number)
            .put("title", season.title.ifBlank { "Saison ${season.number}" })
            .put("episodes", epsJson)
    }

    /**
     * Returns null for an unknown or expired token. kind is always "pending", because the upstream
     * URL is resolved later through the proxy path.
     */
    fun vodResolve(token: String): JSONObject? {
        val session = vodSession(token) ?: return null
        val out = JSONObject()
            .put("title", session.title)
            .put("token", token)
            .put("proxyUrl", "/stream/vod/$token")
            .put("kind", "pending")
            .put("durationSec", session.durationSec)
        if (session.contentLengthBytes > 0) out.put("contentLength", session.contentLengthBytes)
        return out
    }

    /**
     * A plain number from 1 to 86,400 is taken directly as seconds. Otherwise the value is split
     * on colons and any part that is not a number is dropped. For example, "1:30:00" gives 5,400,
     * "12:ab:30" gives 750, "1h30" gives 0, and "100000" falls through to the split and stays
     * 100,000. Results are clamped between 0 and 691,200.
     */
    fun parseDurationToSec(raw: String?): Long {
        if (raw.isNullOrBlank()) return 0L
        val s = raw.trim()
        s.toLongOrNull()?.takeIf { it in 1L..86_400L }?.let { return it }
        val parts = s.split(":").mapNotNull { it.trim().toLongOrNull() }
        val sec = when (parts.size) {
            1 -> parts[0]
            2 -> parts[0] * 60 + parts[1]
            3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
            else -> 0L
        }
        return sec.coerceIn(0L, 86_400L * 8)
    }

    /**
     * A blank cover gives an empty string, and any other cover is routed through the local image
     * proxy.
     */
    private fun posterUrl(url: String): String =
        if (url.isBlank()) "" else "/proxy-image?url=${encode(url)}"

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
