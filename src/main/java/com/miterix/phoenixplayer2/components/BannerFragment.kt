/*
 * Fills the channel banner from the TvViewModel that belongs to the activity. Once the view
 * exists, it binds that shared view model and redraws whenever the current channel changes.
 * TvActivity's favourite and lock list setters also call refresh. Each refresh reads the channel
 * and the activity's favourite and locked lists, sets the texts and badges, stamps the clock and
 * loads the logo.
 */
package com.miterix.phoenixplayer2.components

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.databinding.FragmentBannerBinding
import com.miterix.phoenixplayer2.viewmodel.TvViewModel
import java.util.Date

/**
 * The channel banner of TvActivity: logo, number, name and group of the current channel of the
 * activity's [TvViewModel], whether it is a favourite or locked, the time, and the colour-key guide.
 */
class BannerFragment : Fragment() {

    private lateinit var binding: FragmentBannerBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBannerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity, so this is the same TvViewModel instance that
        // TvActivity drives; a provider scoped to the fragment would give a separate one.
        val viewModel = ViewModelProvider(requireActivity())[TvViewModel::class.java]
        binding.viewModel = viewModel
        // The view lifecycle owner stops the binding and the observer with the view, so neither
        // touches a destroyed view after onDestroyView.
        binding.lifecycleOwner = viewLifecycleOwner
        viewModel.currentChannel.observe(viewLifecycleOwner) { refresh() }
    }

    /** Shows the current channel; TvActivity calls it again when its favourites or locks change. */
    fun refresh() {
        // TvActivity's list setters can call refresh before onCreateView has run, and the lateinit
        // binding would throw without this guard.
        if (!::binding.isInitialized) return
        val activity = activity as? TvActivity ?: return
        // With no channel yet, the banner keeps whatever it showed before.
        val channel = binding.viewModel?.currentChannel?.value ?: return
        binding.channelNumber.text = channel.displayNumber
        binding.channelName.text = channel.displayName
        binding.channelGroup.text = channel.genreTitle
        binding.channelFavorite.visibility =
            if (activity.mFavoriteList.any { it.channelId == channel.id }) View.VISIBLE else View.GONE
        binding.channelLock.visibility =
            if (activity.mLockedList.any { it.channelId == channel.id }) View.VISIBLE else View.GONE
        // The time is set only on refresh, so it shows when the banner was last redrawn, in the
        // user's 12- or 24-hour time format.
        binding.currentTime.text = DateFormat.getTimeFormat(activity).format(Date())
        binding.programText.setText(R.string.no_information)
        // The same drawable stands in while the logo loads and stays if loading fails.
        val fallbackLogo = ContextCompat.getDrawable(activity, R.drawable.tv_default)
        Glide.with(this)
            .load(channel.logo)
            .placeholder(fallbackLogo)
            .error(fallbackLogo)
            .into(binding.channelLogo)
    }
}
