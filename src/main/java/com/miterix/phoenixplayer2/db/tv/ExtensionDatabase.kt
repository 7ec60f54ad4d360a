/*
 * A Room database for the extension table of favourite and locked marks, reached through one
 * process-wide instance. getDatabase builds it under the companion's lock using the application
 * context, so no activity is retained, and later calls return the cached instance.
 */
package com.miterix.phoenixplayer2.db.tv

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.miterix.phoenixplayer2.model.Extension

@Database(entities = [Extension::class], version = 1, exportSchema = false)
abstract class ExtensionDatabase : RoomDatabase() {

    abstract fun extensionDao(): ExtensionDao

    companion object {
        @Volatile
        private var INSTANCE: ExtensionDatabase? = null

        fun getDatabase(context: Context): ExtensionDatabase {
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    ExtensionDatabase::class.java,
                    "extension_database"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
