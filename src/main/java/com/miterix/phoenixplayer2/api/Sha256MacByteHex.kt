/*
 * Formats one byte as zero-padded lowercase hex, e.g. 5 gives "05".
 */
package com.miterix.phoenixplayer2.api

internal object Sha256MacByteHex : (Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence = "%02x".format(it)
}
