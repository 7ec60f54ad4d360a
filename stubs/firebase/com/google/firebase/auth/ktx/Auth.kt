// Stand-in for com.google.firebase:firebase-auth-ktx (not served by the registry): the
// Firebase.auth entry point onto the in-memory anonymous sign-in.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.instance
