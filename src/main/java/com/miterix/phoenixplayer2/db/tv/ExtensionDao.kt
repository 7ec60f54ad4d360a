/*
 * Room access to extension rows: an insert that returns the new row id, a delete, and per-portal
 * favorite or locked lists ordered by id. The lists are LiveData, so they emit again when the
 * table changes.
 */
package com.miterix.phoenixplayer2.db.tv

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.miterix.phoenixplayer2.model.Extension

@Dao
interface ExtensionDao {

    /**
     * No conflict strategy is set, so Room's default ABORT throws on a primary-key clash instead
     * of replacing the row.
     */
    @Insert
    suspend fun insert(extension: Extension): Long

    @Delete
    suspend fun delete(extension: Extension)

    @Query("SELECT * FROM extension WHERE portalName = :portalName AND favorite = 1 ORDER BY id ASC")
    fun getFavorite(portalName: String): LiveData<List<Extension>>

    @Query("SELECT * FROM extension WHERE portalName = :portalName AND locked = 1 ORDER BY id ASC")
    fun getLocked(portalName: String): LiveData<List<Extension>>

    @Query("SELECT * FROM extension")
    suspend fun getAll(): List<Extension>
}
