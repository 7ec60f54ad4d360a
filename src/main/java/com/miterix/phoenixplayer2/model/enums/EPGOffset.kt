package com.miterix.phoenixplayer2.model.enums

/**
 * EPG time shift in half hours: Under600 is -6:00, Over030 is +0:30 and Under000 no shift.
 * Stored in the portals table under each constant's name.
 */
enum class EPGOffset {
    Under000, Under600, Under530, Under500, Under430, Under400, Under330, Under300, Under230,
    Under200, Under130, Under100, Under030, Over030, Over100, Over130, Over200, Over230, Over300,
    Over330, Over400, Over430, Over500, Over530, Over600
}
