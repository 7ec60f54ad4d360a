package com.miterix.phoenixplayer2.db.portal

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Holds the portals table. It carries no @Database annotation: its Room part, PortalDatabase_Impl,
 * is written beside PortalDao_Impl, and Room's processor would generate both again.
 */
abstract class PortalDatabase : RoomDatabase() {

    abstract fun portalDao(): PortalDao

    companion object {
        @Volatile
        private var INSTANCE: PortalDatabase? = null

        fun getDatabase(context: Context): PortalDatabase {
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    PortalDatabase::class.java,
                    "portal_database"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
