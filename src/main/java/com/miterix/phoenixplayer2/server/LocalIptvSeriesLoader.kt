package com.miterix.phoenixplayer2.server

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.SeriesSeason
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Charge les épisodes d'une série depuis un fournisseur IPTV local.
 * Agrège les données de plusieurs endpoints pour maximiser le nombre d'épisodes
 * reçus, puis normalise, déduplique et trie les résultats.
 */
object LocalIptvSeriesLoader {

    data class SeriesDetailResult(
        val seasons: List<SeriesSeason>,
        val episodes: List<SeriesEpisode>
    )

    /**
     * Récupère les saisons et épisodes d'une série.
     * @param connect [ConnectManager] du serveur IPTV.
     * @param seriesId Identifiant de la série.
     * @return [SeriesDetailResult] avec liste de saisons et épisodes.
     */
    suspend fun load(connect: ConnectManager, seriesId: String): SeriesDetailResult =
        withTimeout(120_000L) {
            val apiSeasons = runCatching { connect.getSeriesSeasons(seriesId) }.getOrElse { emptyList() }
            val raw = fetchAllEpisodes(connect, seriesId, apiSeasons)
            val normalized = normalizeEpisodeNumbers(raw)
            val episodes = deduplicateAndSort(normalized)
            val seasons = buildSeasonList(apiSeasons, episodes)
            SeriesDetailResult(seasons, episodes)
        }

    /**
     * [load], tentée encore [retryAttempts] fois à [retryDelayMs] d'intervalle tant qu'elle échoue
     * ou ne rend aucun épisode.
     * @return le premier résultat avec des épisodes, ou null.
     */
    suspend fun loadSeriesDetail(
        manager: ConnectManager,
        seriesId: String,
        retryAttempts: Int,
        retryDelayMs: Long
    ): SeriesDetailResult? {
        for (attempt in 0..retryAttempts) {
            if (attempt > 0) delay(retryDelayMs)
            val result = runCatching { load(manager, seriesId) }.getOrNull()
            if (result != null && result.episodes.isNotEmpty()) return result
        }
        return null
    }

    /**
     * Interroge successivement plusieurs stratégies pour maximiser le nombre
     * d'épisodes retournés (nested → par saison API → flat → numérique).
     */
    internal suspend fun fetchAllEpisodes(
        connect: ConnectManager,
        seriesId: String,
        apiSeasons: List<SeriesSeason>
    ): List<SeriesEpisode> {
        val merged = ArrayList<SeriesEpisode>(512)
        val seen = HashSet<String>(4096)
        fun addUnique(src: List<SeriesEpisode>) {
            for (ep in src) {
                // The key is the season id if non-blank, else the season number; then the episode
                // number if positive, else the title; then the id. The same id in two seasons is
                // kept twice.
                val k = "${ep.seasonId?.takeIf { it.isNotBlank() } ?: ep.seasonNumber.toString()}" +
                        "|${if (ep.episodeNumber > 0) ep.episodeNumber.toString() else ep.title}" +
                        "|${ep.id}"
                if (seen.add(k)) merged.add(ep)
            }
        }

        val nested = runCatching { connect.getSeriesEpisodesNested(seriesId) }.getOrElse { emptyList() }
        addUnique(nested)

        val knownSeasons = apiSeasons.map { it.number }.filter { it > 0 }.toSet()
        val nestedSeasons = nested.map { effectiveSeason(it) }.filter { it > 0 }.toSet()
        // Nested results alone are returned only if they reach every positive season the API
        // announced. With no announced seasons, any non-empty nested list is enough.
        val nestedCoversAll = nested.isNotEmpty() && (knownSeasons.isEmpty() || nestedSeasons.containsAll(knownSeasons))
        if (nestedCoversAll) return merged

        if (apiSeasons.isNotEmpty()) {
            val perSeason = fetchEpisodesPerSeason(connect, seriesId, apiSeasons)
            addUnique(perSeason)
        }

        val all = runCatching { connect.getSeriesEpisodesAll(seriesId) }.getOrElse { emptyList() }
        addUnique(all)

        // Numbers 1 to 40 are probed when nothing was found, or when the API gave no seasons and
        // fewer than 12 episodes came back.
        if (merged.isEmpty() || (apiSeasons.isEmpty() && merged.size < 12)) {
            addUnique(fetchNumericSeasons(connect, seriesId, 1..40))
            return merged
        }

        // For example, 5 announced seasons with fewer than 10 merged episodes trigger the numeric
        // probe.
        if (apiSeasons.isNotEmpty() && merged.size < apiSeasons.size * 2) {
            addUnique(fetchNumericSeasons(connect, seriesId, 1..40))
        }
        return merged
    }

    /**
     * Sonde les numéros de saison un par un ; s'arrête après 4 saisons vides consécutives.
     */
    private suspend fun fetchNumericSeasons(
        connect: ConnectManager,
        seriesId: String,
        range: IntRange
    ): List<SeriesEpisode> {
        val merged = ArrayList<SeriesEpisode>(256)
        val seen = HashSet<String>(512)
        var consecutiveEmpty = 0
        for (sNum in range) {
            // The probed season has its number as both id and number, since no real season record
            // exists.
            val fake = SeriesSeason(sNum.toString(), sNum, "Saison $sNum")
            val perSeason = runCatching { connect.getSeriesEpisodesForSeason(seriesId, fake) }
                .getOrElse { emptyList() }
                .ifEmpty { runCatching { connect.getSeriesEpisodes(seriesId, sNum) }.getOrElse { emptyList() } }
            if (perSeason.isEmpty()) {
                // Probing stops after 4 empty seasons in a row. If seasons 1 to 4 are all empty,
                // nothing past 4 is tried. With 1 to 3 filled, it stops after 7.
                consecutiveEmpty++
                if (consecutiveEmpty >= 4) break
            } else {
                consecutiveEmpty = 0
                for (ep in perSeason) {
                    val k = "${ep.seasonNumber}|${ep.episodeNumber}|${ep.id}"
                    if (seen.add(k)) merged.add(ep)
                }
            }
        }
        return merged
    }

    /**
     * Récupère les épisodes saison par saison en parallèle.
     * @param connect [ConnectManager] du serveur IPTV.
     * @param seriesId Identifiant de la série.
     * @param apiSeasons Liste des saisons retournée par l'API.
     * @return Liste d'épisodes dédupliquée.
     */
    private suspend fun fetchEpisodesPerSeason(
        connect: ConnectManager,
        seriesId: String,
        apiSeasons: List<SeriesSeason>
    ): List<SeriesEpisode> = coroutineScope {
        // Coroutines on Dispatchers.IO add to this list at the same time. Its order follows
        // completion order, so which duplicate survives the loop below can vary between calls.
        val merged = CopyOnWriteArrayList<SeriesEpisode>()
        apiSeasons.map { season ->
            async(Dispatchers.IO) {
                val per = runCatching { connect.getSeriesEpisodesForSeason(seriesId, season) }.getOrElse { emptyList() }
                if (per.isNotEmpty()) merged.addAll(per)
                else {
                    merged.addAll(runCatching { connect.getSeriesEpisodes(seriesId, season.number) }.getOrElse { emptyList() })
                }
            }
        }.awaitAll()
        val seen = HashSet<String>(2048)
        val result = ArrayList<SeriesEpisode>()
        for (ep in merged) {
            val k = "${ep.seasonId?.takeIf { it.isNotBlank() } ?: ep.seasonNumber.toString()}" +
                    "|${if (ep.episodeNumber > 0) ep.episodeNumber.toString() else ep.title}" +
                    "|${ep.id}"
            if (seen.add(k)) result.add(ep)
        }
        result
    }

    /**
     * Fusionne les saisons de l'API et des épisodes pour construire la liste finale.
     * @param apiSeasons Saisons fournies par l'API.
     * @param episodes Tous les épisodes chargés.
     * @return Liste ordonnée de [SeriesSeason].
     */
    internal fun buildSeasonList(
        apiSeasons: List<SeriesSeason>,
        episodes: List<SeriesEpisode>
    ): List<SeriesSeason> {
        val nums = episodes.map { effectiveSeason(it) }.filter { it > 0 }.distinct().sorted()
        val apiNums = apiSeasons.map { it.number }.filter { it > 0 }.sorted()
        // « API looks good » = les saisons annoncées par le serveur sont plausibles :
        // numéros et nombre de saisons dans des bornes raisonnables.
        val apiLooksGood = apiNums.isNotEmpty() && apiNums.first() >= 1 && apiNums.last() <= 200 && apiNums.size <= 60
        val overlap = nums.intersect(apiNums.toSet()).size
        // At least half of the episode-derived seasons must also be announced, and at least one.
        // For example, 6 derived seasons need 3 in common.
        val useApi = apiLooksGood && (nums.isEmpty() || overlap >= (nums.size / 2).coerceAtLeast(1))

        return when {
            useApi -> {
                val idByNum = seasonIdsFromEpisodes(episodes)
                apiSeasons.sortedBy { it.number }.map { s ->
                    val title = prettySeasonTitle(s.title, s.number)
                    // Where episodes carry a season id for this number, the most frequent one
                    // replaces the API id.
                    val betterId = idByNum[s.number]
                    if (!betterId.isNullOrBlank()) s.copy(id = betterId, title = title)
                    else s.copy(title = title)
                }
            }
            nums.isNotEmpty() -> {
                val idByNum = seasonIdsFromEpisodes(episodes)
                nums.map { n -> SeriesSeason(id = idByNum[n] ?: "$n", number = n, title = "Saison $n") }
            }
            // Here the API list is used as is, with titles not reformatted, because no episode
            // gave a season number.
            apiSeasons.isNotEmpty() -> apiSeasons.sortedBy { it.number }
            else -> emptyList()
        }
    }

    /** Déduit un mapping `numéro de saison → seasonId` à partir des épisodes existants. */
    private fun seasonIdsFromEpisodes(episodes: List<SeriesEpisode>): Map<Int, String> =
        episodes.filter { effectiveSeason(it) > 0 && !it.seasonId.isNullOrBlank() }
            .groupBy { effectiveSeason(it) }
            .mapValues { (_, eps) ->
                eps.mapNotNull { it.seasonId }.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: ""
            }

    private fun prettySeasonTitle(title: String, number: Int): String {
        val t = title.ifBlank { "Saison $number" }
        val asInt = t.toIntOrNull()
        // A purely numeric title such as "03" becomes "Saison 3".
        return if (asInt != null) "Saison $asInt" else t
    }

    /** Retourne le numéro de saison effectif d'un épisode (depuis les métadonnées ou le titre). */
    fun effectiveSeason(ep: SeriesEpisode): Int =
        ep.seasonNumber.takeIf { it > 0 } ?: parseSeasonEpisode(ep.title)?.first ?: 0

    /** Retourne le numéro d'épisode effectif d'un épisode. */
    fun effectiveEpisode(ep: SeriesEpisode): Int =
        ep.episodeNumber.takeIf { it > 0 } ?: parseSeasonEpisode(ep.title)?.second ?: 0

    private fun parseSeasonEpisode(title: String): Pair<Int, Int>? {
        // For example, "S01E05" gives (1, 5). The word boundaries reject digits glued to letters.
        val m = Regex("""(?i)\bS(\d{1,2})\s*E(\d{1,4})\b""").find(title)
        if (m != null) {
            val s = m.groupValues[1].toIntOrNull()
            val e = m.groupValues[2].toIntOrNull()
            if (s != null && e != null) return s to e
        }
        // Fallback form such as "2x07" or "2×07", giving (2, 7).
        val m2 = Regex("""(?i)\b(\d{1,2})[x×](\d{1,4})\b""").find(title)
        if (m2 != null) {
            val s = m2.groupValues[1].toIntOrNull()
            val e = m2.groupValues[2].toIntOrNull()
            if (s != null && e != null) return s to e
        }
        return null
    }

    /** Normalise les numéros de saison et d'épisode manquants à partir du titre. */
    internal fun normalizeEpisodeNumbers(eps: List<SeriesEpisode>): List<SeriesEpisode> = eps.map { ep ->
        val parsed = parseSeasonEpisode(ep.title)
        // Positive metadata wins over the title. Without either, the value is 0.
        val s = ep.seasonNumber.takeIf { it > 0 } ?: parsed?.first ?: 0
        val e = ep.episodeNumber.takeIf { it > 0 } ?: parsed?.second ?: 0
        // The original instance is kept when nothing changed.
        if (s != ep.seasonNumber || e != ep.episodeNumber) ep.copy(seasonNumber = s, episodeNumber = e) else ep
    }

    private fun episodeKey(ep: SeriesEpisode): String =
        "${effectiveSeason(ep)}|${effectiveEpisode(ep)}|${ep.id}|${ep.cmd}"

    /** Supprime les doublons et trie par saison, puis par numéro d'épisode, puis par titre. */
    internal fun deduplicateAndSort(eps: List<SeriesEpisode>): List<SeriesEpisode> {
        val seen = LinkedHashSet<String>(eps.size * 2)
        val deduped = eps.filter { ep ->
            if (ep.cmd.isBlank()) return@filter false
            return@filter seen.add(episodeKey(ep))
        }
        // Season 0 and episode 0 sort first. The lowercase title only breaks ties.
        return deduped.sortedWith(
            compareBy(
                { effectiveSeason(it) },
                { effectiveEpisode(it) },
                { it.title.lowercase() }
            )
        )
    }
}
