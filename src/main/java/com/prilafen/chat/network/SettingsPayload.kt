/*
 * Holds user settings; every field has a default, so SettingsPayload() is already complete.
 */
package com.prilafen.chat.network

data class SettingsPayload(
    val nearby_visible: Boolean = true,
    val push_notifications: Boolean = true,
    val privacy_level: String = "public",
    val language: String = "id",
)
