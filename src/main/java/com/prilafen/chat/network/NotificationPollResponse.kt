/*
 * Holds one notification poll result; poll_after_seconds defaults to 300 and items to an empty
 * list.
 */
package com.prilafen.chat.network

data class NotificationPollResponse(
    val poll_after_seconds: Int = 300,
    val unread_count: Int = 0,
    val latest_id: Int? = null,
    val items: List<NotificationPayload> = emptyList()
)
