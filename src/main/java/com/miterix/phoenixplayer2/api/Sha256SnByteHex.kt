/*
 * Renders a byte as two lowercase hex digits, -16 becoming "f0".
 */
package com.miterix.phoenixplayer2.api

internal object Sha256SnByteHex : (Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence = "%02x".format(it)
}
