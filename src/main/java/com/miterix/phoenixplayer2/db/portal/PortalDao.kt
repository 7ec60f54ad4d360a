package com.miterix.phoenixplayer2.db.portal

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.miterix.phoenixplayer2.model.Portal

@Dao
interface PortalDao {

    /**
     * On a primary-key clash the new row is dropped silently and the stored portal stays
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(portal: Portal)

    /**
     * Connected portals are listed first, then all portals alphabetically by name.
     */
    @Query("SELECT * FROM portal ORDER BY connected DESC, name ASC")
    fun getPortals(): LiveData<List<Portal>>

    /**
     * Returns a list, which may be empty or hold more than one row.
     */
    @Query("SELECT * FROM portal WHERE connected = 1")
    suspend fun getConnectedPortal(): List<Portal>

    @Update
    suspend fun update(portal: Portal)

    @Delete
    suspend fun delete(portal: Portal): Int

    @Query("DELETE FROM portal")
    suspend fun clear()
}
