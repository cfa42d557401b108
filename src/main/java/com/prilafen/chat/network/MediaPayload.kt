/*
 * Describes one media item by id, type string and path, all optional.
 */
package com.prilafen.chat.network

data class MediaPayload(
    val id: Int? = null,
    val type: String? = null,
    val path: String? = null
)
