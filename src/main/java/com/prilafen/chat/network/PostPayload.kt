/*
 * Carries one post's author profile, text, timestamps, image and media, with every one of these
 * fields optional.
 */
package com.prilafen.chat.network

/**
 * Counts default to zero and is_liked to false; media defaults to an empty list but can still be
 * null.
 */
data class PostPayload(
    val id: Int? = null,
    val user: ProfilePayload? = null,
    val body: String? = null,
    val content: String? = null,
    val likes_count: Int = 0,
    val comments_count: Int = 0,
    val is_liked: Boolean = false,
    val created_at: String? = null,
    val time_ago: String? = null,
    val image_base64: String? = null,
    val media: List<MediaPayload>? = emptyList()
)
