/*
 * Shows a full-screen WebView on a challenge page whose URL comes from the API base URL, and waits
 * until the page body reads exactly "success". The check runs after each page finishes loading and
 * also every 2 seconds from a lifecycleScope loop. On success, or on destroy without success, it
 * counts down ImunifyBlocker.latch and clears it under ImunifyBlocker.lock, which releases
 * whatever waits on that latch.
 */
package com.prilafen.chat

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.ImunifyBlocker
import com.prilafen.chat.network.PrilafenApiClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ImunifyChallengeActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    /**
     * Set only from the evaluateJavascript callback. It stops the polling loop and keeps onDestroy
     * from releasing the latch a second time.
     */
    private var isPassed = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        webView = WebView(this)
        setContentView(webView)
        
        supportActionBar?.hide()

        // Atur pengaturan WebView
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // A fixed mobile Chrome user-agent string is sent in place of the WebView default.
            userAgentString = "Mozilla/5.0 (Linux; Android 13; SM-S918B) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
        }

        // Izinkan penyimpanan Cookie
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                checkIfPassed()
            }
        }

        // Muat URL Tantangan Imunify
        webView.loadUrl(PrilafenApiClient.baseUrl.replace("/api/", "/challenge-imunify"))

        // Cek status kelulusan secara bertahap setiap 2 detik
        lifecycleScope.launch {
            // Polling covers a body that changes without a new page load; the loop ends once
            // isPassed is set, or with the screen.
            while (!isPassed) {
                // The wait comes before the check, and lifecycleScope cancels this loop when the
                // activity is destroyed.
                delay(2000)
                checkIfPassed()
            }
        }
    }

    private fun checkIfPassed() {
        if (isPassed) return
        // The callback gets the result as a JSON value, so a body of success arrives wrapped in
        // quotes. The trim removes them, and any other text in the body means no match.
        webView.evaluateJavascript("document.body.innerText") { result ->
            if (result != null) {
                // Bersihkan teks JSON
                val cleanText = result.replace("\\\"", "\"").replace("\\\\", "\\").trim('"', ' ', '\n', '\r')
                if (cleanText == "success") {
                    isPassed = true
                    // Counting down and nulling happen under the lock together, and the ?. makes a
                    // latch that was already released a no-op.
                    synchronized(ImunifyBlocker.lock) {
                        ImunifyBlocker.latch?.countDown()
                        ImunifyBlocker.latch = null
                    }
                    // finish() leads to onDestroy, where isPassed being true skips the second
                    // release.
                    finish() // Tutup layar ini
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving before success still counts down, so the waiter is released the same way as on a
        // pass instead of staying blocked.
        if (!isPassed) {
            synchronized(ImunifyBlocker.lock) {
                ImunifyBlocker.latch?.countDown() // Lepas jika dibatalkan user
                ImunifyBlocker.latch = null
            }
        }
    }
}
