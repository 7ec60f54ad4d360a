package com.miterix.phoenixplayer2.components

/**
 * Shows sync progress in the status line while the category is still selected.
 */
internal class SyncProgressCallback(
    private val activity: VodBrowserActivity,
    private val catId: String
) : (Int, Int) -> Unit {

    override fun invoke(count: Int, page: Int) {
        activity.binding.root.post {
            // Drops the update if another category was selected before the post ran.
            if (activity.currentCatId == catId) {
                // The page is zero-based, so page 0 shows as 1.
                activity.binding.tvStatus.text = "Chargé: $count série(s) (page ${page + 1})"
            }
        }
    }
}
