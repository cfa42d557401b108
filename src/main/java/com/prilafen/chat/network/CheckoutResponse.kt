package com.prilafen.chat.network

/**
 * Checkout result holding a loosely typed transaction map and an optional payment URL.
 */
data class CheckoutResponse(
    val transaction: Map<String, Any>? = null,
    val payment_url: String? = null
)
