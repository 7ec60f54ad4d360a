// Stand-in for com.google.firebase:firebase-firestore (not served by the registry): one document
// of the in-memory database, read and written at once; each Task returned is already complete.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, internal val path: String) {

    fun get(): Task<DocumentSnapshot> = task { firestore.read(path) }

    fun set(data: Map<String, Any?>): Task<Void?> = task { firestore.write(path, data, merge = false); null }

    /** Fails, changing nothing, when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void?> = task { firestore.write(path, data, merge = true); null }

    fun update(field: String, value: Any?): Task<Void?> = update(mapOf(field to value))
}
