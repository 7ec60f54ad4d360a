/*
 * Serializable value holding one episode's ids, season and episode numbers, cmd string and
 * duration text.
 */
package com.miterix.phoenixplayer2.model

import java.io.Serializable

data class SeriesEpisode(
    val id: String,          // Episode ID
    val title: String,       // Episode Title
    val seasonNumber: Int,
    val episodeNumber: Int,
    val seasonId: String? = null, // Optional
    val cmd: String,
    val duration: String = ""
) : Serializable
