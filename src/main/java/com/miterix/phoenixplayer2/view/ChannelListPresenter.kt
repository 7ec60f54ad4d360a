/*
 * Leanback presenter that inflates the channel list item layout and passes each bound item to
 * ChannelListViewHolder for display.
 */
package com.miterix.phoenixplayer2.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.miterix.phoenixplayer2.databinding.ItemChannelListBinding

class ChannelListPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val binding = ItemChannelListBinding.inflate(LayoutInflater.from(parent?.context), parent, false)
        return ChannelListViewHolder(binding)
    }

    /**
     * The cast holds because onCreateViewHolder only creates ChannelListViewHolder instances.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder as ChannelListViewHolder).onBind(item)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        // No cleanup needed
    }
}
