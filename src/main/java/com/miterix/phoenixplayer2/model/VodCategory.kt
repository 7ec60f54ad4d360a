/*
 * Wraps one category string, empty by default, and unlike the other models here is not
 * Serializable.
 */
package com.miterix.phoenixplayer2.model

data class VodCategory(
    val categoryStr: String = ""
)
