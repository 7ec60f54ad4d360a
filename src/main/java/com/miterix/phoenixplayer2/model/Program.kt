/*
 * Holds one program entry and converts it both ways: toContentValues builds a row for writing, and
 * fromCursor rebuilds an object from a query row. fromCursor reads columns by position rather than
 * by name, so the query must use PROJECTION in its exact order.
 */
package com.miterix.phoenixplayer2.model

import android.content.ContentValues
import android.database.Cursor

data class Program(
    var id: Long? = -1,
    var channelId: Long?,
    var title: String? = "No Information",
    var startTimeMillis: Long?,
    var endTimeMillis: Long?
) {
    // Convert EPG program to ContentValues
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        // id is never put here, so values built by this method never carry an _id column.
        values.put("channel_id", channelId)
        values.put("title", title)
        values.put("start_time_utc_millis", startTimeMillis)
        values.put("end_time_utc_millis", endTimeMillis)
        return values
    }
    companion object {
        /**
         * fromCursor reads indexes 0 to 4 in this order, so reordering or adding a column means
         * changing both places together.
         */
        val PROJECTION = arrayOf(
            "_id",
            "channel_id",
            "title",
            "start_time_utc_millis",
            "end_time_utc_millis",
        )

        // Create program from EPG query result; the row id is read but not kept
        fun fromCursor(cursor: Cursor): Program {
            var index = 0
            // These defaults stay when a column is NULL; for example, a NULL title gives "No
            // Information" and a NULL start time gives -1.
            var channelId: Long? = -1
            var title: String? = "No Information"
            var startTimeMillis: Long? = -1
            var endTimeMillis: Long? = -1
            if (!cursor.isNull(index)) {
                // The value is read and dropped, so the returned Program always gets the
                // constructor default id of -1.
                cursor.getLong(index)  // _id
            }
            index++
            if (!cursor.isNull(index)) {
                channelId = cursor.getLong(index)
            }
            index++
            if (!cursor.isNull(index)) {
                title = cursor.getString(index)
            }
            index++
            if (!cursor.isNull(index)) {
                startTimeMillis = cursor.getLong(index)
            }
            index++
            if (!cursor.isNull(index)) {
                endTimeMillis = cursor.getLong(index)
            }
            return Program(
                channelId = channelId,
                title = title,
                startTimeMillis = startTimeMillis,
                endTimeMillis = endTimeMillis
            )
        }
    }
}
