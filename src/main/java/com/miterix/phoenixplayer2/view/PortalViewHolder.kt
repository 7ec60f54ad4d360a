/*
 * Binds one portal grid card in one of three forms: a Portal shows its name, address and expiry
 * date, the string "SETTINGS" shows only a settings label, and any other item shows the add-portal
 * view. Each branch sets the visibility of all four views, so a recycled card shows no views left
 * over from its previous form.
 */
package com.miterix.phoenixplayer2.view

import android.view.View
import androidx.leanback.widget.Presenter
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.databinding.ItemPortalBinding
import com.miterix.phoenixplayer2.model.Portal

class PortalViewHolder(private val binding: ItemPortalBinding) : Presenter.ViewHolder(binding.root) {

    fun onBind(item: Any?) {
        when (item) {
            is Portal -> {
                binding.portalName.visibility = View.VISIBLE

                binding.portalUrl.visibility = View.VISIBLE

                binding.portalExpDate.visibility = View.VISIBLE

                binding.addPortalsView.root.visibility = View.GONE

                binding.portalName.text = item.title

                // The MAC address is shown when it is set. Otherwise the card falls back to the
                // portal URL.
                binding.portalUrl.text = if (item.macAddress.isNotBlank()) item.macAddress else item.url

                binding.portalExpDate.text = item.exp_date
            }

            "SETTINGS" -> {
                binding.portalName.visibility = View.VISIBLE
                binding.portalName.text = binding.root.context.getString(R.string.setting)

                binding.portalUrl.visibility = View.GONE
                binding.portalExpDate.visibility = View.GONE
                binding.addPortalsView.root.visibility = View.GONE
            }

            else -> {
                binding.portalName.visibility = View.GONE
                binding.portalUrl.visibility = View.GONE
                binding.portalExpDate.visibility = View.GONE
                binding.addPortalsView.root.visibility = View.VISIBLE
            }
        }
    }
}
