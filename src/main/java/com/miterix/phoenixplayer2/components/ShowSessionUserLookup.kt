/*
 * Reads the users document for the session's userId, suspending until Firestore replies.
 */
package com.miterix.phoenixplayer2.components

import com.google.firebase.firestore.DocumentSnapshot
import com.miterix.phoenixplayer2.utils.FbStreamUserSession
import kotlinx.coroutines.tasks.await

internal class ShowSessionUserLookup(
    private val activity: PinActivity,
    private val session: FbStreamUserSession
) : suspend () -> DocumentSnapshot {
    /**
     * A failed read is thrown by await; an absent document comes back with exists() false rather
     * than as null.
     */
    override suspend fun invoke(): DocumentSnapshot = activity.db.collection("users")
        .document(session.userId)
        .get()
        .await()
}
