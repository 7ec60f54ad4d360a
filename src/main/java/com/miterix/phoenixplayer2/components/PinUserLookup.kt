/*
 * Finds the user whose pin field equals the given PIN, suspending until Firestore answers.
 */
package com.miterix.phoenixplayer2.components

import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.tasks.await

internal class PinUserLookup(
    private val activity: PinActivity,
    private val pin: String
) : suspend () -> DocumentSnapshot? {
    /**
     * Fetches at most one match and returns null when no user has this PIN.
     */
    override suspend fun invoke(): DocumentSnapshot? = activity.db.collection("users")
        .whereEqualTo("pin", pin)
        .limit(1)
        .get()
        .await()
        .documents
        .firstOrNull()
}
