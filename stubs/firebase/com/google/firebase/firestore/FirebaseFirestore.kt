// Stand-in for com.google.firebase:firebase-firestore, which the registry does not serve: one
// in-memory database that starts empty, holding each document's fields under its path
// ("users/abc"). Only the members the app calls are here.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp
import java.util.TreeMap

class FirebaseFirestore private constructor() {

    // Sorted by path, so a collection lists its documents in id order as Firestore does.
    private val documents = TreeMap<String, Map<String, Any?>>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun document(documentPath: String): DocumentReference = DocumentReference(this, documentPath)

    /** Runs [updateFunction] under the database lock; its updates are applied together once it returns. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> = task {
        synchronized(documents) {
            val transaction = Transaction(this)
            val result = updateFunction.apply(transaction)
            transaction.updates.forEach { (path, _) -> if (!documents.containsKey(path)) throw notFound(path) }
            transaction.updates.forEach { (path, fields) -> write(path, fields, merge = true) }
            result
        }
    }

    internal fun read(path: String): DocumentSnapshot = synchronized(documents) {
        DocumentSnapshot(path.substringAfterLast('/'), documents[path])
    }

    internal fun list(collectionPath: String): List<DocumentSnapshot> = synchronized(documents) {
        documents.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .map { (path, fields) -> DocumentSnapshot(path.substringAfterLast('/'), fields) }
    }

    /** set() replaces the document; update() (merge) changes the given fields of an existing one. */
    internal fun write(path: String, fields: Map<String, Any?>, merge: Boolean) = synchronized(documents) {
        val current = documents[path]
        if (merge && current == null) throw notFound(path)
        val next = if (merge) current!!.toMutableMap() else mutableMapOf()
        fields.forEach { (name, value) ->
            when {
                value === FieldValue.delete() -> next.remove(name)
                value === FieldValue.serverTimestamp() -> next[name] = Timestamp.now()
                else -> next[name] = value
            }
        }
        documents[path] = next
    }

    private fun notFound(path: String) = FirebaseException("NOT_FOUND: No document to update: $path")

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

/** A Task already complete with [block]'s result, or failed with what it threw. */
internal inline fun <T> task(block: () -> T): Task<T> = try {
    Tasks.forResult(block())
} catch (e: Exception) {
    Tasks.forException(e)
}
