/*
 * Gives each byte as two lowercase hex digits; negative -1 yields "ff".
 */
package com.miterix.phoenixplayer2.api

internal object Sha1MacByteHex : (Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence = "%02x".format(it)
}
