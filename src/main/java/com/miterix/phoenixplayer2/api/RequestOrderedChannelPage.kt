package com.miterix.phoenixplayer2.api

import org.json.JSONObject

/** Fetches one page of the portal's `get_ordered_list` for the given genre. */
internal suspend fun ConnectManager.requestOrderedChannelPage(
    genreId: String,
    page: Int,
): JSONObject? = sendPortalRequest(
    mapOf(
        "type" to "itv",
        "action" to "get_ordered_list",
        "genre" to genreId,
        "force_ch_link_check" to "",
        "fav" to "0",
        "sortby" to "number",
        "p" to page.toString(),
        "JsHttpRequest" to "1-xml",
    ), true
)
