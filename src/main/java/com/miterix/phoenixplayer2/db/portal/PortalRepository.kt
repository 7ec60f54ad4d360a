/*
 * Passes calls straight through to the portal DAO. Each method forwards to the DAO call of the
 * same name and adds no logic of its own.
 */
package com.miterix.phoenixplayer2.db.portal

import android.content.Context
import androidx.lifecycle.LiveData
import com.miterix.phoenixplayer2.model.Portal

class PortalRepository(context: Context) {

    /**
     * Lazy, so the database is opened on first use rather than when the repository is built, and
     * the context is kept until then.
     */
    private val portalDao by lazy {
        val db = PortalDatabase.getDatabase(context)
        db.portalDao()
    }

    suspend fun insert(portal: Portal) {
        portalDao.insert(portal)
    }

    fun getPortals(): LiveData<List<Portal>> {
        return portalDao.getPortals()
    }

    suspend fun getConnectedPortal(): List<Portal> {
        return portalDao.getConnectedPortal()
    }

    suspend fun update(portal: Portal) {
        portalDao.update(portal)
    }

    suspend fun delete(portal: Portal): Int {
        return portalDao.delete(portal)
    }

    suspend fun clear() {
        portalDao.clear()
    }
}
