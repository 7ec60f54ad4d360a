package com.miterix.phoenixplayer2.components

// Sort key: unassigned servers yield false and so sort first.
internal object AssignedSelector :
    Function1<PinActivity.ServerDoc, Comparable<Boolean>> {
    /**
     * A blank assignedToUserId counts as unassigned, the same as null.
     */
    override fun invoke(it: PinActivity.ServerDoc): Comparable<Boolean> = !it.assignedToUserId.isNullOrBlank()
}
