/*
 * Glide request listener for one row of the content list. When its image fails to load, it shows
 * the row's icon and hides its cover view.
 */
package com.miterix.phoenixplayer2.components

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class ContentAdapterIconListenerB(private val h: VodBrowserActivity.ContentAdapter.VH) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        // Returning false lets Glide carry on with its default failure handling for the target
        // after these views are swapped.
        h.icon.visibility = View.VISIBLE; h.cover.visibility = View.GONE; return false
    }
    /**
     * Returning false leaves the loaded drawable for Glide to deliver to the target as usual.
     */
    override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean = false
}
