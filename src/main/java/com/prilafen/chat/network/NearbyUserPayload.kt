/*
 * Holds one nearby user's profile; only id and name have no defaults, and is_following is the only
 * field that can change after construction.
 */
package com.prilafen.chat.network

data class NearbyUserPayload(
    val id: Int,
    val name: String,
    val username: String? = null,
    val bio: String? = null,
    val city: String? = null,
    val distance_meters: Int? = null,
    val online: Boolean = false,
    val avatar_url: String? = null,
    val is_premium: Boolean = false,
    var is_following: Boolean = false,
    val interests: List<String>? = emptyList()
)
