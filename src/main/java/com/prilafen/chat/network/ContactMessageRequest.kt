/*
 * Carries a name, email and message, none nullable and none defaulted.
 */
package com.prilafen.chat.network

data class ContactMessageRequest(
    val name: String,
    val email: String,
    val message: String
)
