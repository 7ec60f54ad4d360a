package com.miterix.phoenixplayer2.components

import android.os.Bundle
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.VerticalGridPresenter
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.view.PortalCardPresenter

/**
 * The grid of MainActivity: one card per saved portal, then the add tile. A portal card opens its
 * actions, the add tile an empty PortalEditFragment.
 */
class PortalFragment : VerticalGridSupportFragment() {

    companion object {
        /** Any item that is not a portal shows as the add tile (PortalViewHolder). */
        private const val ADD_PORTAL = "ADD_PORTAL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.portals)
        gridPresenter = VerticalGridPresenter().apply { numberOfColumns = 4 }
        val cards = ArrayObjectAdapter(PortalCardPresenter())
        adapter = cards

        val main = requireActivity() as MainActivity
        main.repository.getPortals().observe(this) { portals ->
            cards.clear()
            cards.addAll(0, portals + ADD_PORTAL)
        }
        onItemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
            if (item is Portal) main.showFragment(ActionFragment(item))
            else main.showFragment(PortalEditFragment())
        }
    }
}
