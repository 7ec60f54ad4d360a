package com.miterix.phoenixplayer2.server

internal class SessionExpiryPredicate(private val cutoff: Long) :
    (MutableMap.MutableEntry<String, LocalIptvWebCatalog.VodPlaySession>) -> Boolean {
    override fun invoke(entry: MutableMap.MutableEntry<String, LocalIptvWebCatalog.VodPlaySession>): Boolean {
        // Matches sessions whose last use, plus the title's duration, is strictly before the cutoff;
        // one exactly at it is kept.
        return entry.value.lastUsedAt + entry.value.durationSec * 1000L < cutoff
    }
}
