/*
 * Records each channel passed to this callback as the activity's current channel, which the
 * color-key favorite and lock toggles later read.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.model.Channel

internal class ChannelChangeObserver(
    private val activity: TvActivity,
) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        activity.mCurrentChannel = channel

        // The lookup result is not used.
        activity.mLockedList.any { it.channelId == channel.id }
    }
}
