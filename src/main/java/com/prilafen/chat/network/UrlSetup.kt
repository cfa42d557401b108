package com.prilafen.chat.network

object UrlSetup {
    // Keep these two together when changing servers.
    const val BASE_SERVER_URL = "https://app-backend.example"
    /**
     * The trailing slash is required, because Retrofit resolves relative endpoint paths against
     * it.
     */
    const val API_BASE_URL = "https://app-backend.example/api/"
}
