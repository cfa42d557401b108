/*
 * Holds one chat message with its sender, text in body or text, an optional image and a timestamp;
 * is_me defaults to false.
 */
package com.prilafen.chat.network

data class MessagePayload(
    val id: Int? = null,
    val chat_id: Int? = null,
    val sender_id: Int? = null,
    val sender: ProfilePayload? = null,
    val body: String? = null,
    val text: String? = null,
    val image_url: String? = null,
    val image_base64: String? = null,
    val is_me: Boolean = false,
    val created_at: String? = null
)
