/*
 * One request body shared by several auth calls: every field is nullable and defaults to null, so
 * callers fill in only what a call needs.
 */
package com.prilafen.chat.network

data class AuthRequest(
    val email: String? = null,
    val phone: String? = null,
    val current_password: String? = null,
    val new_password: String? = null,
    val new_password_confirmation: String? = null,
    val password: String? = null,
    val name: String? = null,
    val username: String? = null,
    val password_confirmation: String? = null,
    val otp: String? = null,
    val code: String? = null,
)
