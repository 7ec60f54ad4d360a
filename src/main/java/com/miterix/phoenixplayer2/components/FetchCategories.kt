package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.VodGenre

// Any failure yields an empty category list.
internal suspend fun VodBrowserActivity.fetchCategories(conn: ConnectManager): List<VodGenre> = runCatching { if (mode == "movies") conn.getVodCategories() else conn.getSeriesCategories() }.getOrDefault(emptyList())
