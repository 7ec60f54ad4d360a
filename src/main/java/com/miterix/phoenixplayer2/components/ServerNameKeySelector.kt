/*
 * Sort key giving a server's lowercased name, so ordering by name ignores case.
 */
package com.miterix.phoenixplayer2.components

internal object ServerNameKeySelector :
    Function1<PinActivity.ServerDoc, Comparable<String>> {
    override fun invoke(it: PinActivity.ServerDoc): Comparable<String> = it.name.lowercase()
}
