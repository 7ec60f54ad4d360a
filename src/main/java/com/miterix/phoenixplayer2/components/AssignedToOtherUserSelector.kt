package com.miterix.phoenixplayer2.components

// Sort key: servers assigned to a different user yield true and so sort last.
internal class AssignedToOtherUserSelector(private val uid: String) :
    Function1<PinActivity.ServerDoc, Comparable<Boolean>> {
    /**
     * Null or blank assignedToUserId counts as unassigned, so it yields false.
     */
    override fun invoke(it: PinActivity.ServerDoc): Comparable<Boolean> = (!it.assignedToUserId.isNullOrBlank() && (it.assignedToUserId != uid))
}
