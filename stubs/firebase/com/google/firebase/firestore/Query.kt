// Stand-in for com.google.firebase:firebase-firestore (not served by the registry): queries over
// one collection of the in-memory database, with equality filters and a limit.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val limit: Int = Int.MAX_VALUE,
) {
    fun whereEqualTo(field: String, value: Any?): Query = Query(firestore, path, filters + (field to value), limit)

    /**
     * The stub accepts a limit of zero and returns no documents, whereas Firestore throws for any
     * limit that is not positive.
     */
    fun limit(limit: Long): Query = Query(firestore, path, filters, limit.toInt())

    fun get(): Task<QuerySnapshot> = task {
        QuerySnapshot(
            firestore.list(path)
                .filter { doc -> filters.all { (field, value) -> doc.matches(field, value) } }
                .take(limit)
        )
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
