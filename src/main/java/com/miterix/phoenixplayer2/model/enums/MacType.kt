package com.miterix.phoenixplayer2.model.enums

/**
 * Stored in the portals table under each constant's name.
 */
enum class MacType { Default, Alternative, Custom }
