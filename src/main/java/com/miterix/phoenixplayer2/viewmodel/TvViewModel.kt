package com.miterix.phoenixplayer2.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.miterix.phoenixplayer2.model.Channel

/**
 * The `viewModel` variable of activity_tv and fragment_banner: the channel being watched and the
 * group (genre id) it was chosen from.
 */
class TvViewModel : ViewModel() {

    val currentChannel = MutableLiveData<Channel>()

    val currentGroupId = MutableLiveData<String?>()
}
