/*
 * Shows one portal's movie or series catalog as a genre list beside a poster grid, with the mode
 * fixed for the life of the screen. onCreate reads the portal and mode from the Intent, and
 * loadCategories builds a ConnectManager off the main thread. It then shows cached genres before
 * replacing them with the portal's list when the set of ids differs. selectCategory fills the grid
 * from the local cache, syncs the genre from the portal unless the cache is fresh, and rereads the
 * cache. The grid never shows portal data directly. Genres flow from genresFromApi through
 * categories (adult lock) to filteredCategories (genre search). Items flow from
 * rawItemsForCategory through applyContentFilter (adult lock, title search) to the grid. onKeyDown
 * and per-view key listeners move D-pad focus between the search fields, the list and the grid.
 */
package com.miterix.phoenixplayer2.components

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.databinding.ActivityVodBrowserBinding
import com.miterix.phoenixplayer2.db.vod.VodCacheRepository
import com.miterix.phoenixplayer2.db.vod.VodCacheType
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.SeriesItem
import com.miterix.phoenixplayer2.model.VodGenre
import com.miterix.phoenixplayer2.model.VodItem
import com.miterix.phoenixplayer2.utils.AdultContent
import com.miterix.phoenixplayer2.utils.CrashReporter
import com.miterix.phoenixplayer2.utils.SelectKeyDebouncer
import com.miterix.phoenixplayer2.utils.TrialEnforcer
import com.miterix.phoenixplayer2.utils.UserPrefs
import com.miterix.phoenixplayer2.utils.applyEdgeToEdgeContentPadding
import com.miterix.phoenixplayer2.utils.applyStreamingLandscape
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Single-screen browser driven by coroutines on the main thread; every view update happens there,
 * and portal or database work is moved to the IO dispatcher with withContext.
 */
class VodBrowserActivity : FragmentActivity() {

    /**
     * Entry points: callers pick the mode through startMovies or startSeries rather than building
     * the Intent themselves.
     */
    companion object {
        private const val EXTRA_MODE = "MODE"
        const val MODE_MOVIES = "movies"
        const val MODE_SERIES = "series"
        private const val TAG = "VodBrowserActivity"

        fun startMovies(context: Context, portal: Portal) {
            start(context, portal, MODE_MOVIES)
        }

        fun startSeries(context: Context, portal: Portal) {
            start(context, portal, MODE_SERIES)
        }

        /**
         * The portal is sent as a Serializable extra under "intent_portal", so Portal must
         * implement Serializable.
         */
        private fun start(context: Context, portal: Portal, mode: String) {
            // Both extras are read back in onCreate; a missing mode falls back to movies, while a
            // missing or wrong-typed portal closes the screen at once.
            context.startActivity(
                Intent(context, VodBrowserActivity::class.java)
                    .putExtra("intent_portal", portal)
                    .putExtra(EXTRA_MODE, mode)
            )
        }
    }

    /**
     * Set in onCreate before any listener or coroutine can touch the views.
     */
    internal lateinit var binding: ActivityVodBrowserBinding
    /**
     * Assigned only when the Intent carries a Portal; otherwise onCreate finishes before reaching
     * any code that reads it.
     */
    internal lateinit var portal: Portal
    /**
     * Either MODE_MOVIES or MODE_SERIES; it picks the API calls, cache type, labels and detail
     * screen used throughout.
     */
    internal lateinit var mode: String
    /**
     * Local cache of genres and items; the grid is always refilled from here, even right after a
     * portal sync.
     */
    internal lateinit var vodRepo: VodCacheRepository
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var contentAdapter: ContentAdapter
    /**
     * Stays null until loadCategories has built it, and selectCategory reports the portal
     * unavailable while it is null.
     */
    private var connectManager: ConnectManager? = null
    /**
     * Scope for every coroutine here; onDestroy cancels it, which stops category loads and genre
     * syncs still running.
     */
    private val activityScope = CoroutineScope(Dispatchers.Main)
    /**
     * Holds the current genre load so a newer selection can cancel it; without this, a slow older
     * genre could overwrite the grid after the user moved on.
     */
    private var loadJob: Job? = null

    /**
     * Raw genres from the cache or portal before the adult lock is applied; being non-empty is the
     * signal that genres have loaded.
     */
    private var genresFromApi: List<VodGenre> = emptyList()

    /**
     * Always starts with the pseudo-genres "*" (all) and "AI_REC", followed by the genres allowed
     * by the adult lock, so index 2 is the first real genre when one exists.
     */
    private var categories = listOf<VodGenre>()

    /** Genres visibles après filtrage par [categorySearchQuery]. */
    private var filteredCategories = listOf<VodGenre>()
    /**
     * Items of the selected genre as VodItem or SeriesItem, before the adult and title filters;
     * applyContentFilter derives the grid from it.
     */
    private var rawItemsForCategory = listOf<Any>()
    private var searchQuery = ""
    private var categorySearchQuery = ""
    /**
     * "*" is the id of the all-genres entry that rebuildCategoriesFromApi always prepends.
     */
    internal var currentCatId = "*"

    /**
     * Order matters: the binding must exist before listeners are attached, and both adapters must
     * be created before loadCategories, whose coroutine selects a genre and fills them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashReporter.init(this)
        CrashReporter.checkAndShowCrash(this)
        applyTvLandscapeIfNeeded()
        applyStreamingLandscape()
        TrialEnforcer.enforce(this)
        binding = ActivityVodBrowserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyEdgeToEdgeContentPadding(this, binding.root)

        // finish() plus return stops onCreate here, so the portal-dependent setup below never runs
        // with an unset portal.
        portal = intent.getSerializableExtra("intent_portal") as? Portal
            ?: run { finish(); return }
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_MOVIES
        vodRepo = VodCacheRepository(applicationContext)

        binding.tvPortalName.text = portal.title.ifBlank { "Fb Stream" }
        binding.btnBack.setOnClickListener { finish() }
        // The back button clicks on key release for ENTER or DPAD_CENTER; the press and other keys
        // are left unconsumed for default handling.
        binding.btnBack.setOnKeyListener { v, key, ev ->
            if (ev.action == android.view.KeyEvent.ACTION_UP && (key == android.view.KeyEvent.KEYCODE_ENTER || key == android.view.KeyEvent.KEYCODE_DPAD_CENTER)) { v.performClick(); true } else false
        }

        setupNavTabs()
        // Sets the label before any genre is loaded; onResume and the lock refresh update it again
        // later.
        updateAdultButtonUi()
        binding.btnAdult.setOnClickListener { onAdultButtonClicked() }

        // Filtre la grille des contenus.
        binding.etVodSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                searchQuery = s?.toString() ?: ""
                applyContentFilter()
            }
        })
        // Filtre la liste des genres (sans appel réseau, à partir des catégories déjà chargées).
        binding.etCategorySearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                categorySearchQuery = s?.toString() ?: ""
                applyCategoryFilter()
            }
        })
        // Navigation télécommande depuis le champ de recherche de genre : DPAD_DOWN /
        // DPAD_RIGHT ramènent le focus à la liste des genres / à la grille des contenus.
        // Quand le clavier virtuel est actif, l'EditText garde son comportement standard.
        binding.etCategorySearch.setOnKeyListener { _, keyCode, event ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE)
                // Safe cast, so a missing service simply counts as an inactive keyboard.
                as? InputMethodManager
            // While the soft keyboard is editing this field, returning false leaves every key to
            // the EditText, so D-pad moves the cursor instead of the focus.
            val imeIsActive = imm != null && imm.isActive(binding.etCategorySearch) && imm.isAcceptingText
            if (imeIsActive) {
                false
            } else if (event.action == android.view.KeyEvent.ACTION_UP) {
                when (keyCode) {
                    android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                        binding.listCategories.requestFocus()
                        true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        binding.recyclerContent.requestFocus()
                        true
                    }
                    else -> false
                }
            } else false
        }
        // Adapters are created here before loadCategories, since the load and the text watchers
        // above call into them.
        setupCategoryRv()
        setupContentRv()
        loadCategories()
    }

    /**
     * The adult lock preference may have changed while another screen was in front, so the button
     * and the genre and item lists are re-derived when returning.
     */
    override fun onResume() {
        super.onResume()
        updateAdultButtonUi()
        // Before the first genre load there is nothing to re-filter, and
        // refreshAfterAdultLockMaybeChanged would return anyway.
        if (genresFromApi.isNotEmpty()) {
            refreshAfterAdultLockMaybeChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        activityScope.cancel()
    }

    /**
     * The label is read from UserPrefs on each call rather than cached, so it always matches the
     * stored lock state.
     */
    private fun updateAdultButtonUi() {
        binding.btnAdult.text = if (UserPrefs.isAdultContentUnlocked(this)) "Adulte activé" else "Adulte verrouillé"
    }

    /**
     * The lambda re-applies the lock to genres and grid and then relabels the button.
     */
    private fun onAdultButtonClicked() = showAdultLockDialog {
        refreshAfterAdultLockMaybeChanged()
        updateAdultButtonUi()
    }

    /**
     * Re-applies the adult lock to the genre list and keeps the current genre when it survives.
     * Example: genre "42" is selected and the lock closes, hiding it. stillOk is false, so
     * selection falls back to categories.first(), which is always the "*" entry that
     * rebuildCategoriesFromApi prepends.
     */
    private fun refreshAfterAdultLockMaybeChanged() {
        if (genresFromApi.isEmpty()) return
        rebuildCategoriesFromApi()
        // Checked against categories, not filteredCategories, so a genre hidden only by the genre
        // search stays selected and its grid is kept.
        val stillOk = categories.any { it.id == currentCatId }
        if (stillOk) {
            // The adapter holds the filtered list: a genre the search hides highlights no row.
            val idx = filteredCategories.indexOfFirst { it.id == currentCatId }
            categoryAdapter.selectIndex(idx)
            // Only re-filters the items already loaded; no portal or cache call is made when the
            // genre is kept.
            applyContentFilter()
        } else {
            // Loading the all-genres entry replaces the grid, so items of a now-hidden genre leave
            // the screen.
            selectCategory(categories.first().id, categories.first().title, 0)
            binding.listCategories.requestFocus()
        }
        updateAdultButtonUi()
    }

    /**
     * Example: genres with counts 10, 5 and 7 where the 5-count title looks adult and the lock is
     * closed give totalCount 17 and four entries: "*" (17), "AI_REC", and the two remaining
     * genres.
     */
    private fun rebuildCategoriesFromApi() {
        val filtered = if (UserPrefs.isAdultContentUnlocked(this)) {
            genresFromApi
        } else {
            genresFromApi.filter { !AdultContent.looksAdult(it.title) }
        }
        // The all-genres count is the sum over visible genres only, so locked adult genres do not
        // inflate it.
        val totalCount = filtered.sumOf { it.count }
        categories = listOf(
            VodGenre("*", "Tous", totalCount),
            VodGenre("AI_REC", "Recommandé par l'IA", 20)
        ) + filtered
        // Every rebuild re-runs the genre search so the list shown to the user reflects the new
        // categories immediately.
        applyCategoryFilter()
    }

    /**
     * Filtre la liste des genres selon [categorySearchQuery] (insensible à la casse, sur le
     * libellé ou l'identifiant). Aucun appel réseau : reconstruit simplement
     * [filteredCategories] à partir de [categories] déjà chargées.
     */
    private fun applyCategoryFilter() {
        // Example: a query of " act " is trimmed to "act" and matches a genre titled "Action"; the
        // pseudo-genres "*" and "AI_REC" are filtered like any other entry.
        val q = categorySearchQuery.trim()
        filteredCategories = if (q.isEmpty()) {
            categories
        } else {
            categories.filter {
                it.title.contains(q, ignoreCase = true) || it.id.contains(q, ignoreCase = true)
            }
        }
        // With a query the label shows shown/total, for example "3/25 genre(s)"; without one only
        // the count.
        binding.tvCatTotal.text = if (q.isEmpty()) {
            "${filteredCategories.size} genre(s)"
        } else {
            "${filteredCategories.size}/${categories.size} genre(s)"
        }
        // Callbacks are handed over again on every filter pass; the select callback receives the
        // index within filteredCategories, which is what the adapter highlights.
        categoryAdapter.setData(
            list = filteredCategories,
            onSelect = { genre, idx -> selectCategory(genre.id, genre.title, idx) },
            onClick = { }
        )
        // Préserve la sélection visuelle sur la catégorie courante si elle est encore dans le filtre ;
        // sinon aucune ligne n'est marquée (-1)
        val keepIdx = filteredCategories.indexOfFirst { it.id == currentCatId }
        categoryAdapter.selectIndex(keepIdx)
    }

    /**
     * Items of any other type get an empty title, so they drop out under any non-empty search.
     */
    private fun titleOfItem(item: Any): String = when (item) {
        is VodItem -> item.title
        is SeriesItem -> item.title
        else -> ""
    }

    private fun isAdultItem(item: Any): Boolean {
        val t = titleOfItem(item)
        return AdultContent.looksAdult(t)
    }

    /**
     * Builds the grid in a fixed order: adult filter, then title search, then count, status and
     * adapter. Example: 40 raw titles, 3 flagged adult with the lock closed, and a query "star"
     * matching 2 of the remaining 37 gives "2 film(s)" and the prompt status.
     */
    private fun applyContentFilter() {
        var list = rawItemsForCategory
        // The lock is read from UserPrefs on every pass, so a change takes effect on the next
        // filter run without reloading items.
        if (!UserPrefs.isAdultContentUnlocked(this)) {
            list = list.filter { !isAdultItem(it) }
        }
        val q = searchQuery.trim()
        if (q.isNotEmpty()) {
            // Locale.ROOT keeps case folding the same on every device locale, on both the query
            // and each title.
            val lower = q.lowercase(Locale.ROOT)
            list = list.filter { titleOfItem(it).lowercase(Locale.ROOT).contains(lower) }
        }
        val label = if (mode == MODE_MOVIES) "film(s)" else "série(s)"
        binding.tvItemCount.text = "${list.size} $label"
        // Status is chosen in priority order: an empty genre, then an empty result explained by
        // the search, then by hidden adult titles, and otherwise the selection prompt. Callers
        // that want another message must set it after this call.
        binding.tvStatus.text = when {
            rawItemsForCategory.isEmpty() -> "Aucun contenu dans cette catégorie"
            list.isEmpty() -> {
                if (q.isNotEmpty()) {
                    "Aucun résultat pour cette recherche"
                } else if (!UserPrefs.isAdultContentUnlocked(this) && rawItemsForCategory.any { isAdultItem(it) }) {
                    "Titres masqués (adulte) — déverrouillez ou affinez la recherche"
                } else {
                    "Aucun résultat"
                }
            }
            else -> "Sélectionnez un titre et appuyez sur OK"
        }
        contentAdapter.setData(list)
    }

    /**
     * Styles the tab bar for the current mode and wires navigation: the live tab closes this
     * screen, and the other mode's tab starts a fresh browser and finishes this one. Tapping the
     * current mode's tab does nothing.
     */
    private fun setupNavTabs() {
        val isMovies = mode == MODE_MOVIES
        binding.tabMovies.isActivated = isMovies
        binding.tabSeries.isActivated = !isMovies
        // Active and inactive tabs use two fixed colors, swapped according to the mode.
        binding.tabMovies.setTextColor(if (isMovies) 0xFFFFFFFF.toInt() else 0xFF94A3B8.toInt())
        binding.tabSeries.setTextColor(if (isMovies) 0xFF94A3B8.toInt() else 0xFFFFFFFF.toInt())
        binding.tvSectionLabel.text = if (isMovies) "GENRES FILMS" else "GENRES SÉRIES"

        binding.tabLive.setOnClickListener { finish() }
        binding.tabMovies.setOnClickListener {
            if (mode != MODE_MOVIES) {
                startMovies(this, portal)
                finish()
            }
        }
        binding.tabSeries.setOnClickListener {
            if (mode != MODE_SERIES) {
                startSeries(this, portal)
                finish()
            }
        }
        // ENTER / DPAD_CENTER déclenchent le clic à l'appui (ACTION_DOWN) ; l'événement est
        // consommé à l'appui comme au relâchement.
        binding.tabLive.setOnKeyListener { v, keyCode, event ->
            when (keyCode) {
                android.view.KeyEvent.KEYCODE_ENTER, android.view.KeyEvent.KEYCODE_DPAD_CENTER -> {
                    // Android views also click on the release of ENTER or DPAD_CENTER by default;
                    // consuming the release keeps a single press to one click.
                    if (event.action == android.view.KeyEvent.ACTION_DOWN) v.performClick()
                    true
                }
                else -> false
            }
        }
        binding.tabMovies.setOnKeyListener { v, keyCode, event ->
            when (keyCode) {
                android.view.KeyEvent.KEYCODE_ENTER, android.view.KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (event.action == android.view.KeyEvent.ACTION_DOWN) v.performClick()
                    true
                }
                else -> false
            }
        }
        binding.tabSeries.setOnKeyListener { v, keyCode, event ->
            when (keyCode) {
                android.view.KeyEvent.KEYCODE_ENTER, android.view.KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (event.action == android.view.KeyEvent.ACTION_DOWN) v.performClick()
                    true
                }
                else -> false
            }
        }
        // Same press-to-click handling as the tabs, so the adult button opens its dialog once per
        // press.
        binding.btnAdult.setOnKeyListener { v, keyCode, event ->
            when (keyCode) {
                android.view.KeyEvent.KEYCODE_ENTER, android.view.KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (event.action == android.view.KeyEvent.ACTION_DOWN) v.performClick()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Loads genres in two passes: cached genres are shown and a genre selected as soon as they are
     * read, then the portal's list is fetched. It replaces them only when the set of genre ids
     * changed. Any failure other than cancellation hides the spinner and shows the message in the
     * status line.
     */
    private fun loadCategories() {
        binding.tvStatus.text = "Chargement des genres..."
        binding.contentLoading.visibility = View.VISIBLE
        activityScope.launch {
            try {
                // Built on the IO dispatcher so constructing it never runs on the main thread.
                val cm = withContext(Dispatchers.IO) { ConnectManager(portal) }
                // Stored for selectCategory, which reads it on each selection.
                connectManager = cm
                val cacheType = if (mode == MODE_MOVIES) VodCacheType.VOD else VodCacheType.SERIES
                // A failed cache read is treated as having no cache, so the portal fetch below
                // still runs.
                val cached = runCatching { vodRepo.getCachedGenres(portal.title, portal.url, cacheType) }.getOrDefault(emptyList())
                val hasCachedData = cached.isNotEmpty()
                if (hasCachedData) {
                    genresFromApi = cached
                    rebuildCategoriesFromApi()
                    // Index 2 skips "*" and "AI_REC". Example: [Tous, AI_REC, Action] selects
                    // Action, while a cache with no allowed genre leaves only the two
                    // pseudo-genres and falls back to the first entry.
                    val firstReal = categories.getOrNull(2) ?: categories.first()
                    selectCategory(firstReal.id, firstReal.title, categories.indexOf(firstReal).coerceAtLeast(0))
                    binding.listCategories.requestFocus()
                    binding.contentLoading.visibility = View.GONE
                }
                // Runs even after the cached genres are on screen, so the portal list can refresh
                // them.
                val cats = withContext(Dispatchers.IO) {
                    if (mode == MODE_MOVIES) cm.getVodCategories() else cm.getSeriesCategories()
                }
                binding.contentLoading.visibility = View.GONE
                if (cats.isEmpty()) {
                    // With cached genres on screen, an empty portal reply keeps them and shows no
                    // warning.
                    if (!hasCachedData) binding.tvStatus.text = "⚠  Aucun genre trouvé sur ce portail"
                    return@launch
                }
                // A failed genre sync is ignored; the genres fetched above are still used.
                runCatching { vodRepo.syncGenres(cm, portal.title, portal.url, cacheType) }
                val oldIds = genresFromApi.map { it.id }.toSet()
                val newIds = cats.map { it.id }.toSet()
                // Same id set as the cache: the user keeps whatever genre they picked meanwhile.
                // Changes to titles or counts alone do not trigger a rebuild.
                if (oldIds == newIds && hasCachedData) return@launch
                genresFromApi = cats
                rebuildCategoriesFromApi()
                val firstReal = categories.getOrNull(2) ?: categories.first()
                // Reselects the first real genre, replacing any genre the user opened from the
                // cached list.
                selectCategory(firstReal.id, firstReal.title, filteredCategories.indexOf(firstReal))
                binding.listCategories.requestFocus()
            } catch (e: CancellationException) {
                // Rethrown so cancellation from onDestroy ends the coroutine instead of showing as
                // an error.
                throw e
            } catch (e: Exception) {
                binding.contentLoading.visibility = View.GONE
                binding.tvStatus.text = "⚠  Erreur : ${e.message}"
                Log.e(TAG, "loadCategories", e)
            }
        }
    }

    /**
     * Loads one genre's items into the grid. The cache is shown first; the portal is synced only
     * when the cache is empty or isCacheFresh says it is stale, and the grid is then reread from
     * the cache. A negative selectIndex leaves the list highlight unchanged.
     */
    private fun selectCategory(catId: String, label: String, selectIndex: Int = -1) {
        currentCatId = catId
        binding.tvCategoryTitle.text = label.uppercase()
        if (selectIndex >= 0) categoryAdapter.selectIndex(selectIndex)

        // Only the latest selection may write rawItemsForCategory, so the previous load is
        // cancelled first.
        loadJob?.cancel()
        loadJob = activityScope.launch {
            try {
                val cm = connectManager
                // connectManager is null until loadCategories has built it, so a selection made
                // before that shows this message.
                if (cm == null) { binding.tvStatus.text = "⚠  Portail indisponible"; return@launch }
                // The recommendation entry never calls the portal; it is built from items other
                // genres already cached.
                if (catId == "AI_REC") {
                    binding.tvStatus.text = "IA génère vos recommandations..."
                    val aiItems = generateAIRecommendations(mode)
                    rawItemsForCategory = aiItems
                    applyContentFilter()
                    binding.contentLoading.visibility = View.GONE
                    // Set after applyContentFilter so this hint replaces the generic empty-genre
                    // status.
                    if (aiItems.isEmpty()) binding.tvStatus.text = "Ouvrez d'abord d'autres catégories pour générer des recommandations"
                    return@launch
                }
                val isSeries = mode == MODE_SERIES
                // Reads the series or movie cache for this genre, depending on the mode.
                val cached = withContext(Dispatchers.IO) {
                    if (isSeries) vodRepo.getCachedSeriesItems(portal.title, portal.url, catId)
                    else vodRepo.getCachedVodItems(portal.title, portal.url, catId)
                }
                // Cached items show at once, before any freshness check or network call.
                if (cached.isNotEmpty()) {
                    rawItemsForCategory = cached
                    applyContentFilter()
                    binding.contentLoading.visibility = View.GONE
                    binding.tvStatus.text = "✔  ${cached.size} titre(s)"
                }
                // Freshness is only checked when something is cached; an empty cache always goes
                // to the portal.
                val cacheIsFresh = cached.isNotEmpty() && withContext(Dispatchers.IO) {
                    isCacheFresh(catId, isSeries)
                }
                if (cacheIsFresh) {
                    binding.tvStatus.text = "Sélectionnez un titre et appuyez sur OK"
                    return@launch
                }
                // Clears the grid so the previous genre's titles do not linger while this one
                // loads.
                if (cached.isEmpty()) {
                    // The previous genre's items leave the grid: this genre has none yet.
                    rawItemsForCategory = emptyList()
                    applyContentFilter()
                    binding.contentLoading.visibility = View.VISIBLE
                    binding.tvStatus.text = "Chargement depuis le portail..."
                }
                if (isSeries) {
                    // Series sync reports success, which lets the status tell an empty genre apart
                    // from a failed refresh behind a cached grid.
                    val syncOk = withContext(Dispatchers.IO) { SyncCategoryTask(this@VodBrowserActivity, cm, catId)() }
                    val updated = withContext(Dispatchers.IO) { vodRepo.getCachedSeriesItems(portal.title, portal.url, catId) }
                    rawItemsForCategory = updated
                    binding.tvStatus.text = when {
                        updated.isNotEmpty() -> "Sélectionnez un titre et appuyez sur OK"
                        cached.isNotEmpty() && !syncOk -> "⚠  Erreur actualisation (cache affiché)"
                        else -> "Aucun contenu dans cette catégorie"
                    }
                } else {
                    // The result of the movie sync is not read; the grid is rebuilt from the cache
                    // either way.
                    withContext(Dispatchers.IO) { syncSelectedCategory(cm, catId) }
                    val updated = withContext(Dispatchers.IO) { vodRepo.getCachedVodItems(portal.title, portal.url, catId) }
                    rawItemsForCategory = updated
                    binding.tvStatus.text = if (updated.isEmpty()) "Aucun contenu dans cette catégorie"
                    else "Sélectionnez un titre et appuyez sur OK"
                }
                binding.contentLoading.visibility = View.GONE
                // Runs last, so the grid, count and status line reflect the updated items under
                // the current adult lock and search.
                applyContentFilter()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                binding.contentLoading.visibility = View.GONE
                // When items are still shown the message says the cache is displayed; otherwise
                // the exception message is shown.
                binding.tvStatus.text = if (rawItemsForCategory.isNotEmpty()) "⚠  Erreur actualisation (cache affiché)" else "⚠  Erreur : ${e.message}"
                Log.e(TAG, "selectCategory", e)
            }
        }
    }

    /**
     * Recommandations « IA » : mélange les titres en cache local de 5 genres tirés au hasard
     * et en garde au plus 25.
     */
    private suspend fun generateAIRecommendations(mode: String): List<Any> = withContext(Dispatchers.IO) {
        // Samples from categories, so genres hidden by the adult lock are skipped, but the genre
        // search has no effect. Only genres with a positive count qualify, and failed cache reads
        // count as empty. Items are not adult-filtered here; applyContentFilter does that on
        // display.
        val aiItems = mutableListOf<Any>()
        val sampleCats = categories
            .filter { it.id != "*" && it.id != "AI_REC" && it.count > 0 }
            .shuffled()
            .take(5)
        for (cat in sampleCats) {
            val items = if (mode == MODE_MOVIES) {
                runCatching { vodRepo.getCachedVodItems(portal.title, portal.url, cat.id) }.getOrDefault(emptyList())
            } else {
                runCatching { vodRepo.getCachedSeriesItems(portal.title, portal.url, cat.id) }.getOrDefault(emptyList())
            }
            aiItems.addAll(items)
        }
        // Shuffles before taking 25 so a different subset can appear each time, then sorts by
        // numeric rating. Example: ratings "8", "7.5" and "" sort as 8, 7.5, then the blank one as
        // 0.0.
        aiItems.shuffled().take(25).sortedByDescending {
            when (it) {
                is VodItem -> it.rating.toDoubleOrNull() ?: 0.0
                is SeriesItem -> it.rating.toDoubleOrNull() ?: 0.0
                else -> 0.0
            }
        }
    }

    /**
     * Movies open the media info screen and series the series detail screen; any other type is
     * ignored.
     */
    private fun onItemSelected(item: Any) {
        when (item) {
            is VodItem -> {
                binding.tvStatus.text = item.title
                MediaInfoActivity.startMovie(this, portal, item)
            }
            is SeriesItem -> SeriesDetailActivity.start(this, portal, item)
            else -> {}
        }
    }

    private fun setupCategoryRv() {
        categoryAdapter = CategoryAdapter()
        binding.listCategories.apply {
            layoutManager = LinearLayoutManager(this@VodBrowserActivity)
            adapter = categoryAdapter
        }
    }

    private fun setupContentRv() {
        contentAdapter = ContentAdapter { onItemSelected(it) }
        val screenWidthDp = resources.configuration.screenWidthDp
        // One column per 150dp of width, clamped to 2..6. Example: 960dp gives 6, 700dp gives 4,
        // 280dp gives 2 and 1280dp is capped at 6.
        val spanCount = (screenWidthDp / 150).coerceIn(2, 6)
        binding.recyclerContent.apply {
            layoutManager = GridLayoutManager(this@VodBrowserActivity, spanCount)
            adapter = contentAdapter
            setHasFixedSize(false)
        }
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Handles only keys the focused view did not consume, moving focus between panes. RIGHT
        // from the genre list or its search goes to the first grid card. LEFT from the grid's
        // first column goes back to the selected genre. UP from the top row goes to the matching
        // search field.
        val focused = currentFocus
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (isIn(focused, binding.listCategories) || isIn(focused, binding.etCategorySearch)) {
                    // Prefers the holder at adapter position 0, then the first attached child,
                    // then the RecyclerView itself when nothing is laid out.
                    val child = binding.recyclerContent.findViewHolderForAdapterPosition(0)?.itemView
                        ?: binding.recyclerContent.getChildAt(0)
                    if (child != null) child.requestFocus() else binding.recyclerContent.requestFocus()
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (isIn(focused, binding.recyclerContent)) {
                    val pos = if (focused != null) binding.recyclerContent.getChildAdapterPosition(focused) else -1
                    val span = (binding.recyclerContent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
                    // Returns to the list only from the first column or when no position is known.
                    // Example: with span 4, positions 0, 4 and 8 go left to the genres, while
                    // position 5 stays in the grid.
                    if (pos < 0 || pos % span == 0) {
                        val selIdx = categoryAdapter.selectedIndex
                        // Targets the highlighted genre row if it is laid out, otherwise the first
                        // visible row.
                        val child = binding.listCategories.findViewHolderForAdapterPosition(selIdx)?.itemView
                            ?: binding.listCategories.getChildAt(0)
                        if (child != null) child.requestFocus() else binding.listCategories.requestFocus()
                        return true
                    }
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (isIn(focused, binding.recyclerContent)) {
                    val pos = if (focused != null) binding.recyclerContent.getChildAdapterPosition(focused) else -1
                    // Leaves the grid only from position 0 and only when the grid is scrolled to
                    // its top.
                    if (pos == 0 && !binding.recyclerContent.canScrollVertically(-1)) {
                        binding.etVodSearch.requestFocus()
                        return true
                    }
                } else if (isIn(focused, binding.listCategories)) {
                    val pos = if (focused != null) binding.listCategories.getChildAdapterPosition(focused) else -1
                    if (pos == 0 && !binding.listCategories.canScrollVertically(-1)) {
                        binding.etCategorySearch.requestFocus()
                        return true
                    }
                }
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Walks up the parent chain, so it is true when view is parent itself or any descendant of it;
     * null is never inside.
     */
    private fun isIn(view: View?, parent: View): Boolean {
        var v = view
        while (v != null) { if (v === parent) return true; v = v.parent as? View }
        return false
    }

    // ── Category Adapter ──────────────────────────────────────────────────────

    inner class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.VH>() {
        /**
         * Holds its own copy of the shown genres, refilled by setData; selectedIndex refers to
         * this filtered list, with -1 meaning no highlighted row.
         */
        private val items = mutableListOf<VodGenre>()
        private var onSelectCb: ((VodGenre, Int) -> Unit)? = null
        private var onClickCb: (() -> Unit)? = null
        var selectedIndex = 0
            private set

        fun setData(list: List<VodGenre>, onSelect: (VodGenre, Int) -> Unit, onClick: () -> Unit) {
            items.clear(); items.addAll(list)
            onSelectCb = onSelect; onClickCb = onClick
            notifyDataSetChanged()
        }

        /**
         * Rebinds only the old and new rows with a payload, so only their activated state changes.
         * Example: moving from 3 to 5 rebinds rows 3 and 5; a repeated index does nothing.
         */
        fun selectIndex(idx: Int) {
            if (idx == selectedIndex) return
            val old = selectedIndex; selectedIndex = idx
            notifyItemChanged(old, "PAYLOAD_ACTIVATED")
            notifyItemChanged(selectedIndex, "PAYLOAD_ACTIVATED")
        }

        override fun onBindViewHolder(h: VH, pos: Int, payloads: MutableList<Any>) {
            // Payload binds only toggle the highlight; a plain bind falls through to the full
            // onBindViewHolder below.
            if (payloads.contains("PAYLOAD_ACTIVATED")) {
                h.itemView.isActivated = pos == selectedIndex
            } else super.onBindViewHolder(h, pos, payloads)
        }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val tvName: TextView = v.findViewById(R.id.tv_cat_name)
            val count: TextView = v.findViewById(R.id.tv_cat_count)
        }
        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_zap_category, parent, false)
        )
        override fun onBindViewHolder(h: VH, pos: Int) {
            val g = items[pos]
            h.tvName.text = g.title
            // A zero or negative count shows an empty badge rather than "0".
            h.count.text = if (g.count > 0) g.count.toString() else ""
            val isSel = pos == selectedIndex
            h.itemView.isActivated = isSel
            // The position is read at click time because it can move after binding; NO_POSITION is
            // skipped. The highlight is moved before the callback starts the load.
            h.itemView.setOnClickListener { val p = h.bindingAdapterPosition; if (p != RecyclerView.NO_POSITION) { selectIndex(p); onSelectCb?.invoke(items[p], p) } }
            // Clicks on key press and consumes both press and release, like the tab keys, so one
            // press gives one selection.
            h.itemView.setOnKeyListener { _, k, e -> when (k) { KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> { if (e.action == KeyEvent.ACTION_DOWN) h.itemView.performClick(); true }; else -> false } }
        }
    }

    // ── Content Adapter (Films + Séries — grille d'affiches) ─────────────────

    inner class ContentAdapter(private val onSelect: (Any) -> Unit) :
        RecyclerView.Adapter<ContentAdapter.VH>() {
        /**
         * Replaced whole by setData; filtering happens before it reaches the adapter.
         */
        private var data = listOf<Any>()
        private val selectDebouncer = SelectKeyDebouncer()

        /**
         * Full refresh, since any filter pass may change every position.
         */
        fun setData(items: List<Any>) { data = items; notifyDataSetChanged() }

        override fun getItemCount() = data.size

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tv_vod_title)
            val year: TextView = v.findViewById(R.id.tv_vod_year)
            val duration: TextView = v.findViewById(R.id.tv_vod_duration)
            val rating: TextView = v.findViewById(R.id.tv_vod_rating)
            val icon: TextView = v.findViewById(R.id.tv_cover_fallback)
            val cover: ImageView = v.findViewById(R.id.img_cover)
            val dot: View = v.findViewById(R.id.view_playing_dot)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_vod_card, parent, false)
        )

        /**
         * Holders are recycled, so each bind sets every field, the cover state and the listeners
         * again for the item at this position.
         */
        override fun onBindViewHolder(h: VH, pos: Int) {
            val item = data[pos]
            when (item) {
                is VodItem -> {
                    h.title.text = item.title
                    // Whitespace-only values become empty text.
                    h.year.text = item.year.ifBlank { "" }
                    h.duration.text = item.duration.ifBlank { "" }
                    h.rating.text = if (item.rating.isNotBlank()) "Note ${item.rating}" else ""
                    h.icon.text = "Film"
                    h.dot.visibility = View.GONE
                    // The cover view is shown optimistically, and the listener switches to the
                    // text fallback if loading fails. Returning false leaves Glide to set the
                    // result or error drawable itself.
                    if (item.cover.isNotBlank()) {
                        h.cover.visibility = View.VISIBLE
                        h.icon.visibility = View.GONE
                        Glide.with(h.itemView.context)
                            .load(item.cover)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .thumbnail(0.25f)
                            .placeholder(android.R.color.transparent)
                            .error(android.R.color.transparent)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                    h.cover.visibility = View.GONE
                                    h.icon.visibility = View.VISIBLE
                                    return false
                                }
                                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                    h.cover.visibility = View.VISIBLE
                                    h.icon.visibility = View.GONE
                                    return false
                                }
                            })
                            .into(h.cover)
                    } else {
                        h.cover.visibility = View.GONE
                        h.icon.visibility = View.VISIBLE
                        // Clearing cancels any load still pending on a recycled holder, so an
                        // earlier poster cannot appear on this card.
                        Glide.with(h.itemView.context).clear(h.cover)
                    }
                }
                is SeriesItem -> {
                    h.title.text = item.title
                    h.year.text = item.year.ifBlank { "" }
                    // Series cards have no duration.
                    h.duration.text = ""
                    h.rating.text = if (item.rating.isNotBlank()) "Note ${item.rating}" else ""
                    h.icon.text = "Série"
                    h.dot.visibility = View.GONE
                    if (item.cover.isNotBlank()) {
                        h.cover.visibility = View.VISIBLE
                        h.icon.visibility = View.GONE
                        Glide.with(h.itemView.context)
                            .load(item.cover)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .thumbnail(0.25f)
                            .placeholder(android.R.color.transparent)
                            .error(android.R.color.transparent)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                    h.cover.visibility = View.GONE; h.icon.visibility = View.VISIBLE; return false
                                }
                                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                    h.cover.visibility = View.VISIBLE; h.icon.visibility = View.GONE; return false
                                }
                            })
                            .into(h.cover)
                    } else {
                        h.cover.visibility = View.GONE; h.icon.visibility = View.VISIBLE
                        Glide.with(h.itemView.context).clear(h.cover)
                    }
                }
            }
            // Reset per bind so a recycled card never keeps the highlight or focus settings of its
            // last use.
            h.itemView.isActivated = false
            h.itemView.isFocusable = true
            h.itemView.isFocusableInTouchMode = true
            // Reads the item by current position at click time, so a card rebound to another item
            // opens the right title.
            h.itemView.setOnClickListener { val p = h.bindingAdapterPosition; if (p != RecyclerView.NO_POSITION) onSelect(data[p]) }
            h.itemView.setOnKeyListener { _, k, e ->
                when (k) {
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        // Only presses accepted by selectDebouncer open a title; the key is
                        // consumed either way, so a held or repeated OK does not fall through to
                        // default handling.
                        if (e.action == KeyEvent.ACTION_DOWN && selectDebouncer.shouldFire(e)) h.itemView.performClick()
                        true
                    }
                    else -> false
                }
            }
        }
    }

}
