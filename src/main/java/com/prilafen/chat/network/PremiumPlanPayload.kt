/*
 * Describes a premium plan whose id, name and price are required; durations default to zero days
 * and one month.
 */
package com.prilafen.chat.network

data class PremiumPlanPayload(
    val id: Int,
    val name: String,
    val price: Int,
    val duration_days: Int = 0,
    val duration_months: Int = 1,
    val discount_price: Int? = null,
    val features: List<String> = emptyList()
)
