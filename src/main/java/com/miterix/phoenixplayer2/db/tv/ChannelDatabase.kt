/*
 * Holds one process-wide Room database for channel rows. It is built on the first getDatabase call
 * with double-checked locking, and later calls return the same instance.
 */
package com.miterix.phoenixplayer2.db.tv

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * With version 4 and destructive fallback, a version change that has no migration drops and
 * recreates the table, so stored channels are lost.
 */
@Database(entities = [ChannelEntity::class], version = 4, exportSchema = false)
abstract class ChannelDatabase : RoomDatabase() {

    abstract fun channelDao(): ChannelDao

    companion object {
        /**
         * Volatile lets other threads see a finished instance on the unlocked fast path.
         */
        @Volatile
        private var INSTANCE: ChannelDatabase? = null

        fun getDatabase(context: Context): ChannelDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock: another thread may have built it meanwhile.
                INSTANCE?.let { return it }
                // The application context keeps the singleton from holding an Activity, and
                // write-ahead logging lets reads run alongside writes.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    ChannelDatabase::class.java,
                    "channel_database"
                )
                    .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
