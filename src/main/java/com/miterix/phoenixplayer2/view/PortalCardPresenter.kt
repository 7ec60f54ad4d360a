/*
 * Supplies the Leanback presenter for portal cards. Each card view is inflated from the portal
 * layout and bound by PortalViewHolder, whatever kind of item it shows.
 */
package com.miterix.phoenixplayer2.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import com.miterix.phoenixplayer2.databinding.ItemPortalBinding

class PortalCardPresenter : PresenterSelector() {

    /**
     * The item is ignored, and every call returns a new PortalMainPresenter instance.
     */
    override fun getPresenter(item: Any?): Presenter {
        return PortalMainPresenter()
    }

    private class PortalMainPresenter : Presenter() {

        override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
            val binding = ItemPortalBinding.inflate(LayoutInflater.from(parent?.context), parent, false)
            return PortalViewHolder(binding)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
            (viewHolder as PortalViewHolder).onBind(item)
        }

        override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
    }

}
