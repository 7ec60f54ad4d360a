/*
 * A channel row tagged with its portal name. An id of 0 makes Room assign the key, and genreId
 * defaults to "*".
 */
package com.miterix.phoenixplayer2.db.tv

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "channel")
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val portalName: String,
    val displayName: String,
    val displayNumber: String,
    val originalNetworkId: Long,
    val internalData: String,
    val genreId: String = "*",
)
