// Stand-in for com.google.firebase:firebase-auth, which the registry does not serve: anonymous
// sign-in only, kept in memory; signing in gives a user with a new uid until signOut().
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Keeps the user already signed in, as Firebase does for an anonymous user. */
    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        if (currentUser == null) currentUser = FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28))
        return Tasks.forResult(object : AuthResult {})
    }

    @Synchronized
    fun signOut() {
        currentUser = null
    }

    internal companion object {
        val instance = FirebaseAuth()
    }
}

class FirebaseUser internal constructor(val uid: String) {
    val isAnonymous: Boolean get() = true
}

interface AuthResult

class FirebaseAuthException(val errorCode: String, detailMessage: String) :
    com.google.firebase.FirebaseException(detailMessage)
