/*
 * Stores a new group id on the activity and passes it to the list view model, skipping an id equal
 * to the current one.
 */
package com.miterix.phoenixplayer2.components

internal class GroupIdObserver(
    private val activity: TvActivity,
) : (String?) -> Unit {
    override fun invoke(groupId: String?) {
        if (!activity.mCurrentGroupId.equals(groupId)) {
            activity.mCurrentGroupId = groupId
            activity.listViewModel.set(groupId!!)
        }
    }
}
