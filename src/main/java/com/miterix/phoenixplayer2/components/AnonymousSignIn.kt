/*
 * Signs the device in to Firebase Authentication anonymously and suspends until the sign-in task
 * completes.
 */
package com.miterix.phoenixplayer2.components

import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

// ──────────────────────────────────────────────────────────────────
// signInAnonymously() best-effort (les erreurs sont ignorées)
// ──────────────────────────────────────────────────────────────────
internal class AnonymousSignIn {

    suspend fun run() {
        // runCatching swallows any failure, so run() returns normally whether or not the sign-in
        // succeeded.
        runCatching { Firebase.auth.signInAnonymously().await() }
    }
}
