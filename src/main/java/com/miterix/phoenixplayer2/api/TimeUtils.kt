package com.miterix.phoenixplayer2.api

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

object TimeUtils {
    // Epoch milliseconds do not depend on the zone, so the zone is not used.
    fun currentTimeMillis(zoneId: String): Long = System.currentTimeMillis()

    /**
     * The target zone's current UTC offset less the source zone's, in milliseconds.
     * ZoneId.of throws for an unknown or malformed zone ID, so callers must pass valid IDs.
     */
    fun calculateTimeDifferenceInMillis(sourceTimeZone: String, targetTimeZone: String): Long {
        val fromZone = ZoneId.of(sourceTimeZone)
        val toZone = ZoneId.of(targetTimeZone)
        val fromTime = ZonedDateTime.now(fromZone)
        val toTime = ZonedDateTime.now(toZone)
        return (toTime.offset.totalSeconds - fromTime.offset.totalSeconds) * 1000L
    }
}
