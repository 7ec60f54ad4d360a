/*
 * Marks whether a cached row, such as a genre, belongs to VOD or SERIES.
 */
package com.miterix.phoenixplayer2.db.vod

enum class VodCacheType { VOD, SERIES }
