/*
 * Holds polled messages, a participant, and a poll delay defaulting to 120 seconds.
 */
package com.prilafen.chat.network

data class MessagePollResponse(
    val poll_after_seconds: Int = 120,
    val items: List<MessagePayload> = emptyList(),
    val participant: ProfilePayload? = null
)
