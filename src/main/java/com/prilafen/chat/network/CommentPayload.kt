/*
 * Holds one comment: its author profile, text, an image as URL or base64, and timestamps.
 */
package com.prilafen.chat.network

data class CommentPayload(
    val id: Int? = null,
    val post_id: Int? = null,
    val user: ProfilePayload? = null,
    val body: String? = null,
    val image_url: String? = null,
    val image_base64: String? = null,
    val created_at: String? = null,
    val time_ago: String? = null
)
