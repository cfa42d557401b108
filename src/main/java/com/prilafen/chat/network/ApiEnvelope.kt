package com.prilafen.chat.network

/**
 * Generic response wrapper with optional auth and pagination fields.
 */
data class ApiEnvelope<T>(
    val data: T? = null,
    val message: String? = null,
    val token: String? = null,
    val user: ProfilePayload? = null,
    val current_page: Int? = null,
    val last_page: Int? = null
)
