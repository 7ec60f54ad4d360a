package com.miterix.phoenixplayer2.components

import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.model.Category

/**
 * Fetch the category map from the portal.
 * Returns empty map if the call fails.
 */
internal suspend fun fetchCategoryMap(cm: ConnectManager): Map<String, Category> =
    runCatching { cm.getCategories() }.getOrElse { emptyMap() }
