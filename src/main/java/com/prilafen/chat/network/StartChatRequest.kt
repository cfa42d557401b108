/*
 * Request body naming, by id, the one user a chat is started with.
 */
package com.prilafen.chat.network

data class StartChatRequest(
    val user_id: Int,
)
