/*
 * Describes one notification: id, title and body are required, while type, data and the timestamps
 * default to null.
 */
package com.prilafen.chat.network

data class NotificationPayload(
    val id: Int,
    val title: String,
    val body: String,
    val type: String? = null,
    val data: Map<String, Any>? = null,
    val read_at: String? = null,
    val created_at: String? = null,
    val time_ago: String? = null
)
