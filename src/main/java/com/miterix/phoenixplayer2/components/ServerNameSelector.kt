/*
 * Yields a server's name in lowercase as a sort key, making name ordering case-insensitive.
 */
package com.miterix.phoenixplayer2.components

internal object ServerNameSelector :
    Function1<PinActivity.ServerDoc, Comparable<String>> {
    override fun invoke(it: PinActivity.ServerDoc): Comparable<String> = it.name.lowercase()
}
