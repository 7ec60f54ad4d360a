/*
 * Room row for one cached episode, located by portal, series, season number and episode number.
 */
package com.miterix.phoenixplayer2.db.vod

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * That four-column key is unique, so a REPLACE insert of the same episode overwrites the old row.
 */
@Entity(
    tableName = "series_episode",
    indices = [Index(value = ["portalKey", "seriesId", "seasonNumber", "episodeNumber"], unique = true)]
)
data class SeriesEpisodeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val portalKey: String,
    val seriesId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val seasonKey: String = "",
    val title: String,
    val cmd: String,
    val duration: String = ""
)
