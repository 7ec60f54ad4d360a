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
     * On a primary-key clash the new row replaces the stored portal.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(portal: Portal)

    /**
     * Portals in the order the table holds them.
     */
    @Query("SELECT * FROM portals")
    fun getPortals(): LiveData<List<Portal>>

    /**
     * Returns a list, which may be empty or hold more than one row.
     */
    @Query("SELECT * FROM portals WHERE connected = 1")
    suspend fun getConnectedPortal(): List<Portal>

    @Update
    suspend fun update(portal: Portal)

    @Delete
    suspend fun delete(portal: Portal): Int

    @Query("DELETE FROM portals")
    suspend fun clear()
}
