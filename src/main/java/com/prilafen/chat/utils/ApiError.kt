package com.prilafen.chat.utils

import org.json.JSONObject
import retrofit2.HttpException

/** The server's `message` for an HTTP error, else the throwable's own message. */
fun parseApiError(t: Throwable): String {
    val serverMessage = (t as? HttpException)?.response()?.errorBody()?.string()
        ?.let { runCatching { JSONObject(it).optString("message") }.getOrNull() }
    // A blank or absent server message falls back to the exception's message, then to the fixed
    // text.
    return serverMessage?.takeIf { it.isNotBlank() } ?: t.message ?: "Terjadi kesalahan, silakan coba lagi"
}
