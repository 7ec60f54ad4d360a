/*
 * Holds one recorded program and converts it both ways: toContentValues builds a row for writing,
 * and fromCursor rebuilds an object from a query row. fromCursor reads six columns by position
 * rather than by name, so the query must use PROJECTION in the same order. Missing (NULL) columns
 * fall back to fixed defaults instead of null.
 */
package com.miterix.phoenixplayer2.model

import android.content.ContentValues
import android.database.Cursor

data class RecordedProgram(
    var id: Long? = -1,
    var inputId: String?,
    var title: String? = "No Information",
    var startTimeMillis: Long?,
    var endTimeMillis: Long?,
    var duration: Long?
) {
    // Convert recorded program to ContentValues
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("input_id", inputId)
        values.put("title", title)
        values.put("start_time_utc_millis", startTimeMillis)
        values.put("end_time_utc_millis", endTimeMillis)
        // The duration field is stored under the recording_duration_millis column, so the property
        // name and the column name differ.
        values.put("recording_duration_millis", duration)
        return values
    }
    companion object {
        /**
         * Indexes 0 to 5 in fromCursor follow this order, and duration is last at index 5.
         */
        val PROJECTION = arrayOf(
            "_id",
            "input_id",
            "title",
            "start_time_utc_millis",
            "end_time_utc_millis",
            "recording_duration_millis",
        )

        // Create recorded program from query result; the row id is read but not kept
        fun fromCursor(cursor: Cursor): RecordedProgram {
            var index = 0
            // Unlike the other fields, a NULL input_id becomes an empty string, while NULL numeric
            // columns become -1.
            var inputId: String? = ""
            var title: String? = "No Information"
            var startTimeMillis: Long? = -1
            var endTimeMillis: Long? = -1
            var duration: Long? = -1
            if (!cursor.isNull(index)) {
                // The _id is read and discarded, so the returned object keeps the default id of
                // -1.
                cursor.getLong(index)  // _id
            }
            index++
            if (!cursor.isNull(index)) {
                inputId = cursor.getString(index)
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
            index++
            if (!cursor.isNull(index)) {
                duration = cursor.getLong(index)
            }
            // id is not passed, so it is -1 even when the row had a real _id.
            return RecordedProgram(
                inputId = inputId,
                title = title,
                startTimeMillis = startTimeMillis,
                endTimeMillis = endTimeMillis,
                duration = duration
            )
        }
    }
}
