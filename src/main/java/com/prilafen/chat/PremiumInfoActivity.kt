/*
 * Shows premium information and opens an external checkout page in a browser, adding the user's
 * name, email and phone as query parameters once a profile has loaded. onCreate wires both buttons
 * first, then loads the profile only if a stored token exists, keeping it in userProfile for the
 * checkout click to read.
 */
package com.prilafen.chat

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.ProfilePayload
import kotlinx.coroutines.launch

open class PremiumInfoActivity : AppCompatActivity() {

    /**
     * Stays null until the profile request succeeds, so a checkout tap before then opens the base
     * URL without query parameters.
     */
    private var userProfile: ProfilePayload? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_info)

        findViewById<View>(R.id.btnBack)?.setOnClickListener {
            finish()
        }

        findViewById<View>(R.id.btnCheckout)?.setOnClickListener {
            var buyUrl = "https://app-host.example/harga-premium"
            userProfile?.let { profile ->
                val uriBuilder = Uri.parse(buyUrl).buildUpon()
                // The top-level name is preferred and the nested display name is the fallback; a
                // blank result adds no name parameter.
                val fullName = profile.name ?: profile.profile?.display_name
                if (!fullName.isNullOrBlank()) uriBuilder.appendQueryParameter("name", fullName)
                if (!profile.email.isNullOrBlank()) uriBuilder.appendQueryParameter("email", profile.email)
                if (!profile.phone.isNullOrBlank()) uriBuilder.appendQueryParameter("phone", profile.phone)
                buyUrl = uriBuilder.build().toString()
            }
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
            intent.data = Uri.parse(buyUrl)
            startActivity(intent)
        }

        // The buttons are wired before this early return, so without a stored token the screen
        // still works but never loads a profile.
        val token = com.prilafen.chat.network.TokenStore(this).getToken() ?: return

        lifecycleScope.launch {
            try {
                val profile = com.prilafen.chat.network.PrilafenApiClient.create(token = token).profile()
                userProfile = profile

                // The plans response is fetched but not used yet
                com.prilafen.chat.network.PrilafenApiClient.create(token = token).premiumPlans()
            } catch (e: Throwable) {
                android.widget.Toast.makeText(this@PremiumInfoActivity, "Gagal memuat paket", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }
}
