package com.miterix.phoenixplayer2.api

import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Fetches one page of the portal's `get_ordered_list` for the given genre. */
internal suspend fun ConnectManager.requestOrderedChannelPage(
    genreId: String,
    page: Ref.IntRef,
): JSONObject? = sendPortalRequest(
    mapOf(
        "type" to "itv",
        "action" to "get_ordered_list",
        "genre" to genreId,
        "force_ch_link_check" to "",
        "fav" to "0",
        "sortby" to "number",
        "p" to page.element.toString(),
        "JsHttpRequest" to "1-xml",
    ), true
)
