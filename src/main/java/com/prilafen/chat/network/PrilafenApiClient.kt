package com.prilafen.chat.network

import android.content.Intent
import android.webkit.CookieManager
import com.prilafen.chat.ImunifyChallengeActivity
import com.prilafen.chat.PrilafenApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Builds Retrofit services that send the bearer token and get through the bot challenge page.
 */
object PrilafenApiClient {
    /** The start command and the tests point the app at another server with -Dprilafen.api.url. */
    val baseUrl: String get() = System.getProperty("prilafen.api.url") ?: UrlSetup.API_BASE_URL

    /**
     * Each call builds a new client with the token fixed in it, so a token change needs a new
     * create().
     */
    fun create(token: String? = null): PrilafenApiService {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder().header("Accept", "application/json")
                if (token != null) builder.header("Authorization", "Bearer $token")
                val request = builder.build()
                val response = chain.proceed(request)
                // The API answers JSON; an HTML answer is the bot challenge page.
                if (response.header("Content-Type")?.startsWith("text/html") != true) {
                    response
                } else {
                    // The HTML response is closed before retrying, so its connection is released.
                    response.close()
                    awaitChallenge()
                    // The challenge runs in a WebView, so its cookies are read from the WebView
                    // CookieManager and attached to the retry.
                    val cookies = CookieManager.getInstance().getCookie(request.url().toString())
                    // The request is retried once, and this second response is returned whatever
                    // its type.
                    chain.proceed(if (cookies == null) request else request.newBuilder().header("Cookie", cookies).build())
                }
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PrilafenApiService::class.java)
    }

    // Requests that meet the challenge together share one latch and one challenge screen, which
    // releases the latch when passed or closed. Runs on OkHttp's threads, never the main thread.
    private fun awaitChallenge() {
        val latch = synchronized(ImunifyBlocker.lock) {
            ImunifyBlocker.latch ?: CountDownLatch(1).also {
                ImunifyBlocker.latch = it
                val context = PrilafenApplication.appContext
                context.startActivity(Intent(context, ImunifyChallengeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        // After 2 minutes the wait ends anyway and the retry goes ahead.
        latch.await(2, TimeUnit.MINUTES)
    }
}
