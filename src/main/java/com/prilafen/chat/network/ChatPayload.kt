/*
 * One chat summary row: only id is required, and unread_count defaults to zero.
 */
package com.prilafen.chat.network

data class ChatPayload(
    val id: Int,
    val participant: ProfilePayload? = null,
    val last_message: String? = null,
    val time_ago: String? = null,
    val unread_count: Int = 0,
    val updated_at: String? = null
)
