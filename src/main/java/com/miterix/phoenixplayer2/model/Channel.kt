package com.miterix.phoenixplayer2.model

import org.json.JSONObject

/**
 * A live channel. The stream command, logo and genre live in [internalProviderData], which is
 * stored as the JSON its toString() writes.
 */
class Channel(
    val id: Long?,
    val displayName: String?,
    val displayNumber: String?,
    val description: String?,
    val input: String?,
    val originalNetworkId: Long?,
    val internalProviderData: InternalProviderData?,
) {

    /**
     * The form a portal channel list builds; the portal's channel id is kept as the network id,
     * because the database gives each row its own id.
     */
    constructor(number: String, name: String, id: Long, rawData: InternalProviderData) :
        this(id, name, number, "", null, id, rawData)

    val videoUrl: String? get() = internalProviderData?.videoUrl

    val logo: String? get() = internalProviderData?.logo

    val genreId: String? get() = internalProviderData?.genreId

    val genreTitle: String? get() = internalProviderData?.genreTitle

    /**
     * Fields are null until set; the byte-array constructor sets only those present in the JSON.
     */
    class InternalProviderData() {
        var videoType: Int? = null
        var videoUrl: String? = null
        var logo: String? = null
        var genreId: String? = null
        var genreTitle: String? = null
        var enableTvArchive: Boolean? = null

        /** Reads the JSON written by [toString]. */
        constructor(bytes: ByteArray) : this() {
            val json = JSONObject(String(bytes, Charsets.UTF_8))
            if (json.has("videoType")) videoType = json.getInt("videoType")
            if (json.has("videoUrl")) videoUrl = json.getString("videoUrl")
            if (json.has("logo")) logo = json.getString("logo")
            if (json.has("genreId")) genreId = json.getString("genreId")
            if (json.has("genreTitle")) genreTitle = json.getString("genreTitle")
            if (json.has("enableTvArchive")) enableTvArchive = json.getBoolean("enableTvArchive")
        }

        /** JSON of the fields that are set. */
        override fun toString(): String = JSONObject()
            .putOpt("videoType", videoType)
            .putOpt("videoUrl", videoUrl)
            .putOpt("logo", logo)
            .putOpt("genreId", genreId)
            .putOpt("genreTitle", genreTitle)
            .putOpt("enableTvArchive", enableTvArchive)
            .toString()
    }
}
