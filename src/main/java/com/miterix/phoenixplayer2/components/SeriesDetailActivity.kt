/*
 * Shows one series' details screen: header metadata, a horizontal row of seasons and a horizontal
 * row of episodes with a text filter. It opens a chosen episode in the player together with its
 * neighbours. onCreate reads the portal and series from the launching intent and wires the views,
 * then obtains a ConnectManager on a background thread and calls loadSeries. loadSeries paints any
 * cached seasons first and then replaces them with the loader's result. Every episode list reaches
 * the screen through showEpisodesForSeason, which cleans, labels, deduplicates and sorts it,
 * publishes it to the companion holder and applies the search filter.
 */
package com.miterix.phoenixplayer2.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.databinding.ActivitySeriesDetailBinding
import com.miterix.phoenixplayer2.db.vod.VodCacheRepository
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.SeriesEpisode
import com.miterix.phoenixplayer2.model.SeriesItem
import com.miterix.phoenixplayer2.model.SeriesSeason
import com.miterix.phoenixplayer2.server.LocalIptvSeriesLoader
import com.miterix.phoenixplayer2.utils.TrialEnforcer
import com.miterix.phoenixplayer2.utils.applyEdgeToEdgeContentPadding
import com.miterix.phoenixplayer2.utils.applyStreamingLandscape
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesDetailActivity : FragmentActivity() {

    companion object {
        private const val TAG = "SeriesDetail"
        private const val EXTRA_ITEM = "SERIES_ITEM"

        /**
         * Static copy of the list last passed through showEpisodesForSeason; anyone can read it
         * but only this class sets it, and it keeps its value after this activity is destroyed
         * until another series screen replaces it.
         */
        var episodeListHolder: List<SeriesEpisode> = emptyList()
            private set

        /**
         * The two extra keys must match the ones onCreate reads, or the new screen finishes at
         * once.
         */
        fun start(context: Context, portal: Portal, item: SeriesItem) {
            context.startActivity(
                Intent(context, SeriesDetailActivity::class.java)
                    .putExtra("intent_portal", portal)
                    .putExtra(EXTRA_ITEM, item)
            )
        }
    }

    private lateinit var binding: ActivitySeriesDetailBinding
    /**
     * Main-thread scope for all loading; cancelled in onDestroy so pending loads stop touching the
     * views.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val uiHandler = Handler(Looper.getMainLooper())

    internal lateinit var vodRepo: VodCacheRepository

    internal lateinit var portal: Portal
    internal lateinit var seriesItem: SeriesItem
    /**
     * Null until the background lookup in onCreate completes; loadSeries and selectSeasonAt return
     * early while it is null.
     */
    private var cm: ConnectManager? = null

    /**
     * Every episode from the last successful loader result; stays empty while only cached data is
     * on screen.
     */
    private var allEpisodes: List<SeriesEpisode> = emptyList()
    private var seasons: List<SeriesSeason> = emptyList()
    /**
     * Cleaned list for the selected season before the text filter; the episode adapter receives a
     * filtered subset of it.
     */
    private var shownEpisodes: List<SeriesEpisode> = emptyList()
    private var searchQuery: String = ""

    private lateinit var seasonAdapter: SeasonAdapter
    private lateinit var episodeAdapter: EpisodeAdapter

    /**
     * Position in seasons currently highlighted; -1 forces the next selectSeasonAt to run, and any
     * out-of-range value means all episodes are shown under the label Tous.
     */
    private var selectedSeasonIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTvLandscapeIfNeeded()
        applyStreamingLandscape(this)
        TrialEnforcer.enforce(this)
        binding = ActivitySeriesDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyEdgeToEdgeContentPadding(binding.root)

        // Missing or wrong-typed extras end the screen, and the return keeps the rest of onCreate
        // from touching the uninitialised lateinit fields.
        portal = (intent.getSerializableExtra("intent_portal") as? Portal) ?: run { finish(); return }
        seriesItem = (intent.getSerializableExtra(EXTRA_ITEM) as? SeriesItem) ?: run { finish(); return }
        vodRepo = VodCacheRepository(applicationContext)

        binding.tvSeriesTitle.text = seriesItem.title
        binding.tvSeriesRating.text = buildStars(seriesItem.rating)
        binding.tvSeriesDirector.text = seriesItem.director.ifBlank { "—" }
        binding.tvSeriesRelease.text = seriesItem.year.ifBlank { "—" }
        binding.tvSeriesGenre.text = seriesItem.genre.ifBlank { "—" }
        binding.tvSeriesCast.text = seriesItem.actors.ifBlank { "—" }

        if (seriesItem.cover.isNotBlank()) {
            Glide.with(this).load(seriesItem.cover).into(binding.imgSeriesPoster)
        }
        binding.btnWatchTrailer.setOnClickListener { openTrailer() }
        // Fires on key release only and consumes the event, so a centre or enter press opens the
        // trailer once.
        binding.btnWatchTrailer.setOnKeyListener { _, code, event ->
            if (event.action == KeyEvent.ACTION_UP &&
                (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)
            ) {
                openTrailer()
                true
            } else {
                false
            }
        }

        binding.rightPanel.visibility = View.GONE

        // The adapters must exist before loadSeries calls setData; the coroutine launched below on
        // the main dispatcher runs only after onCreate returns, so these setups always come first.
        setupSeasonRv()
        setupEpisodeRv()
        setupSearchBar()
        setupBack()

        scope.launch {
            cm = withContext(Dispatchers.IO) { Config.getConnectManager(this@SeriesDetailActivity) }
            loadSeries()
        }
    }

    override fun onDestroy() {
        // Clears queued handler posts and cancels the coroutines before tear-down, so no callback
        // writes to the binding afterwards.
        uiHandler.removeCallbacksAndMessages(null)
        scope.cancel()
        super.onDestroy()
    }

    private fun loadSeries() {
        setStatus("Chargement des saisons...")
        scope.launch {
            // Gives up with a status message when no ConnectManager could be obtained.
            val manager = cm ?: run { setStatus("Portail indisponible"); return@launch }

            // Cached seasons give an immediate list; runCatching keeps a cache failure from
            // stopping the network load that follows.
            runCatching {
                val cachedSeasons = vodRepo.getCachedSeasons(portal.title, portal.url, seriesItem.id)
                if (cachedSeasons.isNotEmpty()) {
                    seasons = cachedSeasons.sortedBy { it.number }
                    seasonAdapter.setData(seasons)
                    // Season 0 counts as not yet selected, so its cached episodes are read.
                    selectedSeasonIndex = -1
                    selectSeasonAt(0, forceLoad = false)
                    setStatus("Mise à jour...")
                }
            }

            setStatus("Chargement des épisodes...")

            // Network load on the IO dispatcher, passing 2 retry attempts and a 350 ms delay to
            // the loader.
            val result = withContext(Dispatchers.IO) {
                LocalIptvSeriesLoader.loadSeriesDetail(
                    manager = manager,
                    seriesId = seriesItem.id,
                    retryAttempts = 2,
                    retryDelayMs = 350L
                )
            }

            // A null or episode-less result leaves any cached seasons on screen and only updates
            // the status.
            if (result == null || result.episodes.isEmpty()) {
                setStatus("Aucun épisode trouvé pour cette série")
                return@launch
            }

            // allEpisodes is set before setData, so the season chips can count episodes per season
            // when they are rebound.
            allEpisodes = result.episodes
            seasons = result.seasons
            android.util.Log.d(TAG, "loader: seasons=${seasons.size} episodes=${allEpisodes.size}")

            seasonAdapter.setData(seasons)

            // forceLoad re-runs the selection even if index 0 was already chosen from cache; with
            // no seasons, the whole list is shown ungrouped.
            if (seasons.isNotEmpty()) {
                selectSeasonAt(0, forceLoad = true)
            } else {
                showEpisodesForSeason(allEpisodes)
            }
            binding.listSeasons.requestFocus()
            setStatus("${allEpisodes.size} épisode(s) • ${seasons.size} saison(s)")

            // The extras: this series' seasons and episodes stored in the cache for the next visit.
            // Failures in loading extras are ignored, since the episode list is already on screen.
            runCatching {
                withContext(Dispatchers.IO) {
                    refreshSeriesDetails(manager)
                }
            }
        }
    }

    /**
     * Episode fetch with fallbacks:
     *
     * the nested listing first, then the all-episodes call (**Strategy A**),
     * the per-season fetch (**Strategy B**), and finally a numeric season scan
     * 1..25 that stops after 3 consecutive empty seasons (**Strategy C**).
     */
    private suspend fun fetchAllEpisodes(
        manager: ConnectManager,
        apiSeasons: List<SeriesSeason>
    ): List<SeriesEpisode> {
        // ── Strategy A ──────────────────────────────────────────────────
        val strategyA = runCatching { manager.getSeriesEpisodesNested(seriesItem.id) }.getOrDefault(emptyList())
        // Eight or more nested episodes count as enough; a smaller nested result is dropped, not
        // merged, once the next call runs.
        if (strategyA.size >= 8) {
            android.util.Log.d(TAG, "Strategy nested: got ${strategyA.size} episodes")
            return strategyA
        }

        val strategyALegacy = runCatching { manager.getSeriesEpisodesAll(seriesItem.id) }.getOrDefault(emptyList())
        if (strategyALegacy.isNotEmpty()) {
            android.util.Log.d(TAG, "Strategy A: got ${strategyALegacy.size} episodes")
            // Fewer than 3 episodes per season suggests a truncated result;
            // in that case Strategy B is tried as well.
            val hasMultipleSeasons = apiSeasons.size > 1
            // Example: 4 API seasons and 10 episodes gives 10 < 12, so B is merged in; with 12
            // episodes, or with a single season, A is returned as is.
            val looksComplete = strategyALegacy.size >= apiSeasons.size * 3
            if (!hasMultipleSeasons || looksComplete) return strategyALegacy
            android.util.Log.d(TAG, "Strategy A result looks truncated (${strategyALegacy.size} eps for ${apiSeasons.size} seasons), trying B too")
            // Merge A results with Strategy B to maximise episode count
            val merged = ArrayList<SeriesEpisode>(strategyALegacy)
            // Keys combine season, episode number and id, so the same id under another season is
            // kept as a separate entry.
            val seen = HashSet<String>(strategyALegacy.map { "${it.seasonNumber}|${it.episodeNumber}|${it.id}" })
            // fetchEpisodesPerSeason does not catch request errors, so a failing season request
            // ends this function with that exception.
            val fromB = fetchEpisodesPerSeason(manager, apiSeasons)
            for (ep in fromB) {
                val key = "${ep.seasonNumber}|${ep.episodeNumber}|${ep.id}"
                if (seen.add(key)) merged.add(ep)
            }
            // The merge is kept only if B added something new; otherwise A's list is returned
            // unchanged.
            if (merged.size > strategyALegacy.size) {
                android.util.Log.d(TAG, "Strategy A+B merged: ${merged.size} episodes (was ${strategyALegacy.size})")
                return merged
            }
            return strategyALegacy
        }

        // ── Strategy B ──────────────────────────────────────────────────
        if (apiSeasons.isNotEmpty()) {
            val strategyB = fetchEpisodesPerSeason(manager, apiSeasons)
            if (strategyB.isNotEmpty()) {
                android.util.Log.d(TAG, "Strategy B (per-season): got ${strategyB.size} episodes")
                return strategyB
            }
        }

        // ── Strategy C — Numeric season_number scan ─────────────────────
        // Test season numbers 1..N; stop after 3 consecutive empty responses.
        val strategyC = mutableListOf<SeriesEpisode>()
        val seenKeys = mutableSetOf<String>()
        var consecutiveEmpty = 0
        val maxSeasons = 25
        // Example: if seasons 1 and 2 return episodes and 3, 4 and 5 are empty, the loop stops
        // after 5 and never asks for 6 or later.
        for (sNum in 1..maxSeasons) {
            // Builds a season whose id is its number, so the per-season request can be made
            // without API season data.
            val fakeS = SeriesSeason(id = sNum.toString(), number = sNum, title = "Saison $sNum")
            val eps = runCatching { manager.getSeriesEpisodesForSeason(seriesItem.id, fakeS) }.getOrDefault(emptyList())
            // Falls back to the numbered-season request when the season-object request returns
            // nothing or throws.
            val finalEps = if (eps.isEmpty()) {
                runCatching { manager.getSeriesEpisodes(seriesItem.id, sNum) }.getOrDefault(emptyList())
            } else {
                eps
            }
            if (finalEps.isEmpty()) {
                consecutiveEmpty++
                if (consecutiveEmpty >= 3) break
            } else {
                consecutiveEmpty = 0
                for (ep in finalEps) {
                    val key = "${ep.seasonNumber}|${ep.episodeNumber}|${ep.id}"
                    if (seenKeys.add(key)) strategyC.add(ep)
                }
            }
        }
        if (strategyC.isNotEmpty()) {
            android.util.Log.d(TAG, "Strategy C (numeric 1..$maxSeasons): got ${strategyC.size} episodes")
            return strategyC
        }

        android.util.Log.w(TAG, "All strategies exhausted — no episodes found")
        return emptyList()
    }

    private suspend fun fetchEpisodesPerSeason(
        manager: ConnectManager,
        apiSeasons: List<SeriesSeason>
    ): List<SeriesEpisode> = coroutineScope {
        // Runs inside coroutineScope with one request per season in parallel; a request that
        // throws cancels the others and the exception leaves the function.
        val allEps = mutableListOf<SeriesEpisode>()
        val seen = mutableSetOf<String>()

        // Parallel strategy
        val deferreds = apiSeasons.map { season ->
            async { season to manager.getSeriesEpisodesForSeason(seriesItem.id, season) }
        }
        // Awaiting in list order keeps the results in the order of apiSeasons, whichever request
        // finishes first.
        for (deferred in deferreds) {
            val (season, eps) = deferred.await()
            for (ep in eps) {
                // Episodes lacking a positive season number or a season id take them from the
                // season they were requested for; the others keep their own values, which may
                // differ from it.
                val fixed = if (ep.seasonNumber <= 0 || ep.seasonId.isNullOrBlank())
                    ep.copy(seasonNumber = season.number, seasonId = season.id)
                else ep
                val key = "${fixed.seasonNumber}|${fixed.episodeNumber}|${fixed.id}"
                if (seen.add(key)) allEps.add(fixed)
            }
        }

        // Retry seasons that returned 0 with delay
        val missing = apiSeasons.filter { s -> allEps.none { it.seasonNumber == s.number } }
        for (s in missing) {
            // Retries run one at a time, 180 ms apart.
            delay(180)
            val retry = manager.getSeriesEpisodesForSeason(seriesItem.id, s)
            for (ep in retry) {
                // Unlike the first pass, retried episodes always take the requested season's
                // number and id.
                val fixed = ep.copy(seasonNumber = s.number, seasonId = s.id)
                val key = "${fixed.seasonNumber}|${fixed.episodeNumber}|${fixed.id}"
                if (seen.add(key)) allEps.add(fixed)
            }
        }

        allEps
    }

    /**
     * Returns the API seasons when their numbers look plausible and agree with the episodes;
     * failing that, one season per number found in the episodes; failing that, the raw API list
     * sorted; otherwise an empty list.
     */
    private fun buildSeasonList(
        apiSeasons: List<SeriesSeason>,
        episodes: List<SeriesEpisode>
    ): List<SeriesSeason> {
        // The episode field wins when positive; otherwise a title such as S02E04 supplies 2, and
        // episodes with neither are left out.
        val numsFromEpisodes = episodes.mapNotNull {
            it.seasonNumber.takeIf { n -> n > 0 } ?: parseSeasonEpisode(it.title)?.first
        }.distinct().sorted()

        val apiNums = apiSeasons.map { it.number }.filter { it > 0 }.sorted()
        // Plausible means at least one positive number, none above 200 and at most 60 of them.
        val apiLooksGood = apiNums.isNotEmpty() &&
            apiNums.first() >= 1 &&
            apiNums.last() <= 200 &&
            apiNums.size <= 60
        val overlap = numsFromEpisodes.intersect(apiNums.toSet()).size
        // At least half the episode-derived numbers, and at least one, must appear in the API
        // list: episodes in {1,2,3,4} with API {1,2} gives overlap 2 ≥ 2, so the API list is used;
        // episodes {1..5} with API {7} gives 0 < 2.
        val useApi = apiLooksGood && (numsFromEpisodes.isEmpty() || overlap >= (numsFromEpisodes.size / 2).coerceAtLeast(1))

        // For each season number, the season id that most episodes carry; ties go to the id seen
        // first.
        val idBySeason = episodes
            .filter { it.seasonNumber > 0 && !it.seasonId.isNullOrBlank() }
            .groupBy { it.seasonNumber }
            .mapValues { (_, eps) -> eps.mapNotNull { it.seasonId }.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key }

        return when {
            useApi -> apiSeasons
                .sortedBy { it.number }
                .map { s ->
                    val derived = s.title.takeIf { it.isNotBlank() && !it.equals(s.id, ignoreCase = true) }
                        ?: "Saison ${s.number}"
                    val normalizedTitle = derived.toIntOrNull()?.let { "Saison $it" } ?: derived
                    // When the episodes agree on an id for this number, it replaces the API's id.
                    val preferredSeasonId = idBySeason[s.number]?.takeIf { it.isNotBlank() }
                    if (preferredSeasonId != null) {
                        s.copy(title = normalizedTitle, id = preferredSeasonId)
                    } else {
                        s.copy(title = normalizedTitle)
                    }
                }
            numsFromEpisodes.isNotEmpty() -> numsFromEpisodes.map { n ->
                SeriesSeason(
                    id = idBySeason[n] ?: n.toString(),
                    number = n,
                    title = "Saison $n"
                )
            }
            apiSeasons.isNotEmpty() -> apiSeasons.sortedBy { it.number }
            else -> emptyList()
        }
    }

    private fun selectSeasonAt(index: Int, forceLoad: Boolean = false) {
        // Re-selecting the current season is ignored unless forceLoad is set.
        if (index == selectedSeasonIndex && !forceLoad) return
        selectedSeasonIndex = index
        seasonAdapter.selectIndex(index)
        // searchQuery is cleared first; setText then fires the TextWatcher, which re-filters the
        // previous list with an empty query before the new list arrives.
        searchQuery = ""
        binding.etEpisodeSearch.setText("")

        // An index outside seasons shows every loaded episode.
        val season = seasons.getOrNull(index) ?: run {
            showEpisodesForSeason(allEpisodes)
            return
        }

        // Episodes already loaded for this season number are shown without any request.
        val localEpisodes = allEpisodes.filter { it.seasonNumber == season.number }
        if (localEpisodes.isNotEmpty()) {
            showEpisodesForSeason(localEpisodes)
            return
        }

        setStatus("Chargement des épisodes de la saison ${season.number}...")
        scope.launch {
            val manager = cm ?: return@launch

            // Cached episodes are read only on non-forced selections; a forced one goes straight
            // to the network.
            if (!forceLoad) {
                val cached = runCatching {
                    vodRepo.getCachedEpisodesForSeason(
                        portal.title,
                        portal.url,
                        seriesItem.id,
                        season.number
                    )
                }.getOrDefault(emptyList())
                if (cached.isNotEmpty()) {
                    setStatus("")
                    showEpisodesForSeason(cached)
                    return@launch
                }
            }

            val eps = withContext(Dispatchers.IO) {
                manager.getSeriesEpisodesForSeason(seriesItem.id, season)
            }
            setStatus("")
            if (eps.isNotEmpty()) {
                showEpisodesForSeason(eps)
            } else {
                // Show that the season is empty: the previous season's episodes leave the list.
                showEpisodesForSeason(emptyList())
                // Written after showEpisodesForSeason, which would otherwise leave the label
                // reading S with (0).
                binding.tvEpisodeCount.text = "ÉPISODES - Saison ${season.number}  (vide)"
            }
        }
    }

    private fun showEpisodesForSeason(eps: List<SeriesEpisode>) {
        // The order matters: numbers are filled in before the language step groups by season and
        // episode, and entries with a blank cmd are dropped before variants are counted.
        val normalized = normalizeEpisodeNumbers(eps)
        val cleanInput = normalized.filter { it.cmd.isNotBlank() }
        val canonical = pickPreferredLanguageVariants(cleanInput)
        shownEpisodes = deduplicateAndSort(canonical)
        // Expose the displayed list through the companion
        episodeListHolder = shownEpisodes
        applyEpisodeFilter()
        // Posted so the scroll runs after the new adapter data has been laid out.
        binding.recyclerEpisodes.post {
            binding.recyclerEpisodes.scrollToPosition(0)
        }
    }

    private fun applyEpisodeFilter() {
        val query = searchQuery.trim().lowercase()
        val filtered = if (query.isEmpty()) {
            shownEpisodes
        } else {
            // Besides title text, the filter matches codes like e5 or s2e5 by substring, so the
            // query e1 also matches episodes 10 to 19.
            shownEpisodes.filter { ep ->
                ep.title.lowercase().let { title ->
                    title.contains(query) ||
                    "e${ep.episodeNumber}".contains(query) ||
                    "s${ep.seasonNumber}e${ep.episodeNumber}".contains(query)
                }
            }
        }
        episodeAdapter.setData(filtered)
        // The label follows selectedSeasonIndex, not the episodes shown; an out-of-range index
        // gives Tous.
        val label = seasons.getOrNull(selectedSeasonIndex)?.let { "S${it.number}" } ?: "Tous"
        binding.tvEpisodeCount.text = "ÉPISODES - $label  (${filtered.size})"
        // The no-match message appears only when the filter, not the season itself, emptied the
        // list.
        if (filtered.isEmpty() && shownEpisodes.isNotEmpty()) {
            setStatus("Aucun épisode pour \"$query\"")
        } else {
            setStatus("")
        }
    }

    private fun openEpisode(ep: SeriesEpisode) {
        // Neighbours come from the full cleaned list, not the filtered one; episodeListHolder
        // holds that same list, so both branches give the same result here.
        val playerList = if (searchQuery.isBlank()) shownEpisodes else episodeListHolder
        // Matching id and cmd together picks the exact variant when several entries share an id.
        val index = playerList.indexOfFirst { it.id == ep.id && it.cmd == ep.cmd }
        // The first and last entries get a null prev or next.
        val prev = playerList.getOrNull(index - 1)
        val next = playerList.getOrNull(index + 1)
        VodPlayerActivity.startEpisode(this, portal, ep, prev, next)
    }

    /**
     * Includes cmd, so variants with different streams survive deduplication.
     */
    private fun episodeKey(ep: SeriesEpisode): String =
        "${ep.seasonNumber}|${ep.episodeNumber}|${ep.id}|${ep.cmd}"

    private fun normalizeEpisodeNumbers(eps: List<SeriesEpisode>): List<SeriesEpisode> =
        eps.map { ep ->
            val parsed = parseSeasonEpisode(ep.title)
            // Field values win, and the title is read only for a season of 0 or less or a negative
            // episode. Example: season 0, episode 0 and title Show S03E07 become season 3, episode
            // 0, since 0 counts as a valid episode number.
            val season = ep.seasonNumber.takeIf { it > 0 } ?: parsed?.first ?: 0
            val number = ep.episodeNumber.takeIf { it >= 0 } ?: parsed?.second ?: 0
            if (season == ep.seasonNumber && number == ep.episodeNumber) ep
            else ep.copy(seasonNumber = season, episodeNumber = number)
        }

    private fun parseSeasonEpisode(title: String): Pair<Int, Int>? {
        // Matches forms like S01E05 or s2 e10, with up to 2 season digits and 4 episode digits
        // between word breaks.
        Regex("(?i)\\bS(\\d{1,2})\\s*E(\\d{1,4})\\b").find(title)?.let {
            val s = it.groupValues[1].toIntOrNull()
            val e = it.groupValues[2].toIntOrNull()
            if (s != null && e != null) return s to e
        }
        // Falls back to the 1x05 or 1×05 form.
        Regex("(?i)\\b(\\d{1,2})[x×](\\d{1,4})\\b").find(title)?.let {
            val s = it.groupValues[1].toIntOrNull()
            val e = it.groupValues[2].toIntOrNull()
            if (s != null && e != null) return s to e
        }
        return null
    }

    /** Removes duplicate episodes (same season+episode+id+cmd) and sorts ascending. */
    private fun deduplicateAndSort(eps: List<SeriesEpisode>): List<SeriesEpisode> {
        // The first occurrence of each key is kept; ties on season and episode sort by id as text,
        // so id 10 comes before id 9.
        val seen = LinkedHashSet<String>(eps.size * 2)
        return eps
            .filter { seen.add(episodeKey(it)) }
            .sortedWith(
                compareBy(
                    { effectiveSeason(it) },
                    { effectiveEpisode(it) },
                    { it.id }
                )
            )
    }

    /**
     * Prefers the title over the field, the reverse of normalizeEpisodeNumbers: field season 1
     * with title S02E03 sorts under season 2.
     */
    private fun effectiveSeason(ep: SeriesEpisode): Int {
        val parsed = parseSeasonEpisode(ep.title)
        if (parsed != null && parsed.first > 0) return parsed.first
        return ep.seasonNumber.takeIf { it > 0 } ?: 0
    }

    private fun effectiveEpisode(ep: SeriesEpisode): Int {
        val parsed = parseSeasonEpisode(ep.title)
        if (parsed != null && parsed.second > 0) return parsed.second
        if (ep.episodeNumber > 0) return ep.episodeNumber
        // The last resort is the final number in the title: Episode 12 gives 12, Part 2 of 3 gives
        // 3, and a title without digits gives 0.
        return Regex("\\d+").findAll(ep.title).lastOrNull()?.value?.toIntOrNull() ?: 0
    }

    /**
     * Keeps every variant in a season and episode slot and labels each one with a language tag,
     * rather than choosing one of them.
     */
    private fun pickPreferredLanguageVariants(eps: List<SeriesEpisode>): List<SeriesEpisode> {
        if (eps.isEmpty()) return eps
        // First pass: remove exact duplicates (same cmd URL).
        val uniqueByCmd = eps.distinctBy { it.cmd.trim() }
        // Second pass: handle multi-language variant groups (same ep slot, different lang cmd).
        val groupKey: (SeriesEpisode) -> String = { "${it.seasonNumber}|${it.episodeNumber}" }
        // groupBy keeps slots in first-appearance order; deduplicateAndSort reorders them
        // afterwards.
        val groups = uniqueByCmd.groupBy(groupKey)
        val picked = mutableListOf<SeriesEpisode>()
        groups.values.forEach { group ->
            if (group.size <= 1) {
                picked += group
                return@forEach
            }
            group.forEachIndexed { idx, ep ->
                val langTag = extractLangTag(ep.title, ep.cmd, idx)
                // Example: two S1E3 entries titled Pilot whose cmds contain /fr/ and /en/ become
                // Pilot [FR] and Pilot [EN]; a title that already holds the bracketed tag is kept
                // as is.
                val displayTitle = when {
                    langTag.isNotBlank() && !ep.title.contains("[$langTag]") ->
                        "${ep.title.ifBlank { "Episode ${ep.episodeNumber}" }} [$langTag]"
                    ep.title.isBlank() ->
                        "Episode ${ep.episodeNumber} [${idx + 1}]"
                    else -> ep.title
                }
                picked += ep.copy(title = displayTitle)
            }
        }
        return picked
    }

    private fun extractLangTag(title: String, cmd: String, fallbackIndex: Int): String {
        // Title codes are tried before the URL; matching ignores case and needs word breaks, so a
        // standalone word such as it or de in a title also yields IT or DE.
        val patterns = listOf(
            Regex("\\b(AR|FR|EN|DE|ES|IT|PT|NL|TR|RU|VF|VO|VOST|VOSTFR|STF)\\b", RegexOption.IGNORE_CASE),
            Regex("\\[(AR|FR|EN|DE|ES|IT|PT|NL|TR|RU|VF|VO|VOST)\\]", RegexOption.IGNORE_CASE)
        )
        for (p in patterns) {
            p.find(title)?.let {
                return it.groupValues[1].uppercase()
            }
        }

        // URL checks run in this order, so a cmd containing both /ar/ and /fr/ yields AR.
        val c = cmd.lowercase()
        when {
            c.contains("/ar/") || c.contains("lang=ar") || c.contains("arabic") -> return "AR"
            c.contains("/fr/") || c.contains("lang=fr") || c.contains("french") -> return "FR"
            c.contains("/en/") || c.contains("lang=en") || c.contains("english") -> return "EN"
            c.contains("/de/") || c.contains("lang=de") -> return "DE"
            c.contains("/es/") || c.contains("lang=es") -> return "ES"
        }

        // With no hint at all, the tag is the 1-based position in the group: V1, V2 and so on.
        return "V${fallbackIndex + 1}"
    }

    private fun setStatus(msg: String) {
        binding.tvStatus.text = msg
        // A blank message hides the status line instead of showing an empty one.
        binding.tvStatus.visibility = if (msg.isNotBlank()) View.VISIBLE else View.GONE
    }

    private fun buildStars(rating: String): String {
        // Accepts a comma as the decimal point; values above 5 are halved, then truncated and
        // clamped to 0..5. Example: 7,8 gives 3.9, shown as Note 7,8 (3/5).
        val f = rating.trim().replace(',', '.').toFloatOrNull() ?: return "Pas de note"
        val scale5 = if (f > 5f) f / 2f else f
        val filled = scale5.toInt().coerceIn(0, 5)
        return "Note $rating ($filled/5)"
    }

    private fun openTrailer() {
        val q = Uri.encode("${seriesItem.title} bande annonce")
        // runCatching keeps the screen alive when no app can open the search URL.
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=$q")))
        }
    }

    private fun setupBack() {
        binding.btnBack.setOnClickListener { finish() }
        // Consumes both down and up events for centre and enter, finishing on down, so the
        // framework does not also click the button.
        binding.btnBack.setOnKeyListener { _, code, event ->
            when (code) {
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_ENTER -> {
                    if (event.action == KeyEvent.ACTION_DOWN) finish()
                    true
                }
                else -> false
            }
        }
    }

    private fun setupSearchBar() {
        binding.etEpisodeSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit re-filters at once, including the programmatic clear in
                // selectSeasonAt.
                searchQuery = s?.toString() ?: ""
                applyEpisodeFilter()
            }
        })
    }

    private fun setupSeasonRv() {
        // After a season is chosen, focus moves to the episode row.
        seasonAdapter = SeasonAdapter { idx ->
            selectSeasonAt(idx)
            binding.recyclerEpisodes.requestFocus()
        }
        binding.listSeasons.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.listSeasons.adapter = seasonAdapter
    }

    private fun setupEpisodeRv() {
        episodeAdapter = EpisodeAdapter { ep -> openEpisode(ep) }
        binding.recyclerEpisodes.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerEpisodes.adapter = episodeAdapter
    }

    inner class SeasonAdapter(
        private val onSelect: (Int) -> Unit
    ) : RecyclerView.Adapter<SeasonAdapter.VH>() {

        private var data: List<SeriesSeason> = emptyList()
        /**
         * Starts at 0 to match the initial selectedSeasonIndex.
         */
        private var selIdx: Int = 0

        fun setData(items: List<SeriesSeason>) { data = items; notifyDataSetChanged() }
        /**
         * Rebinds only the old and new rows, so just their activated state changes.
         */
        fun selectIndex(i: Int) { val old = selIdx; selIdx = i; notifyItemChanged(old); notifyItemChanged(i) }

        override fun getItemCount() = data.size

        override fun onCreateViewHolder(parent: ViewGroup, vt: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_premium_season, parent, false))

        override fun onBindViewHolder(h: VH, pos: Int) {
            val s = data[pos]
            // The count is read from allEpisodes at bind time, so it stays blank while only cached
            // seasons are shown.
            val epCount = allEpisodes.count { it.seasonNumber == s.number }
            h.name.text = s.title.ifBlank { "Saison ${s.number}" }
            h.count.text = if (epCount > 0) "$epCount" else ""
            h.itemView.isActivated = (pos == selIdx)
            h.itemView.isFocusable = true
            h.itemView.isFocusableInTouchMode = true
            h.itemView.setOnClickListener {
                // The position is read at click time, because the bound pos can be stale after
                // updates.
                val p = h.bindingAdapterPosition
                if (p != RecyclerView.NO_POSITION) onSelect(p)
            }
            h.itemView.setOnKeyListener { _, code, event ->
                when (code) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        if (event.action == KeyEvent.ACTION_DOWN) h.itemView.performClick()
                        true
                    }
                    else -> false
                }
            }
        }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val name: TextView = v.findViewById(R.id.tv_cat_name)
            val count: TextView = v.findViewById(R.id.tv_cat_count)
        }
    }

    inner class EpisodeAdapter(
        val onSelect: (SeriesEpisode) -> Unit
    ) : RecyclerView.Adapter<EpisodeAdapter.VH>() {

        private var data: List<SeriesEpisode> = emptyList()

        fun setData(items: List<SeriesEpisode>) { data = items; notifyDataSetChanged() }

        override fun getItemCount() = data.size

        override fun onCreateViewHolder(parent: ViewGroup, vt: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_premium_episode, parent, false))

        override fun onBindViewHolder(h: VH, pos: Int) {
            val ep = data[pos]
            val season = ep.seasonNumber.takeIf { it > 0 }
            val episodeNum = ep.episodeNumber.takeIf { it >= 0 }
            h.badge.text = when {
                // Example: season 2, episode 5 shows S2E05; season 0 with episode 5 shows E05; a
                // negative episode shows -.
                season != null && episodeNum != null -> "S${season}E${episodeNum.toString().padStart(2, '0')}"
                episodeNum != null -> "E${episodeNum.toString().padStart(2, '0')}"
                else -> "-"
            }
            h.title.text = ep.title.ifBlank { h.badge.text }
            h.itemView.isFocusable = true
            h.itemView.isFocusableInTouchMode = true
            h.itemView.setOnClickListener {
                val p = h.bindingAdapterPosition
                // Passes the item itself, which openEpisode then locates in the full list.
                if (p != RecyclerView.NO_POSITION) onSelect(data[p])
            }
            h.itemView.setOnKeyListener { _, code, event ->
                when (code) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                        if (event.action == KeyEvent.ACTION_DOWN) h.itemView.performClick()
                        true
                    }
                    else -> false
                }
            }
        }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val badge: TextView = v.findViewById(R.id.tv_episode_badge)
            val title: TextView = v.findViewById(R.id.tv_episode_title)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back always finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
