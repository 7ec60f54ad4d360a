/*
 * Room row for one cached series in a category of a portal, with its display metadata kept as
 * strings.
 */
package com.miterix.phoenixplayer2.db.vod

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Unique per portal and seriesId, so a REPLACE insert swaps the whole row, including syncedAt.
 */
@Entity(
    tableName = "series_item",
    indices = [Index(value = ["portalKey", "seriesId"], unique = true)]
)
data class SeriesItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val portalKey: String,
    val seriesId: String,
    val categoryId: String,
    val title: String,
    val cover: String = "",
    val description: String = "",
    val year: String = "",
    val rating: String = "",
    val director: String = "",
    val actors: String = "",
    val genre: String = "",
    val syncedAt: Long = System.currentTimeMillis()
)
