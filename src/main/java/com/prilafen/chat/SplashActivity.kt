/*
 * Shows the splash layout for 1.5 seconds, then picks the next screen from the stored token. With
 * no token the app goes to onboarding. With a token it fetches the profile and initializes ads,
 * and the two token routes start only when AdManager calls their completion lambdas. Every route
 * clears the task stack and finishes the splash.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.AdManager

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        Handler(Looper.getMainLooper()).postDelayed({
            val token = TokenStore.read(this)
            
            if (token.isNullOrEmpty()) {
                // No token, go to Onboarding
                val intent = Intent(this, OnboardingActivity::class.java).apply {
                    // NEW_TASK together with CLEAR_TASK removes the splash and any earlier
                    // activities, so Back cannot return here.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(intent)
                finish()
            } else {
                // Has token, verify profile
                lifecycleScope.launchWhenCreated {
                    // runCatching turns any exception from building the client or requesting the
                    // profile into a failed Result, so one of the two branches below handles it.
                    val profileResult = runCatching {
                        PrilafenApiClient.create(token = token).profile()
                    }
                    
                    if (profileResult.isSuccess) {
                        val profile = profileResult.getOrThrow()
                        // Initialize Ads and fetch config, then show AppOpenAd before routing to the next screen
                        AdManager.initAndFetchConfig(this@SplashActivity, token) {
                            AdManager.showAppOpenAd(this@SplashActivity, profile) {
                                // A city or bio that is null or empty sends the user to profile
                                // completion. For example, a profile with a city and an empty bio
                                // still goes there.
                                val nextActivity = if (profile.city.isNullOrEmpty() || profile.bio.isNullOrEmpty()) {
                                    CompleteProfileActivity::class.java
                                } else {
                                    MainActivity::class.java
                                }
                                val intent = Intent(this@SplashActivity, nextActivity).apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                }
                                startActivity(intent)
                                finish()
                            }
                        }
                    }
                    // A Result is either success or failure, so exactly one of these two branches
                    // runs, and ads are initialized only once.
                    if (profileResult.exceptionOrNull() != null) {
                        // Profile request failed: initialize ads without a token and go to Main
                        AdManager.initAndFetchConfig(this@SplashActivity, null) {
                            val intent = Intent(this@SplashActivity, MainActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            }
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
        }, 1500) // 1.5 seconds for splash screen
    }
}
