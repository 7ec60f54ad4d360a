/*
 * Fetches the users document named by the session's userId, suspending until the read finishes.
 */
package com.miterix.phoenixplayer2.components

import com.google.firebase.firestore.DocumentSnapshot
import com.miterix.phoenixplayer2.utils.FbStreamUserSession
import kotlinx.coroutines.tasks.await

internal class ResumeSessionUserLookup(
    private val activity: PinActivity,
    private val session: FbStreamUserSession
) : suspend () -> DocumentSnapshot {
    /**
     * await throws if the read fails; a missing document still comes back as a snapshot whose
     * exists() is false.
     */
    override suspend fun invoke(): DocumentSnapshot = activity.db.collection("users")
        .document(session.userId)
        .get()
        .await()
}
