// Stand-in for com.google.firebase:firebase-firestore (not served by the registry): the two
// sentinels the app writes; the in-memory database removes the field or stores the current time.
package com.google.firebase.firestore

class FieldValue private constructor() {

    companion object {
        private val DELETE = FieldValue()
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun delete(): FieldValue = DELETE

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}
