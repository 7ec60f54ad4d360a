package com.miterix.phoenixplayer2.utils

data class FbStreamUserSession(
    val pin: String,
    val userId: String,
    val userName: String,
)
