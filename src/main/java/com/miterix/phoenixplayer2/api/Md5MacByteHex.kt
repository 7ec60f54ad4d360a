/*
 * Turns one byte into two lowercase hex digits, so 10 becomes "0a".
 */
package com.miterix.phoenixplayer2.api

internal object Md5MacByteHex : (Byte) -> CharSequence {
    override fun invoke(it: Byte): CharSequence = "%02x".format(it)
}
