/*
 * Converts between stored ChannelEntity rows and Channel models: the entity keeps provider data as
 * a serialized string, which toChannel parses back field by field and toEntity writes with
 * defaults for absent values. A separate helper builds per-channel local URIs.
 */
package com.miterix.phoenixplayer2.db.tv

import android.net.Uri

import com.miterix.phoenixplayer2.model.Channel

import kotlin.text.Charsets

/**
 * Конвертация ChannelEntity → Channel.
 * Восстанавливает InternalProviderData из JSON.
 */
fun ChannelEntity.toChannel(): Channel {
    // Only non-null parsed fields are copied, so absent ones keep the new object's defaults; a
    // missing genre id falls back to the entity's own genreId column.
    val ipd = Channel.InternalProviderData().apply {
        val src = Channel.InternalProviderData(internalData.toByteArray(Charsets.UTF_8))
        src.videoUrl?.let { videoUrl = it }
        src.videoType?.let { videoType = it }
        src.logo?.let { logo = it }
        genreId = src.genreId ?: this@toChannel.genreId
        src.genreTitle?.let { genreTitle = it }
        src.enableTvArchive?.let { enableTvArchive = it }
    }

    return Channel(
        id = id,
        displayName = displayName,
        displayNumber = displayNumber,
        description = "",
        input = "com.miterix.phoenixplayer2",
        originalNetworkId = originalNetworkId,
        internalProviderData = ipd
    )
}

/**
 * Конвертация Channel → ChannelEntity (для сохранения).
 */
fun Channel.toEntity(portalName: String): ChannelEntity = ChannelEntity(
    portalName = portalName,
    displayName = displayName ?: "",
    displayNumber = displayNumber ?: "",
    originalNetworkId = originalNetworkId ?: 0,
    internalData = internalProviderData?.toString() ?: "{}",
    genreId = genreId ?: "*"
)

fun buildLocalChannelUri(channelId: Long): Uri {
    return Uri.parse("local://channel/$channelId")
}
