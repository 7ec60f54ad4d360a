/*
 * Reads and writes the per-portal VOD cache: genres, movie items, series, seasons and episodes.
 * Each table has reads, a batch insert that replaces rows colliding on a key, and deletes scoped
 * by portal, category or series. Inserts never remove rows missing from a new batch, so dropping
 * rows gone from the source takes the matching delete before the upsert. The MAX sync-time queries
 * let a caller see how old one category's cache is.
 */
package com.miterix.phoenixplayer2.db.vod

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface VodCacheDao {
    /**
     * Genres are stored in the portal's order, so their ids keep it.
     */
    @Query("SELECT * FROM vod_genres WHERE portalKey = :portalKey AND type = :type ORDER BY id")
    suspend fun getGenres(portalKey: String, type: VodCacheType): List<VodGenreEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertGenres(items: List<VodGenreEntity>)

    /**
     * Clears one portal's genres of one type; other types and portals keep theirs.
     */
    @Query("DELETE FROM vod_genres WHERE portalKey = :portalKey AND type = :type")
    suspend fun deleteGenres(portalKey: String, type: VodCacheType)

    /** "*" ("Tous") reads every category of the portal. */
    @Query("SELECT * FROM vod_items WHERE portal_key = :portalKey AND (:categoryId = '*' OR category_id = :categoryId) ORDER BY title")
    suspend fun getVodItemsByCategory(portalKey: String, categoryId: String): List<VodItemEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertVodItems(items: List<VodItemEntity>)

    @Query("DELETE FROM vod_items WHERE portal_key = :portalKey")
    suspend fun deleteVodItemsForPortal(portalKey: String)

    @Query("DELETE FROM vod_items WHERE portal_key = :portalKey AND category_id = :categoryId")
    suspend fun deleteVodItemsForCategory(portalKey: String, categoryId: String)

    /**
     * Newest synced_at among the category's rows, or null when none are cached; rows synced at
     * 1000 and 2500 give 2500.
     */
    @Query("SELECT MAX(synced_at) FROM vod_items WHERE portal_key = :portalKey AND category_id = :categoryId")
    suspend fun getVodCategorySyncedAt(portalKey: String, categoryId: String): Long?

    /** "*" ("Tous") reads every category of the portal. */
    @Query("SELECT * FROM series_item WHERE portalKey = :portalKey AND (:categoryId = '*' OR categoryId = :categoryId) ORDER BY title")
    suspend fun getSeriesItemsByCategory(portalKey: String, categoryId: String): List<SeriesItemEntity>

    /**
     * A series whose portalKey and seriesId already exist is replaced whole, not merged field by
     * field.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSeriesItems(items: List<SeriesItemEntity>)

    @Query("DELETE FROM series_item WHERE portalKey = :portalKey")
    suspend fun deleteSeriesItemsForPortal(portalKey: String)

    @Query("DELETE FROM series_item WHERE portalKey = :portalKey AND categoryId = :categoryId")
    suspend fun deleteSeriesItemsForCategory(portalKey: String, categoryId: String)

    /**
     * Same as the movie version: newest syncedAt for the category, null when it has no rows.
     */
    @Query("SELECT MAX(syncedAt) FROM series_item WHERE portalKey = :portalKey AND categoryId = :categoryId")
    suspend fun getSeriesCategorySyncedAt(portalKey: String, categoryId: String): Long?

    @Query("SELECT * FROM series_season WHERE portalKey = :portalKey AND seriesId = :seriesId ORDER BY seasonNumber")
    suspend fun getSeasons(portalKey: String, seriesId: String): List<SeriesSeasonEntity>

    /**
     * A season matching an existing portal, series and seasonKey replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSeasons(items: List<SeriesSeasonEntity>)

    /**
     * Removes every season of the series, whatever its season key.
     */
    @Query("DELETE FROM series_season WHERE portalKey = :portalKey AND seriesId = :seriesId")
    suspend fun deleteSeasons(portalKey: String, seriesId: String)

    @Query("SELECT * FROM series_episode WHERE portalKey = :portalKey AND seriesId = :seriesId AND seasonNumber = :seasonNumber ORDER BY episodeNumber")
    suspend fun getEpisodesForSeason(portalKey: String, seriesId: String, seasonNumber: Int): List<SeriesEpisodeEntity>

    /**
     * An episode with the same portal, series, season and episode number replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEpisodes(items: List<SeriesEpisodeEntity>)

    /**
     * Drops the episodes of all seasons of the series, while reads select one season by
     * seasonNumber.
     */
    @Query("DELETE FROM series_episode WHERE portalKey = :portalKey AND seriesId = :seriesId")
    suspend fun deleteEpisodes(portalKey: String, seriesId: String)
}
