package com.miterix.phoenixplayer2.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A favourite or locked mark on one channel of one portal.
 */
@Entity(tableName = "extension")
data class Extension(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val portalName: String,
    val channelId: Long?,
    val favorite: Boolean = false,
    val locked: Boolean = false,
)
