/*
 * Wraps the extension DAO for a single portal. The favorite and locked queries are bound to the
 * portalName given at construction, while getAll returns the rows of every portal.
 */
package com.miterix.phoenixplayer2.db.tv

import android.content.Context
import androidx.lifecycle.LiveData
import com.miterix.phoenixplayer2.model.Extension

class ExtensionRepository(context: Context, private val portalName: String) {

    /**
     * Opened on first use, so building the repository does no database work.
     */
    private val extensionDao by lazy {
        val db = ExtensionDatabase.getDatabase(context)
        db.extensionDao()
    }

    suspend fun insert(extension: Extension): Long {
        return extensionDao.insert(extension)
    }

    suspend fun delete(extension: Extension) {
        extensionDao.delete(extension)
    }

    suspend fun getFavorite(): LiveData<List<Extension>> {
        return extensionDao.getFavorite(portalName)
    }

    suspend fun getLocked(): LiveData<List<Extension>> {
        return extensionDao.getLocked(portalName)
    }

    suspend fun getAll(): List<Extension> {
        return extensionDao.getAll()
    }
}
