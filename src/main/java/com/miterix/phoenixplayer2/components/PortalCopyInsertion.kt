/*
 * Stores a copy of the given portal with imported set to true through the repository, and suspends
 * until the insert returns.
 */
package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.db.portal.PortalRepository
import com.miterix.phoenixplayer2.model.Portal

// ──────────────────────────────────────────────────────────────────
// Insertion Room d'une copie du portail marquée importée
// ──────────────────────────────────────────────────────────────────
internal class PortalCopyInsertion(
    private val repository: PortalRepository,
    private val portal: Portal,
) {

    suspend fun run() {
        // copy builds a new Portal, so the caller's instance keeps its original imported value.
        repository.insert(portal.copy(imported = true))
    }
}
