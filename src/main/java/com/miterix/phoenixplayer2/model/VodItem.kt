/*
 * Holds one entry with required id, title, categoryId and cmd, plus descriptive fields that
 * default to empty strings.
 */
package com.miterix.phoenixplayer2.model

import java.io.Serializable

/**
 * Year, duration and rating are plain Strings, so callers must parse any numbers.
 */
data class VodItem(
    val id: String,
    val title: String,
    val categoryId: String,
    val cmd: String,
    val description: String = "",
    val year: String = "",
    val duration: String = "",
    val rating: String = "",
    val cover: String = "",
    val director: String = "",
    val actors: String = "",
    val genre: String = ""
) : Serializable
