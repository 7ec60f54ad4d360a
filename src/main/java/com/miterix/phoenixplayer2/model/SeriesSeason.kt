/*
 * Holds a season's id, number and optional title, which defaults to empty; Java-serializable.
 */
package com.miterix.phoenixplayer2.model

import java.io.Serializable

data class SeriesSeason(
    val id: String,
    val number: Int,
    val title: String = ""
) : Serializable
