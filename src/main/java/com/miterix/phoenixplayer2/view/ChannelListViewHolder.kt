/*
 * Fills one channel list row with a channel's name, its number and a logo loaded by Glide. A
 * default logo tinted with the theme color is shown while the logo loads and if loading fails.
 */
package com.miterix.phoenixplayer2.view

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.databinding.ItemChannelListBinding
import com.miterix.phoenixplayer2.model.Channel

class ChannelListViewHolder(private val binding: ItemChannelListBinding) : Presenter.ViewHolder(binding.root) {

    private val context: Context = binding.root.context

    fun onBind(item: Any?) {
        // The default drawable is loaded and tinted again on every bind. The !! throws if the
        // resource cannot be loaded.
        val defaultLogo: Drawable? = ContextCompat.getDrawable(context, R.drawable.tv_default)
        val wrappedDrawable = DrawableCompat.wrap(defaultLogo!!)

        // Tint the fallback logo with the theme color
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.color_theme_phoenix))

        // Items that are not a Channel leave the row as it was. The tint work above still runs for
        // them.
        if (item is Channel) {
            binding.channelDisplayName.text = item.displayName
            binding.channelDisplayNumber.text = item.displayNumber

            // Glide shows the tinted default as the placeholder and again on error, such as a bad
            // logo URL.
            Glide.with(binding.root.context)
                .load(item.logo)
                .error(wrappedDrawable)
                .placeholder(wrappedDrawable)
                .centerCrop()
                .into(binding.channelLogoInList)
        }
    }
}
