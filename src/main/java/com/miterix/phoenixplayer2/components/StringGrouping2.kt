package com.miterix.phoenixplayer2.components

import kotlin.collections.Grouping

/**
 * Simple grouping for strings where the key is the string itself.
 */
internal class StringGrouping2(private val source: Iterable<String>) : Grouping<String, String> {
    /**
     * A new iterator on each call, so a one-shot source supports only one pass.
     */
    override fun sourceIterator(): Iterator<String> = source.iterator()
    /**
     * The key is the element itself, so eachCount() counts each distinct string.
     */
    override fun keyOf(element: String): String = element
}
