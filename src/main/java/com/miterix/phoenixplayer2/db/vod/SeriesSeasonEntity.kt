/*
 * Room row for one cached season of a series; seasonKey identifies it and seasonNumber orders it.
 */
package com.miterix.phoenixplayer2.db.vod

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A season inserted again under the same key replaces the old row.
 */
@Entity(
    tableName = "series_season",
    indices = [Index(value = ["portalKey", "seriesId", "seasonKey"], unique = true)]
)
data class SeriesSeasonEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val portalKey: String,
    val seriesId: String,
    val seasonKey: String,
    val seasonNumber: Int,
    val title: String = ""
)
