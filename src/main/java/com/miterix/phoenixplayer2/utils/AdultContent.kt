package com.miterix.phoenixplayer2.utils

import com.miterix.phoenixplayer2.model.Channel

/** Détection best-effort des chaînes « adulte » (titres, noms de genre, etc.). */
object AdultContent {
    private val KEYWORDS = listOf(
        "adult", "xxx", "18+", "+18", "porn", "sex", "nsfw",
        "pour adulte", "adults only", "hard",
        "pink tv", "private spice",
    )

    fun looksAdult(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        val t = text.lowercase()
        return KEYWORDS.any { t.contains(it) }
    }

    fun isAdultChannel(ch: Channel, genreTitle: String?): Boolean {
        if (looksAdult(ch.displayName)) return true
        if (looksAdult(ch.genreTitle)) return true
        if (looksAdult(genreTitle)) return true
        return false
    }
}
