/*
 * Assigns a Firestore server document to a user. It first queries the servers already tagged with
 * this uid, then runs one transaction that checks the target is free, releases the user's other
 * servers, marks the target as theirs and copies its connection details onto the user document.
 * The query runs outside the transaction, so each of its results is checked again inside it. If
 * another user holds the target, the transaction fails and await throws to the caller.
 */
package com.miterix.phoenixplayer2.components

import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

// ──────────────────────────────────────────────────────────────────
// Affectation serveur au user (Transaction Firestore)
// Libère les précédents + écrit les identifiants du user + claim atomique
// ──────────────────────────────────────────────────────────────────
internal class ServerClaim(
    private val activity: PinActivity,
    private val uid: String,
    private val server: PinActivity.ServerDoc,
) {

    suspend fun run() {
        // If the query fails, this falls back to an empty list, so the user record's
        // assignedServerId becomes the only release candidate.
        val previouslyAssignedIds: List<String> = runCatching {
            activity.db.collection("servers")
                .whereEqualTo("assignedToUserId", uid)
                .get().await()
                .documents.map { it.id }
        }.getOrDefault(emptyList())

        activity.db.runTransaction { tr ->
            val serverRef = activity.db.collection("servers").document(server.id)
            val userRef = activity.db.collection("users").document(uid)

            // Every read, including the release checks below, comes before any write, as Firestore
            // transactions require.
            val serverSnap = tr.get(serverRef)
            val already = serverSnap.getString("assignedToUserId")
            // A blank or missing owner counts as free, and a server this uid already owns can be
            // claimed again.
            if (!already.isNullOrBlank() && already != uid)
                throw IllegalStateException("Serveur déjà utilisé.")

            val userSnap = tr.get(userRef)
            val previousServerId = userSnap.getString("assignedServerId")

            // Never releases the target server itself; ids from the query and the user record are
            // merged, e.g. [a, b] + b gives [a, b]. Only those this uid still holds are released,
            // read here before any write.
            val toRelease = (previouslyAssignedIds + listOfNotNull(previousServerId))
                .filter { it.isNotBlank() && it != server.id }.distinct()
                .filter { tr.get(activity.db.collection("servers").document(it)).getString("assignedToUserId") == uid }

            toRelease.forEach { oldId ->
                val oldRef = activity.db.collection("servers").document(oldId)
                tr.update(
                    oldRef, mapOf(
                        "assignedToUserId" to FieldValue.delete(),
                        "assignedToName" to FieldValue.delete(),
                        "assignedAt" to FieldValue.delete(),
                    )
                )
            }

            tr.update(
                serverRef, mapOf(
                    "assignedToUserId" to uid,
                    "assignedToName" to activity.userName,
                    "assignedAt" to FieldValue.serverTimestamp(),
                )
            )

            // This uses update rather than set, so the whole transaction fails if users/uid does
            // not exist.
            tr.update(
                userRef, mapOf(
                    "assignedServerId" to server.id,
                    "serverName" to server.name,
                    "serverUrl" to server.url,
                    "macAddress" to server.macAddress,
                    "username" to server.username,
                    "password" to server.password,
                    "updatedAt" to FieldValue.serverTimestamp(),
                )
            )
            // The transaction function must return a value, and nothing is needed from it, so it
            // returns null.
            null
        }.await()
    }
}
