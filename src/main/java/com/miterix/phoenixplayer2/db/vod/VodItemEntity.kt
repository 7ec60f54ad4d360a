/*
 * Room entity for one video-on-demand item stored per portal, holding its playback command plus
 * optional metadata fields that default to empty strings.
 */
package com.miterix.phoenixplayer2.db.vod

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows each vod_id only once per portal_key, while the category index serves
 * lookups by category within a portal.
 */
@Entity(
    tableName = "vod_items",
    indices = [
        Index(value = ["category_id", "portal_key"]),
        Index(value = ["vod_id", "portal_key"], unique = true)
    ]
)
data class VodItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "portal_key") val portalKey: String,
    @ColumnInfo(name = "vod_id") val vodId: String,
    @ColumnInfo(name = "category_id") val categoryId: String,
    val title: String,
    val cmd: String,
    val description: String = "",
    val year: String = "",
    val duration: String = "",
    val rating: String = "",
    val cover: String = "",
    val director: String = "",
    val actors: String = "",
    val genre: String = "",
    @ColumnInfo(name = "synced_at") val syncedAt: Long = System.currentTimeMillis()
)
