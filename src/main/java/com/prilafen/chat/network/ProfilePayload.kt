/*
 * Carries user profile data; every field is optional or defaulted, so a value can hold just the
 * fields one request or response uses.
 */
package com.prilafen.chat.network

/**
 * The profile field nests the same type, so one payload can wrap another; counts default to 0,
 * flags to false, and interests to an empty list though null is also accepted.
 */
data class ProfilePayload(
    val id: Int? = null,
    val name: String? = null,
    val username: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val current_password: String? = null,
    val new_password: String? = null,
    val new_password_confirmation: String? = null,
    val bio: String? = null,
    val city: String? = null,
    val display_name: String? = null,
    val gender: String? = null,
    val birth_date: String? = null,
    val avatar_url: String? = null,
    val avatar_base64: String? = null,
    val interests: List<String>? = emptyList(),
    val posts_count: Int = 0,
    val friends_count: Int = 0,
    val likes_count: Int = 0,
    val is_premium: Boolean = false,
    val is_following: Boolean = false,
    val is_online: Boolean = false,
    val distance_meters: Int? = null,
    val premium_until: String? = null,
    val profile: ProfilePayload? = null,
)
