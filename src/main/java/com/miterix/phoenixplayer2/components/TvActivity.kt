/*
 * Plays the connected portal's live channels through a TvView tuned to InputService, keeping the
 * current group and channel in TvViewModel, which BannerFragment shares. onCreate looks up the
 * connected portal in a coroutine. setupTv then builds the per-portal extension and channel
 * repositories, registers the channel observers and selects the first channel of the first group,
 * which triggers tuning. The green and yellow keys toggle favourite and lock on mCurrentChannel.
 * Removing a lock goes through ParentalControlFragment and comes back through onAuthenticated.
 */
package com.miterix.phoenixplayer2.components

import android.content.ComponentName
import android.media.tv.TvContract
import android.os.Bundle
import android.view.KeyEvent
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.miterix.phoenixplayer2.InputService
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.databinding.ActivityTvBinding
import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.db.tv.ExtensionRepository
import com.miterix.phoenixplayer2.db.tv.TvRepository
import com.miterix.phoenixplayer2.db.tv.buildLocalChannelUri
import com.miterix.phoenixplayer2.model.Channel
import com.miterix.phoenixplayer2.model.Extension
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.viewmodel.ChannelListViewModel
import com.miterix.phoenixplayer2.viewmodel.TvViewModel
import kotlinx.coroutines.launch

/**
 * Live TV through the TV input framework for the connected portal: the TvView plays the current
 * channel of [TvViewModel] through InputService, the banner shows it, and the colour keys of the
 * banner's guide mark it favourite (green) or locked (yellow); unlocking asks the parental PIN.
 */
class TvActivity : FragmentActivity() {

    private lateinit var binding: ActivityTvBinding
    private lateinit var viewModel: TvViewModel
    lateinit var listViewModel: ChannelListViewModel
    lateinit var mExtensionRepository: ExtensionRepository

    /** The name the portal's channels and extensions are stored under. */
    private var portalName = ""

    /**
     * The colour-key toggles and onAuthenticated read this field, and they do nothing while it is
     * null.
     */
    var mCurrentChannel: Channel? = null
    var mCurrentGroupId: String? = null

    /**
     * Each assignment redraws the banner, so the favourite badge follows the stored favourites
     * with no extra call.
     */
    var mFavoriteList: List<Extension> = emptyList()
        set(value) {
            field = value
            refreshBanner()
        }

    /**
     * Like mFavoriteList, each new lock list redraws the banner's lock badge.
     */
    var mLockedList: List<Extension> = emptyList()
        set(value) {
            field = value
            refreshBanner()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tv)
        viewModel = ViewModelProvider(this)[TvViewModel::class.java]
        listViewModel = ViewModelProvider(this)[ChannelListViewModel::class.java]
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        // This runs only on the first creation; after recreation the fragment manager restores the
        // banner itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.banner_container, BannerFragment()).commit()
        }
        lifecycleScope.launch {
            // The portal lookup suspends, so it runs in lifecycleScope and is cancelled if the
            // activity is destroyed first.
            val portal = PortalRepository(this@TvActivity).getConnectedPortal().firstOrNull()
            if (portal == null) showNoChannelsToast() else setupTvOnCreate(portal)
        }
    }

    /** Loads the portal's channels and starts on the first channel of the first group. */
    suspend fun setupTv(portal: Portal) {
        // A blank title falls back to the URL, which gives the key the channels and extensions are
        // stored under.
        portalName = portal.title.ifBlank { portal.url }
        mExtensionRepository = ExtensionRepository(this, portalName)
        // This runs before the empty-channel check, so it is set up even when setup stops there.
        observeFavoritesAndLocked()

        val repository = TvRepository(this, portalName = portalName)
        repository.load()
        val channelsMap = repository.getChannelsMap()
        // An empty map stops setup here: no channel observers are registered and nothing is tuned.
        if (channelsMap.isEmpty()) {
            showNoChannelsToast()
            return
        }
        listViewModel.channelsMap = channelsMap

        viewModel.currentGroupId.observe(this, Observer(GroupIdObserver(this)))
        viewModel.currentChannel.observe(this, Observer(ChannelChangeObserver(this)))
        viewModel.currentChannel.observe(this) { tune(it) }
        // The map's first entry and that group's first channel are used; first() throws if that
        // group has no channels.
        val (groupId, channels) = channelsMap.entries.first()
        viewModel.currentGroupId.value = groupId
        viewModel.currentChannel.value = channels.first()
    }

    private fun tune(channel: Channel) {
        val channelId = channel.id ?: return
        // The input id comes from InputService's component, so the TvView routes the channel URI
        // to this app's own TV input.
        val inputId = TvContract.buildInputId(ComponentName(this, InputService::class.java))
        binding.tvView.tune(inputId, buildLocalChannelUri(channelId))
    }

    override fun onDestroy() {
        // Releases the InputService session the TvView opened.
        binding.tvView.reset()
        super.onDestroy()
    }

    /**
     * Green and yellow are consumed only while a channel is current; every other key, and these
     * two without a channel, get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The toggles need a current channel.
        if (mCurrentChannel != null) {
            when (keyCode) {
                KeyEvent.KEYCODE_PROG_GREEN -> {
                    // Repository writes suspend, so the toggle runs in lifecycleScope while the
                    // key is reported as handled at once.
                    lifecycleScope.launch { toggleFavoriteFromColorKey() }
                    return true
                }
                KeyEvent.KEYCODE_PROG_YELLOW -> {
                    lifecycleScope.launch { toggleLockFromColorKey() }
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /** Adds the channel to the favourites, or removes it when [insert] is false. */
    suspend fun setFavorite(insert: Boolean, channel: Channel) {
        if (insert) {
            mExtensionRepository.insert(Extension(portalName = portalName, channelId = channel.id, favorite = true))
        } else {
            // Deletes every favourite row for the channel in the current list, duplicates
            // included.
            mFavoriteList.filter { it.channelId == channel.id }.forEach { mExtensionRepository.delete(it) }
        }
    }

    suspend fun setLock(channel: Channel) {
        // Only ever adds a lock; removing one goes through getAuthentication and onAuthenticated.
        mExtensionRepository.insert(Extension(portalName = portalName, channelId = channel.id, locked = true))
    }

    /** Asks the parental PIN; [onAuthenticated] runs [action] once it is given. */
    fun getAuthentication(action: String) {
        // replace rather than add, so a second request swaps out any PIN dialog already showing.
        supportFragmentManager.beginTransaction()
            .replace(R.id.centered_fragment_container, ParentalControlFragment.newInstance(action))
            .commit()
    }

    fun onAuthenticated(action: String) {
        val channel = mCurrentChannel ?: return
        // Only the "unlock" action does anything; any other action string is ignored.
        if (action == "unlock") {
            lifecycleScope.launch {
                // Deletes all lock rows for the channel held in the current lock list.
                mLockedList.filter { it.channelId == channel.id }.forEach { mExtensionRepository.delete(it) }
            }
        }
    }

    /**
     * Finds the banner by its container id; if no BannerFragment is attached there, nothing
     * happens.
     */
    private fun refreshBanner() {
        (supportFragmentManager.findFragmentById(R.id.banner_container) as? BannerFragment)?.refresh()
    }
}
