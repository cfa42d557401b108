/*
 * Robolectric tests of app-start routing. SplashActivity picks the next screen from the stored
 * token and the profile the stub returns. OnboardingActivity pages through three slides to login,
 * offers a skip to login, and goes straight to main when a token is stored. next reads, and
 * consumes, the next started activity.
 */
package com.prilafen.chat

import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.prilafen.chat.network.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashOnboardingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun next() = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Stores or clears the token, asserts that the splash has started nothing after 1400 ms of
     * looper time, then advances 100 ms more and waits for the route, since it may depend on a
     * request.
     */
    private fun splashRoute(token: String?): String? {
        if (token == null) TokenStore.clear(app) else TokenStore.save(app, token)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertNull(next())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        var route: String? = null
        waitUntil { next()?.also { route = it } != null }
        return route
    }

    @Test
    fun splashRoutesByTokenAndProfile() {
        val stub = TestBackend.stub
        val full = stub.seedUser("Splash Full", "splash_full", "splash_full@x.id", "rahasia1", "Bandung", "Halo", null, null)
        val noBio = stub.seedUser("Splash NoBio", "splash_nobio", "splash_nobio@x.id", "rahasia1", "Bandung", null, null, null)
        // With no token, the splash routes to onboarding.
        assertEquals(OnboardingActivity::class.java.name, splashRoute(null))
        assertEquals(MainActivity::class.java.name, splashRoute(full))
        // A user without a bio is sent to complete the profile.
        assertEquals(CompleteProfileActivity::class.java.name, splashRoute(noBio))
        // A token the stub does not know still routes to main.
        assertEquals(MainActivity::class.java.name, splashRoute("token-tak-dikenal"))
    }

    @Test
    fun onboardingPagesThenLogin() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.itemCount)
        activity.findViewById<View>(R.id.btnNext).performClick()
        activity.findViewById<View>(R.id.btnNext).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Two Next clicks from page 0 reach page 2, the last of the three pages.
        assertEquals(2, pager.currentItem)
        assertTrue(activity.findViewById<View>(R.id.dot3).isSelected)
        assertNull(next())
        activity.findViewById<View>(R.id.btnNext).performClick()
        // Next on the last page starts login and finishes onboarding.
        assertEquals(LoginActivity::class.java.name, next())
        assertTrue(activity.isFinishing)

        val skipped = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        skipped.findViewById<View>(R.id.tvSkip).performClick()
        assertEquals(LoginActivity::class.java.name, next())

        TokenStore.save(app, "token-tersimpan")
        Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        // With a stored token, onboarding goes straight to main during setup.
        assertEquals(MainActivity::class.java.name, next())
    }
}
