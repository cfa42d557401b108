/*
 * Describes one online user; only id is required, and online defaults to true.
 */
package com.prilafen.chat.network

data class OnlineUserPayload(
    val id: Int,
    val name: String = "",
    val username: String? = null,
    val avatar_url: String? = null,
    val online: Boolean = true,
    val is_premium: Boolean = false
)
