package com.miterix.phoenixplayer2.components

import kotlinx.coroutines.tasks.await

/**
 * Fetches the expText for the assigned server from Firestore.
 */
internal suspend fun fetchExpText(
    activity: PinActivity,
    assignedServerId: String,
): String = runCatching {
    // A missing document, a missing field or any failure yields an empty string rather than an
    // exception.
    val doc = activity.db.collection("servers")
        .document(assignedServerId)
        .get().await()
    doc.getString("expText") ?: ""
}.getOrDefault("")
