/*
 * Shows a category name on a Leanback row card for three kinds of items: a Category, a VodCategory
 * or a plain String.
 */
package com.miterix.phoenixplayer2.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.miterix.phoenixplayer2.databinding.ItemCategoryBinding
import com.miterix.phoenixplayer2.model.Category
import com.miterix.phoenixplayer2.model.VodCategory

class CategoryPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val binding = ItemCategoryBinding.inflate(LayoutInflater.from(parent?.context), parent, false)
        return CategoryViewHolder(binding)
    }

    /**
     * The cast works because every holder this presenter gets comes from its own
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder as CategoryViewHolder).onBind(item)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        // No cleanup needed
    }

    inner class CategoryViewHolder(private val binding: ItemCategoryBinding) : ViewHolder(binding.root) {
        fun onBind(item: Any?) {
            // Any other item type leaves the text unchanged, so a recycled view keeps whatever
            // text it showed before.
            when (item) {
                is Category -> binding.categoryText.text = item.title
                is VodCategory -> binding.categoryText.text = item.categoryStr
                is String -> binding.categoryText.text = item
            }
        }
    }
}
