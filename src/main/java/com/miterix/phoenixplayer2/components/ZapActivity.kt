/*
 * Browses one portal's live channels, with the Portal passed in as a serialised extra.
 * loadChannels builds a connect manager and loads the channel map, passing whether the playlist is
 * marked cached. It then fetches the portal's categories to order and name them. applyAdultFilter
 * derives visibleMap, including a favourites pseudo-category, from channelsMap, catNames and the
 * observed favourites. showCategories and showChannels render visibleMap through the two inner
 * adapters, filtered by the two search fields, while selectCategory moves currentCatId. Picking a
 * channel starts PlayerActivity with the shown list; a long press toggles the favourite row.
 */
package com.miterix.phoenixplayer2.components

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.databinding.ActivityZapBinding
import com.miterix.phoenixplayer2.databinding.ItemZapCategoryBinding
import com.miterix.phoenixplayer2.databinding.ItemZapChannelBinding
import com.miterix.phoenixplayer2.db.tv.ExtensionRepository
import com.miterix.phoenixplayer2.model.Category
import com.miterix.phoenixplayer2.model.Channel
import com.miterix.phoenixplayer2.model.Extension
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.utils.AdultContent
import com.miterix.phoenixplayer2.utils.TrialEnforcer
import com.miterix.phoenixplayer2.utils.UserPrefs
import com.miterix.phoenixplayer2.utils.applyStreamingLandscape
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import kotlinx.coroutines.launch

/**
 * Browses the live channels of one portal: its categories on the left with their channel counts,
 * the channels of the chosen one on the right. The playlist comes from the local database, or is
 * downloaded first (loadChannelMap). Picking a channel opens PlayerActivity on it, with its
 * category as the zap list; a long press adds it to the favourites or takes it out.
 */
class ZapActivity : FragmentActivity() {

    companion object {
        /**
         * The portal travels as a Serializable extra under intent_portal, which onCreate reads
         * back.
         */
        fun start(context: Context, portal: Portal) {
            context.startActivity(
                Intent(context, ZapActivity::class.java).putExtra("intent_portal", portal)
            )
        }
    }

    internal lateinit var binding: ActivityZapBinding
    internal lateinit var portal: Portal

    /** The key the channels and favourites are stored under, as ConnectManager.insert writes it. */
    private val portalName get() = portal.title.ifBlank { portal.url }
    /**
     * Built by UserPrefs from title and URL; it keys the cached-playlist flag and the last played
     * channel.
     */
    private val portalKey get() = UserPrefs.portalKey(portal.title, portal.url)

    private lateinit var extensionRepository: ExtensionRepository
    /**
     * The latest favourite rows from the repository observer; applyAdultFilter turns them into the
     * favourites category.
     */
    private var favorites: List<Extension> = emptyList()

    /** Channels per category id in the portal's category order, before the adult filter. */
    private var channelsMap: Map<String, List<Channel>> = emptyMap()
    /**
     * The display name for each category id: the portal's title, else a channel's genre title,
     * else the id itself.
     */
    private var catNames: Map<String, String> = emptyMap()
    /** What the adult filter leaves of [channelsMap]; favourites under [Category.FAVORITE]. */
    private var visibleMap: Map<String, List<Channel>> = emptyMap()
    /**
     * Empty until the first load; it holds Category.FAVORITE while the favourites are shown.
     */
    private var currentCatId = ""
    private var searchQuery = ""
    private var categorySearchQuery = ""

    private val categoryAdapter = CategoryAdapter()
    private val channelAdapter = ChannelAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTvLandscapeIfNeeded()
        applyStreamingLandscape()
        TrialEnforcer.enforce(this)
        binding = ActivityZapBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without a portal the screen finishes and returns before anything reads the lateinit
        // fields.
        @Suppress("DEPRECATION")
        portal = intent.getSerializableExtra("intent_portal") as? Portal
            ?: run { finish(); return }
        // This comes after the extra is read, because portalName needs portal.
        extensionRepository = ExtensionRepository(applicationContext, portalName)

        binding.tvPortalName.text = portal.title.ifBlank { portal.url }
        binding.btnBack.setOnClickListener { finish() }
        binding.tvBtnSwitchPortal.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
        binding.tabLive.isActivated = true
        // Live goes back to the first real category, or to an empty id when none is visible.
        binding.tabLive.setOnClickListener { selectCategory(visibleCategoryIds().firstOrNull().orEmpty()) }
        binding.tabMovies.setOnClickListener { VodBrowserActivity.startMovies(this, portal) }
        binding.tabSeries.setOnClickListener { VodBrowserActivity.startSeries(this, portal) }
        binding.tabFavorites.setOnClickListener { selectCategory(Category.FAVORITE) }
        binding.btnLastChannel.setOnClickListener { openLastChannel() }
        binding.btnAdult.setOnClickListener { onAdultButtonClicked() }
        updateAdultButtonUi()

        // Each edit refilters the lists already in memory, without reloading anything.
        binding.etSearch.addTextChangedListener(afterTextChanged { searchQuery = it; showChannels() })
        binding.etCategorySearch.addTextChangedListener(afterTextChanged { categorySearchQuery = it; showCategories() })
        binding.listCategories.layoutManager = LinearLayoutManager(this)
        binding.listCategories.adapter = categoryAdapter
        binding.recyclerChannels.layoutManager = LinearLayoutManager(this)
        binding.recyclerChannels.adapter = channelAdapter

        lifecycleScope.launch {
            // Favourites can arrive before the channels. Until channelsMap is filled the filter is
            // skipped, and loadChannels applies it once the channels are in.
            extensionRepository.getFavorite().observe(this@ZapActivity) {
                favorites = it
                if (channelsMap.isNotEmpty()) applyAdultFilter()
            }
        }
        loadChannels()
    }

    override fun onResume() {
        super.onResume()
        // The player may have saved another last channel meanwhile.
        channelAdapter.notifyDataSetChanged()
    }

    private fun afterTextChanged(onText: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // A null Editable becomes an empty query.
        override fun afterTextChanged(s: Editable?) = onText(s?.toString().orEmpty())
    }

    private fun loadChannels() {
        binding.tvNowPlayingLabel.text = getString(R.string.loading)
        lifecycleScope.launch {
            val cm = createConnectManager(this@ZapActivity)
            val isCached = UserPrefs.isPlaylistCachedFor(this@ZapActivity, portalKey)
            val map = loadChannelMap(this@ZapActivity, portalName, isCached, cm)
            // The portal names the categories and gives their order; a category it does not list
            // keeps the genre title of its channels and comes last.
            val categories = fetchCategoryMap(cm)
            // The portal's order comes first, keeping only categories that have channels, then the
            // rest. Example: portal categories [b, a, x] with channels under a, b and c give ids
            // [b, a, c]; x has no channels and is dropped.
            val ids = categories.keys.filter { it in map } + map.keys.filter { it !in categories }
            // getValue cannot fail, because every id came from the map's keys; associateWith keeps
            // the order of ids.
            channelsMap = ids.associateWith { map.getValue(it) }
            catNames = ids.associateWith { id ->
                categories[id]?.title?.takeIf { it.isNotBlank() }
                    ?: map.getValue(id).firstNotNullOfOrNull { it.genreTitle } ?: id
            }
            binding.progressLoading.visibility = View.GONE
            binding.tvProgressPercent.visibility = View.GONE
            // Counts every loaded channel, before the adult filter.
            binding.tvChannelCount.text = "${map.values.sumOf { it.size }} chaînes"
            applyAdultFilter()
            // Starts on the first visible category, or on an empty id that shows no channels if
            // the filter left none.
            selectCategory(visibleCategoryIds().firstOrNull().orEmpty())
            binding.listCategories.requestFocus()
        }
    }

    /** Hides adult categories and channels while adult content is locked, then redraws both lists. */
    private fun applyAdultFilter() {
        val unlocked = UserPrefs.isAdultContentUnlocked(this)
        val visible = LinkedHashMap<String, List<Channel>>()
        for ((id, channels) in channelsMap) {
            // While locked, a category whose name looks adult is dropped whole; otherwise its
            // adult channels are removed one by one, and a category left empty disappears.
            if (!unlocked && AdultContent.looksAdult(catNames[id])) continue
            val shown = if (unlocked) channels else channels.filter { !AdultContent.isAdultChannel(it, catNames[id]) }
            if (shown.isNotEmpty()) visible[id] = shown
        }
        // Favourites are taken only from what stays visible, so a hidden adult favourite stays
        // hidden.
        val favoriteIds = favorites.map { it.channelId }.toSet()
        // distinctBy keeps one copy of a channel listed under several categories.
        visible[Category.FAVORITE] = visible.values.flatten().filter { it.id in favoriteIds }.distinctBy { it.id }
        visibleMap = visible
        showCategories()
        // A category that the filter just hid falls back to the first one left.
        if (currentCatId.isNotEmpty() && currentCatId !in visibleMap) {
            selectCategory(visibleCategoryIds().firstOrNull().orEmpty())
        } else {
            showChannels()
        }
    }

    /**
     * The favourites entry is always in visibleMap, so it is filtered out here to keep it off the
     * category list and out of the first-category fallbacks.
     */
    private fun visibleCategoryIds() = visibleMap.keys.filter { it != Category.FAVORITE }

    private fun categoryName(id: String) =
        if (id == Category.FAVORITE) getString(R.string.zap_favorites) else catNames[id] ?: id

    private fun showCategories() {
        val q = categorySearchQuery.trim()
        val all = visibleCategoryIds()
        // Example: the query "sport" with 12 visible categories, 3 of which match, gives the label
        // "3/12 catégorie(s)".
        val shown = all.filter { q.isEmpty() || categoryName(it).contains(q, ignoreCase = true) }
        binding.tvCatTotal.text = if (q.isEmpty()) "${shown.size} catégorie(s)" else "${shown.size}/${all.size} catégorie(s)"
        // Counts come from visibleMap, so they are taken after the adult filter and before the
        // channel search.
        categoryAdapter.setData(shown.map { Triple(it, categoryName(it), visibleMap[it]?.size ?: 0) })
    }

    private fun selectCategory(catId: String) {
        currentCatId = catId
        // The two tabs reflect whether the favourites pseudo-category is current.
        binding.tabLive.isActivated = catId != Category.FAVORITE
        binding.tabFavorites.isActivated = catId == Category.FAVORITE
        binding.tvCategoryTitle.text = categoryName(catId).uppercase()
        // A payload keeps the rows' view holders, so the focused row keeps its focus.
        categoryAdapter.notifyItemRangeChanged(0, categoryAdapter.itemCount, "activated")
        showChannels()
    }

    /** The channels of the current category that match the channel search. */
    private fun shownChannels(): List<Channel> {
        val q = searchQuery.trim()
        return visibleMap[currentCatId].orEmpty()
            .filter { q.isEmpty() || it.displayName.orEmpty().contains(q, ignoreCase = true) || it.displayNumber == q }
    }

    private fun showChannels() {
        val channels = shownChannels()
        binding.tvChCountInCat.text = "${channels.size} chaîne(s)"
        binding.tvNowPlayingLabel.text = when {
            // This is checked first, so an empty portal gets its own message rather than "no
            // result".
            channelsMap.isEmpty() -> "⚠  Aucune chaîne sur ce portail"
            channels.isEmpty() && currentCatId == Category.FAVORITE -> "Aucun favori — appui long sur une chaîne pour l'ajouter"
            channels.isEmpty() -> "Aucun résultat"
            else -> "Sélectionnez une chaîne et appuyez sur OK"
        }
        channelAdapter.setData(channels)
    }

    private fun openChannel(channels: List<Channel>, index: Int, catId: String) {
        // A copy, so the favourites name is added for PlayerActivity while catNames stays
        // unchanged.
        val names = HashMap(catNames)
        names[Category.FAVORITE] = getString(R.string.zap_favorites)
        PlayerActivity.start(this, portal, ArrayList(channels), index, catId, HashMap(visibleMap), names)
    }

    /** Plays the channel PlayerActivity last saved for this portal, within its category. */
    private fun openLastChannel() {
        val id = UserPrefs.getLastShortcutChannelId(this, portalKey)
        // Searches the real categories in order and uses the first that holds the channel; a
        // channel the adult filter hides is not found.
        val catId = visibleCategoryIds().firstOrNull { c -> visibleMap.getValue(c).any { it.id == id } }
        // Both values are checked because a null id could still match a channel whose id is null.
        if (id == null || catId == null) {
            Toast.makeText(this, "Aucune dernière chaîne", Toast.LENGTH_SHORT).show()
            return
        }
        val channels = visibleMap.getValue(catId)
        openChannel(channels, channels.indexOfFirst { it.id == id }, catId)
    }

    private fun toggleFavorite(channel: Channel) {
        lifecycleScope.launch {
            // Decided from the observed favourites; the lists change once the observer delivers
            // the new rows to applyAdultFilter.
            val existing = favorites.firstOrNull { it.channelId == channel.id }
            if (existing != null) {
                extensionRepository.delete(existing)
                Toast.makeText(this@ZapActivity, "Retirée des favoris", Toast.LENGTH_SHORT).show()
            } else {
                extensionRepository.insert(Extension(portalName = portalName, channelId = channel.id, favorite = true))
                Toast.makeText(this@ZapActivity, "Ajoutée aux favoris", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun updateAdultButtonUi() {
        binding.btnAdult.text = if (UserPrefs.isAdultContentUnlocked(this)) "Adulte activé" else "Adulte verrouillé"
    }

    private fun onAdultButtonClicked() = showAdultLockDialog {
        updateAdultButtonUi()
        applyAdultFilter()
    }

    /** Category rows: (id, name, channel count). */
    inner class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.VH>() {
        private var data: List<Triple<String, String, Int>> = emptyList()

        /**
         * Replaces the whole list and redraws every row.
         */
        fun setData(items: List<Triple<String, String, Int>>) { data = items; notifyDataSetChanged() }

        inner class VH(val b: ItemZapCategoryBinding) : RecyclerView.ViewHolder(b.root)

        override fun getItemCount() = data.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemZapCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(h: VH, pos: Int) {
            val (id, name, count) = data[pos]
            h.b.tvCatName.text = name
            h.b.tvCatCount.text = count.toString()
            // Highlights the current category; selectCategory's payload update runs this again to
            // move the highlight.
            h.itemView.isActivated = id == currentCatId
            h.itemView.setOnClickListener { selectCategory(id) }
        }
    }

    inner class ChannelAdapter : RecyclerView.Adapter<ChannelAdapter.VH>() {
        private var data: List<Channel> = emptyList()

        fun setData(items: List<Channel>) { data = items; notifyDataSetChanged() }

        inner class VH(val b: ItemZapChannelBinding) : RecyclerView.ViewHolder(b.root)

        override fun getItemCount() = data.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemZapChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(h: VH, pos: Int) {
            val ch = data[pos]
            h.b.tvChNumber.text = ch.displayNumber.orEmpty()
            h.b.tvChName.text = ch.displayName ?: "—"
            // The dot marks the channel last played on this portal.
            val lastId = UserPrefs.getLastShortcutChannelId(h.itemView.context, portalKey)
            h.b.viewPlayingDot.visibility = if (ch.id == lastId) View.VISIBLE else View.GONE
            // The placeholder shows while the logo loads and stays if it fails.
            val fallback = ContextCompat.getDrawable(h.itemView.context, R.drawable.tv_default)
            Glide.with(h.itemView.context).load(ch.logo).placeholder(fallback).error(fallback).into(h.b.imgChLogo)
            // Passes the adapter's own list, so the player gets exactly the shown, search-filtered
            // channels; a position of -1 becomes 0.
            h.itemView.setOnClickListener { openChannel(data, h.bindingAdapterPosition.coerceAtLeast(0), currentCatId) }
            // Returning true consumes the long press, so no click follows it.
            h.itemView.setOnLongClickListener { toggleFavorite(ch); true }
        }
    }
}
