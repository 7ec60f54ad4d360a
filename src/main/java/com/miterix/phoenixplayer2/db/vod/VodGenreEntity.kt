/*
 * Room table of genres cached per portal and type; id 0 lets Room assign the key, and the index
 * serves lookups by portalKey and type.
 */
package com.miterix.phoenixplayer2.db.vod

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "vod_genres",
    indices = [Index("portalKey", "type")]
)
data class VodGenreEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val portalKey: String, val type: VodCacheType,
    val genreId: String, val title: String, val count: Int = 0
)
