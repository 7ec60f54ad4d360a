/*
 * Stamps a user's Firestore document with a server-side lastActiveAt time.
 */
package com.miterix.phoenixplayer2.components

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue

internal class PinUserActivityUpdate(
    private val activity: PinActivity,
    private val snapshot: DocumentSnapshot
) : suspend () -> Result<Task<Void?>> {
    /**
     * Only issuing the write is wrapped; the Task is not awaited, so a failed write shows up in
     * the Task, not in this Result.
     */
    override suspend fun invoke(): Result<Task<Void?>> = runCatching {
        activity.db.collection("users")
            .document(snapshot.id)
            .update("lastActiveAt", FieldValue.serverTimestamp())
    }
}
