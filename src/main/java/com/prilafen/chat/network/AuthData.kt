/*
 * Token and user pair that AuthResponse falls back to when nested under data.
 */
package com.prilafen.chat.network

data class AuthData(
    val token: String? = null,
    val user: ProfilePayload? = null
)
