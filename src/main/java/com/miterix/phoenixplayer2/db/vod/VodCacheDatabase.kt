/*
 * Holds the one Room database behind the VOD cache and hands out its DAO, built lazily on the
 * first request.
 */
package com.miterix.phoenixplayer2.db.vod

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomDatabase.JournalMode

@Database(
    entities = [
        VodGenreEntity::class,
        VodItemEntity::class,
        SeriesItemEntity::class,
        SeriesSeasonEntity::class,
        SeriesEpisodeEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class VodCacheDatabase : RoomDatabase() {
    abstract fun vodDao(): VodCacheDao

    companion object {
        @Volatile
        private var INSTANCE: VodCacheDatabase? = null

        /**
         * The unlocked read of the volatile field serves later calls, while the lock makes
         * concurrent first callers build just one instance.
         */
        fun getDatabase(context: Context): VodCacheDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock: another thread may have built it meanwhile.
                INSTANCE?.let { return it }
                // The application context keeps no Activity alive; WAL lets reads run during
                // writes, and a version change without migrations recreates the tables empty.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    VodCacheDatabase::class.java,
                    "vod_cache_database"
                )
                    .setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
