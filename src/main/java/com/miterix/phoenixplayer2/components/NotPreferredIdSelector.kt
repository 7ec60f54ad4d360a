package com.miterix.phoenixplayer2.components

// Sort key: the preferred server yields false and so sorts first.
internal class NotPreferredIdSelector(private val preferredId: String?) :
    Function1<PinActivity.ServerDoc, Comparable<Boolean>> {
    /**
     * A null preferredId matches only servers whose id is also null.
     */
    override fun invoke(it: PinActivity.ServerDoc): Comparable<Boolean> = it.id != preferredId
}
