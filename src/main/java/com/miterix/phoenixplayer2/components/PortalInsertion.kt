/*
 * Inserts the given portal into the repository exactly as passed, with no fields changed, and
 * suspends until the insert returns.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.model.Portal

// ──────────────────────────────────────────────────────────────────
// Insertion Room du portail
// ──────────────────────────────────────────────────────────────────
internal class PortalInsertion(
    private val repository: PortalRepository,
    private val finalPortal: Portal,
) {

    suspend fun run() {
        repository.insert(finalPortal)
    }
}
