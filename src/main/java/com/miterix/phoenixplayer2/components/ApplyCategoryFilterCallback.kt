/*
 * Holds a lambda that does nothing when invoked; it takes no arguments.
 */
package com.miterix.phoenixplayer2.components

val ApplyCategoryFilterCallback: () -> Unit = {}
