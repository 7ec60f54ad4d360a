// Stand-in for com.google.firebase:firebase-firestore (not served by the registry): a copy of one
// document's fields as read; a field of another type than asked for throws, as in Firestore.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {

    /** Equality as a query filter tests it: the field is present and equal to [value]. */
    internal fun matches(field: String, value: Any?): Boolean = fields?.let { field in it && it[field] == value } == true

    fun exists(): Boolean = fields != null

    fun getString(field: String): String? = typed<String>(field)

    fun getLong(field: String): Long? = typed<Number>(field)?.toLong()

    fun getBoolean(field: String): Boolean? = typed<Boolean>(field)

    private inline fun <reified T> typed(field: String): T? = when (val value = fields?.get(field)) {
        null -> null
        is T -> value
        else -> throw RuntimeException("Field '$field' is not a ${T::class.java.name}")
    }
}
