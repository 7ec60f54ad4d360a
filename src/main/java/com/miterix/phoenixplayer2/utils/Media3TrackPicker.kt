/*
 * Builds the audio and subtitle choice lists from a Media3 `Tracks` snapshot and applies the
 * user's choice back to the player as track selection overrides. Each collect pass first keeps
 * only tracks that are supported strictly. It falls back to a relaxed check, which allows tracks
 * that exceed capabilities, only when the strict pass found nothing. Options keep the group, the
 * index and the selection state from when they were built; audio options also keep the format id,
 * so `resolveAudioTrackGroup` can find the track again in the player's current tracks before an
 * override is built. Every apply method returns a short message for the UI on failure, or null on
 * success.
 */
package com.miterix.phoenixplayer2.utils

import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import java.util.Locale

/**
 * Listes Audio/Sous-titres pour l'UI et application de la sélection.
 *
 * Avant un override audio, on **relocalise** le groupe dans [Player.getCurrentTracks] par ordre des
 * pistes quand c'est possible, sinon par id de format.
 */
object Media3TrackPicker {
    /**
     * Used only for the warning logged when no audio track can be resolved.
     */
    private const val TAG = "Media3TrackPicker"

    /**
     * A snapshot taken at collection time: `trackGroup` is the group's `mediaTrackGroup` and
     * `trackIndex` is an index inside it; `isSelected` is not refreshed afterwards.
     */
    data class AudioOption(
        val label: String,
        val trackGroup: TrackGroup,
        val trackIndex: Int,
        val isSelected: Boolean,
        /** id du format au moment de la construction (pour resync si l’index bouge). */
        val formatId: String?,
    )

    /**
     * Unlike `AudioOption`, this carries no format id, so a text selection uses the group and
     * index exactly as they were collected.
     */
    data class TextOption(
        val label: String,
        val trackGroup: TrackGroup,
        val trackIndex: Int,
        val isSelected: Boolean,
    )

    /**
     * Example: if every audio track is reported only as exceeding capabilities, the strict pass
     * returns an empty list and the relaxed pass lists them all.
     */
    fun collectAudioOptions(tracks: Tracks): List<AudioOption> {
        val strict = collectAudioOptionsInternal(tracks, relaxed = false)
        if (strict.isNotEmpty()) return strict
        return collectAudioOptionsInternal(tracks, relaxed = true)
    }

    private fun collectAudioOptionsInternal(tracks: Tracks, relaxed: Boolean): List<AudioOption> {
        val out = ArrayList<AudioOption>()
        // Counts only the tracks that are kept, across all groups, so fallback labels run "Audio
        // 1", "Audio 2" with no gaps for skipped tracks.
        var displayIndex = 0
        for (group in tracks.groups) {
            if (group.type != C.TRACK_TYPE_AUDIO) continue
            // An unsupported group is skipped in relaxed mode too; only the per-track check is
            // relaxed.
            if (!group.isSupported) continue
            for (i in 0 until group.length) {
                val trackOk = if (relaxed) {
                    group.isTrackSupported(i, true)
                } else {
                    group.isTrackSupported(i)
                }
                if (!trackOk) continue
                // A track whose format cannot be read is skipped before it takes a display number.
                val fmt = try {
                    group.getTrackFormat(i)
                } catch (_: Exception) {
                    continue
                }
                // Runs before the counter is incremented, so rejected formats do not use up a
                // number.
                if (!looksLikeAudio(fmt)) continue
                displayIndex++
                val label = formatAudioLabel(fmt, displayIndex)
                out.add(
                    AudioOption(
                        label = label,
                        trackGroup = group.mediaTrackGroup,
                        trackIndex = i,
                        isSelected = group.isTrackSelected(i),
                        formatId = fmt.id,
                    ),
                )
            }
        }
        return out
    }

    /**
     * An empty or null MIME type counts as audio, so an unknown format is kept; "video/avc" is
     * rejected.
     */
    private fun looksLikeAudio(fmt: Format): Boolean {
        val mime = fmt.sampleMimeType ?: ""
        return mime.startsWith(MimeTypes.BASE_TYPE_AUDIO) || mime.isEmpty()
    }

    /**
     * Example: language "fr", 2 channels and MIME "audio/mp4a-latm" give "FR (2ch) [mp4a-latm]".
     * With no language or label, an id under 40 characters is used, then "Audio n". A channel
     * count of 0 or less, or a codec part longer than 16 characters, is left out.
     */
    private fun formatAudioLabel(fmt: Format, index: Int): String {
        val langRaw = fmt.language?.takeIf { it.isNotBlank() }
        val lang = langRaw?.uppercase(Locale.US)
        val lbl = fmt.label?.takeIf { it.isNotBlank() }
        val idHint = fmt.id?.takeIf { it.isNotBlank() && it.length < 40 }
        val base = lang ?: lbl ?: idHint ?: "Audio $index"
        val ch = if (fmt.channelCount > 0) " (${fmt.channelCount}ch)" else ""
        val codec = fmt.sampleMimeType?.substringAfterLast('/')?.takeIf { it.length in 1..16 }?.let { " [$it]" } ?: ""
        return (base + ch + codec).trim()
    }

    /**
     * Uses the same strict-then-relaxed fallback as `collectAudioOptions`.
     */
    fun collectTextOptions(tracks: Tracks): List<TextOption> {
        val strict = collectTextOptionsInternal(tracks, relaxed = false)
        if (strict.isNotEmpty()) return strict
        return collectTextOptionsInternal(tracks, relaxed = true)
    }

    private fun collectTextOptionsInternal(tracks: Tracks, relaxed: Boolean): List<TextOption> {
        val out = ArrayList<TextOption>()
        var displayIndex = 0
        for (group in tracks.groups) {
            if (group.type != C.TRACK_TYPE_TEXT) continue
            if (!group.isSupported) continue
            for (i in 0 until group.length) {
                val trackOk = if (relaxed) {
                    group.isTrackSupported(i, true)
                } else {
                    group.isTrackSupported(i)
                }
                if (!trackOk) continue
                val fmt = try {
                    group.getTrackFormat(i)
                } catch (_: Exception) {
                    continue
                }
                // There is no MIME filter here, so every readable, supported text track is
                // numbered. The label is the language, then the label, then "ST n", with no codec
                // or channel suffix.
                displayIndex++
                val langRaw = fmt.language?.takeIf { it.isNotBlank() }
                val lang = langRaw?.uppercase(Locale.US)
                val lbl = fmt.label?.takeIf { it.isNotBlank() }
                val base = lang ?: lbl ?: "ST $displayIndex"
                out.add(
                    TextOption(
                        label = base,
                        trackGroup = group.mediaTrackGroup,
                        trackIndex = i,
                        isSelected = group.isTrackSelected(i),
                    ),
                )
            }
        }
        return out
    }

    /**
     * Retrouve la paire (TrackGroup, trackIndex) **actuellement** exposée par le player — ordre des
     * pistes, puis id de format. `player.currentTracks.groups[x].mediaTrackGroup` peut diverger d’un
     * snapshot UI plus ancien.
     */
    fun resolveAudioTrackGroup(
        player: Player,
        reference: TrackGroup,
        trackIndex: Int,
        formatId: String?,
    ): Pair<TrackGroup, Int>? {
        // Tries three steps in order. First it looks for a same-shaped group whose ids match
        // position by position. Next it looks for the saved format id in any audio group. Last it
        // falls back to the reference group itself.
        val tracks = player.currentTracks
        for (g in tracks.groups) {
            if (g.type != C.TRACK_TYPE_AUDIO || !g.isSupported) continue
            val mg = g.mediaTrackGroup
            // Groups of a different length cannot be the same group, so they are skipped before
            // the per-position compare.
            if (mg.length != reference.length) continue
            var allMatch = true
            for (i in 0 until mg.length) {
                // An exception reading an id counts as null, and two null ids count as equal, so
                // groups without ids match on length alone.
                if (runCatching { mg.getFormat(i).id }.getOrNull() != runCatching { reference.getFormat(i).id }.getOrNull()) {
                    allMatch = false
                    break
                }
            }
            // If the ids match but the index is out of range, the search continues. The format-id
            // step may still find the track.
            if (allMatch && trackIndex in 0 until mg.length) {
                return mg to trackIndex
            }
        }
        // A null or blank id skips this step. The first group and position with that id wins,
        // whatever index was passed in.
        if (!formatId.isNullOrBlank()) {
            for (g in tracks.groups) {
                if (g.type != C.TRACK_TYPE_AUDIO || !g.isSupported) continue
                val mg = g.mediaTrackGroup
                for (i in 0 until mg.length) {
                    val id = runCatching { mg.getFormat(i).id }.getOrNull() ?: continue
                    if (id == formatId) return mg to i
                }
            }
        }
        // The reference group is returned as is, even if it is no longer among the current tracks.
        // Null comes only when the index is outside the reference's length.
        if (trackIndex in 0 until reference.length) {
            return reference to trackIndex
        }
        Log.w(TAG, "resolveAudioTrackGroup: no match")
        return null
    }

    /**
     * @return null si succès, sinon message d’erreur court pour l’UI.
     * @param vodSoftSwitch [TrackSelectionParameters.Builder.setOverrideForType] (ne vide pas les autres overrides).
     */
    fun applyAudioSelection(
        player: Player,
        trackGroup: TrackGroup,
        trackIndex: Int,
        formatId: String? = null,
        vodSoftSwitch: Boolean = false,
    ): String? {
        // Resolution fails only when `resolveAudioTrackGroup` returns null; then this message is
        // returned and the parameters are left unchanged.
        val resolved = resolveAudioTrackGroup(player, trackGroup, trackIndex, formatId)
            ?: return "Piste audio introuvable (flux mis à jour). Réessayez."
        val (tg, ti) = resolved
        return try {
            val base = player.trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
            // The soft path replaces the existing audio override with this one. The default path
            // clears every audio override first, then adds the new one.
            val all = if (vodSoftSwitch) {
                base.setOverrideForType(
                    TrackSelectionOverride(tg, ti),
                ).build()
            } else {
                base.clearOverridesOfType(C.TRACK_TYPE_AUDIO).addOverride(
                    TrackSelectionOverride(tg, ti),
                ).build()
            }
            player.trackSelectionParameters = all
            // Only a hard switch on a non-live item seeks. It seeks to the position read just
            // after the new parameters are set, and only when the player is READY or BUFFERING.
            // `playWhenReady` is then written back to the value read beforehand.
            if (!vodSoftSwitch && !player.isCurrentMediaItemLive) {
                val pos = player.currentPosition
                val playWhenReady = player.playWhenReady
                if (player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING) {
                    player.seekTo(pos.coerceAtLeast(0L))
                }
                player.playWhenReady = playWhenReady
            }
            null
        } catch (e: Exception) {
            // Keeps UI messages short: at most 120 characters, or the exception's simple class
            // name when it has no message. The other catch blocks do the same.
            e.message?.take(120) ?: e::class.java.simpleName
        }
    }

    /** Option choisie dans le dialogue audio ; `null` = « Automatique » (aucun override audio). */
    fun applyAudioSelection(player: Player, option: AudioOption?): String? {
        if (option != null) {
            // Uses the default hard switch, so a non-live item is re-seeked after the change.
            return applyAudioSelection(player, option.trackGroup, option.trackIndex, option.formatId)
        }
        return try {
            // Removes all audio overrides and re-enables audio, so the selector picks the track;
            // no seek follows here.
            player.trackSelectionParameters = player.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
                .build()
            null
        } catch (e: Exception) {
            e.message?.take(120) ?: e::class.java.simpleName
        }
    }

    /** Option choisie dans le dialogue sous-titres ; `null` = « Désactivé ». */
    fun applySubtitleSelection(player: Player, option: TextOption?): String? =
        if (option == null) disableTextTracks(player)
        else applyTextSelection(player, option.trackGroup, option.trackIndex)

    /**
     * @return message d'erreur pour l’UI, ou `null` si OK.
     */
    fun applyTextSelection(
        player: Player,
        trackGroup: TrackGroup,
        trackIndex: Int,
    ): String? {
        return try {
            // Text tracks are not relocated, unlike audio. This call also undoes
            // `disableTextTracks` by re-enabling the text type before replacing the text
            // overrides.
            player.trackSelectionParameters = player.trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .addOverride(TrackSelectionOverride(trackGroup, trackIndex))
                .build()
            null
        } catch (e: Exception) {
            e.message?.take(120) ?: e::class.java.simpleName
        }
    }

    /** Désactive les sous-titres. */
    fun disableTextTracks(player: Player): String? =
        try {
            // Only the disabled flag is set; existing text overrides stay in the parameters until
            // `applyTextSelection` clears them.
            player.trackSelectionParameters = player.trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .build()
            null
        } catch (e: Exception) {
            e.message?.take(120) ?: e::class.java.simpleName
        }
}
