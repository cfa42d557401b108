/*
 * Carries one ping reply: unread counts default to zero, and new_notifications defaults to an
 * empty list.
 */
package com.prilafen.chat.network

data class PingPayload(
    val status: String? = null,
    val message: String? = null,
    val unread_notifications: Int = 0,
    val unread_messages: Int = 0,
    val latest_notification_id: Int? = null,
    val new_notifications: List<NotificationPayload> = emptyList()
)
