// Stand-in for com.google.firebase:firebase-firestore (not served by the registry): reads go
// straight to the in-memory database; updates wait until the transaction function returns.
package com.google.firebase.firestore

class Transaction internal constructor(private val firestore: FirebaseFirestore) {

    internal val updates = mutableListOf<Pair<String, Map<String, Any?>>>()

    fun get(documentRef: DocumentReference): DocumentSnapshot = firestore.read(documentRef.path)

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction {
        updates += documentRef.path to data
        return this
    }

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }
}
