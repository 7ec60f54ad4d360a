/*
 * Orders servers by name, ignoring case.
 */
package com.miterix.phoenixplayer2.components

class ServerNameComparator : java.util.Comparator<PinActivity.ServerDoc> {

    /**
     * Lowercasing first puts "alpha" before "Beta", which plain string order would reverse.
     */
    override fun compare(
        a: PinActivity.ServerDoc,
        b: PinActivity.ServerDoc
    ): Int = compareValues(
        a.name.lowercase(),
        b.name.lowercase()
    )
}
