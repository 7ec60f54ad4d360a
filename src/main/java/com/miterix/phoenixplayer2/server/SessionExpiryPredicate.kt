package com.miterix.phoenixplayer2.server

internal class SessionExpiryPredicate(private val cutoff: Long) :
    (MutableMap.MutableEntry<String, LocalIptvWebCatalog.VodPlaySession>) -> Boolean {
    override fun invoke(p1: MutableMap.MutableEntry<String, LocalIptvWebCatalog.VodPlaySession>): Boolean {
        // Matches sessions created strictly before the cutoff; one created exactly at it is kept.
        return p1.value.createdAt < cutoff
    }
}
