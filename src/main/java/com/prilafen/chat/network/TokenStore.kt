/*
 * Persists the auth token as one string in a private SharedPreferences file, reachable through the
 * companion with an explicit Context or through an instance holding one. Writes use apply, which
 * updates memory at once and disk later.
 */
package com.prilafen.chat.network

import android.content.Context

class TokenStore(private val context: Context) {
    fun getToken(): String? = Companion.read(context)
    fun clearToken() = Companion.clear(context)

    companion object {
        private const val PREFS = "prilafen_auth"
        private const val TOKEN = "token"

        fun save(context: Context, token: String) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(TOKEN, token).apply()
        }

        fun read(context: Context): String? =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TOKEN, null)

        // This wipes the whole prilafen_auth file, not just the token key.
        fun clear(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
        }

        // Aliases of save, read and clear under the instance methods' names.
        fun saveToken(context: Context, token: String) = save(context, token)
        fun getToken(context: Context): String? = read(context)
        fun clearToken(context: Context) = clear(context)
    }
}
