/*
 * Holds a genre's id, title and count, which defaults to zero; Java-serializable.
 */
package com.miterix.phoenixplayer2.model

import java.io.Serializable

data class VodGenre(
    val id: String,
    val title: String,
    val count: Int = 0
) : Serializable
