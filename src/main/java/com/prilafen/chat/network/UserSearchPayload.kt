/*
 * Holds one user from searchUsers; only id has no default.
 */
package com.prilafen.chat.network

data class UserSearchPayload(val id: Int, val name: String = "", val username: String? = null, val avatar_url: String? = null, val is_premium: Boolean = false)
