/*
 * Room queries for the channel table, mostly scoped by portal name. They cover bulk insert, reads
 * in id order, a count, lookup by network id or row id, and deletes for one portal or for every
 * row.
 */
package com.miterix.phoenixplayer2.db.tv

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ChannelDao {

    /**
     * REPLACE matches rows on the primary key id. Rows with id 0 always get a fresh generated id,
     * so only rows that carry an existing id replace a stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(channels: List<ChannelEntity>)

    @Query("SELECT * FROM channel WHERE portalName = :portalName ORDER BY id ASC")
    suspend fun getByPortal(portalName: String): List<ChannelEntity>

    @Query("SELECT COUNT(*) FROM channel WHERE portalName = :portalName")
    suspend fun countByPortal(portalName: String): Int

    /**
     * LIMIT 1 without ORDER BY means that when several rows share the network id, the row returned
     * is not fixed. It returns null when no row matches.
     */
    @Query("SELECT * FROM channel WHERE portalName = :portalName AND originalNetworkId = :netId LIMIT 1")
    suspend fun getByNetworkId(portalName: String, netId: Long): ChannelEntity?

    @Query("SELECT * FROM channel WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): ChannelEntity?

    @Query("DELETE FROM channel WHERE portalName = :portalName")
    suspend fun deleteByPortal(portalName: String)

    @Query("DELETE FROM channel")
    suspend fun deleteAll()

    @Query("SELECT * FROM channel")
    suspend fun getAll(): List<ChannelEntity>
}
