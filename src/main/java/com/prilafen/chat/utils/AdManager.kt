/*
 * Decides whether to show ads and shows them, using a config fetched from the bootstrap endpoint.
 * initAndFetchConfig has to run first: until config is set, unitId returns null, so every show
 * call goes straight to onDone. unitId requires ads_enabled to be exactly true and the ad's own
 * key to hold a non-blank string. App-open and interstitial ads also need Google Play services.
 * Banners instead return their AdView, or null, and hide their container when no ad is shown.
 */
package com.prilafen.chat.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback
import com.google.android.gms.ads.appopen.AppOpenAdView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.ProfilePayload
import kotlinx.coroutines.launch

/** Ads from the app/bootstrap config; none for premium users. Every path ends in onDone. */
object AdManager {
    /**
     * Shared by all calls. It is written by the bootstrap fetch and read by unitId.
     */
    private var config: Map<String, Any?>? = null

    fun initAndFetchConfig(activity: AppCompatActivity, token: String?, onDone: () -> Unit) {
        MobileAds.initialize(activity)
        activity.lifecycleScope.launch {
            // A failed fetch keeps the config there was (none at first, which means no ads).
            runCatching { config = PrilafenApiClient.create(token = token).bootstrap() }
            // Called after success and failure alike, so the caller always continues.
            onDone()
        }
    }

    // The config's unit id for this ad, or null when no ad is to be shown.
    private fun unitId(profile: ProfilePayload?, key: String): String? =
        if (profile?.is_premium == true || config?.get("ads_enabled") != true) null
        else (config?.get(key) as? String)?.takeIf { it.isNotBlank() }

    // The lite SDK loads full-screen ads through Google Play services; without them such a load
    // never calls back.
    private fun hasPlayServices(context: Context) =
        GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    fun showAppOpenAd(activity: Activity, profile: ProfilePayload?, onDone: () -> Unit) {
        // return onDone() hands control back and exits early, for example when ads_enabled is
        // absent or Play services are missing.
        val unitId = unitId(profile, "app_open_unit_id")?.takeIf { hasPlayServices(activity) } ?: return onDone()
        AppOpenAd.load(activity, unitId, AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    val adView = AppOpenAdView(activity)
                    adView.setAppOpenAdPresentationCallback(object : AppOpenAdPresentationCallback() {
                        override fun onAppOpenAdClosed() = onDone()
                    })
                    adView.setAppOpenAd(ad)
                    // The ad view is laid over the activity's content at full size.
                    activity.addContentView(adView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                }

                // A failed load lets the caller go on at once.
                override fun onAppOpenAdFailedToLoad(errorCode: Int) = onDone()
            })
    }

    fun showInterstitial(activity: Activity, profile: ProfilePayload?, onDone: () -> Unit) {
        val unitId = unitId(profile, "interstitial_unit_id")?.takeIf { hasPlayServices(activity) } ?: return onDone()
        val ad = InterstitialAd(activity)
        ad.adUnitId = unitId
        ad.adListener = object : AdListener() {
            // The ad is shown as soon as it loads. onDone then fires only when the ad is closed or
            // fails to load.
            override fun onAdLoaded() = ad.show()
            override fun onAdClosed() = onDone()
            override fun onAdFailedToLoad(errorCode: Int) = onDone()
        }
        ad.loadAd(AdRequest.Builder().build())
    }

    fun loadBannerAd(context: Context, container: ViewGroup, profile: ProfilePayload?): AdView? {
        val unitId = unitId(profile, "banner_unit_id")
        if (unitId == null) {
            // With no ad to show, the container is hidden so it takes no space.
            container.visibility = View.GONE
            return null
        }
        val adView = AdView(context)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = unitId
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                // A failed load hides the container again after it was made visible below.
                container.visibility = View.GONE
            }
        }
        // Removes any earlier banner so that repeated calls keep only one in the container.
        container.removeAllViews()
        container.addView(adView)
        container.visibility = View.VISIBLE
        adView.loadAd(AdRequest.Builder().build())
        // The caller gets the loading view, or null when no banner was set up.
        return adView
    }
}
