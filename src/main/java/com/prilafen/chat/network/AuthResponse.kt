package com.prilafen.chat.network

/**
 * Token and user may be top-level or under data; top-level wins.
 */
data class AuthResponse(
    val message: String? = null,
    val token: String? = null,
    val user: ProfilePayload? = null,
    val data: AuthData? = null,
) {
    /** Returns the token regardless of envelope shape. */
    val resolvedToken: String?
        get() = token ?: data?.token

    /** Returns the user payload regardless of envelope shape. */
    val resolvedUser: ProfilePayload?
        get() = user ?: data?.user
}
