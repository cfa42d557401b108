/*
 * Bundles device, OS, app version and exception details, all nullable, with no defaults.
 */
package com.prilafen.chat.network

data class CrashLogPayload(
    val device_model: String?,
    val os_version: String?,
    val app_version: String?,
    val exception_type: String?,
    val stack_trace: String?
)
