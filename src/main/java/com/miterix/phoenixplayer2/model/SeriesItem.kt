/*
 * Serializable value describing one series; every text field except id, title and categoryId
 * defaults to an empty string.
 */
package com.miterix.phoenixplayer2.model

import java.io.Serializable

data class SeriesItem(
    val id: String,
    val title: String,
    val categoryId: String,
    val cover: String = "",
    val description: String = "",
    val year: String = "",
    val rating: String = "",
    val director: String = "",
    val actors: String = "",
    val genre: String = ""
) : Serializable
