package com.miterix.phoenixplayer2.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.miterix.phoenixplayer2.model.Channel

/**
 * The channel list of TvActivity: the channels of the group it was last [set] to.
 */
class ChannelListViewModel : ViewModel() {

    /** The portal's channels by group (genre id), as TvRepository gives them. */
    var channelsMap: Map<String, List<Channel>> = emptyMap()

    val channels = MutableLiveData<List<Channel>>()

    fun set(groupId: String) {
        channels.value = channelsMap[groupId].orEmpty()
    }
}
