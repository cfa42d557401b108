/*
 * Robolectric tests of three app-wide behaviours against the shared stub backend: a bot-challenge
 * page that interrupts an API call, crash capture followed by upload on the next start, and the
 * ads bootstrap together with banner visibility. Each test drives real activities and then reads
 * back what the stub recorded in its requests and crashLogs lists. The tests wait with waitUntil
 * because replies resume on the main looper. The stub's one-shot challengePath switch and the
 * process-wide uncaught-exception handler are shared state, so the crash test restores the handler
 * in finally.
 */
package com.prilafen.chat

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.prilafen.chat.network.ImunifyBlocker
import com.prilafen.chat.network.ProfilePayload
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.AdManager
import com.prilafen.chat.utils.CrashReportManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class PlatformTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val stub get() = TestBackend.stub

    @Test
    fun botChallengeHoldsTheRequestUntilReleasedThenRetries() {
        // This is a lambda rather than a value so that each call recounts. The stub's request log
        // is shared by every test in the JVM, so counts are compared against the baseline taken on
        // the next line.
        val abouts = { stub.requests.count { it.path() == "/api/app/about" } }
        val before = abouts()
        // This switch is one-shot: the stub answers the next request to this path with the
        // challenge HTML and then clears the field, so the retry gets the real JSON.
        stub.challengePath = "/api/app/about"
        val about = Robolectric.buildActivity(AboutAppActivity::class.java).setup().get()
        val started = nextStarted()
        assertEquals(ImunifyChallengeActivity::class.java.name, started.component!!.className)
        // The latch is captured now, while the request is held, so that the same latch can be
        // checked after the challenge screen closes.
        val latch = ImunifyBlocker.latch!!
        val description = about.findViewById<TextView>(R.id.tvDescription)
        // While the request is held, the description shows a text other than the stub's about
        // text, and the challenged request has gone out exactly once.
        assertTrue(description.text.startsWith("Prilafen adalah"))
        assertEquals(before + 1, abouts())

        val challenge = Robolectric.buildActivity(ImunifyChallengeActivity::class.java, started).setup()
        val web = challenge.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(stub.apiUrl().replace("/api/", "/challenge-imunify"), shadowOf(web).lastLoadedUrl)
        challenge.destroy()
        // Destroying the challenge screen must count the latch down to zero, which releases the
        // held request.
        assertEquals(0, latch.count)
        // The closed screen polls the page no more.
        web.evaluateJavascript("terakhir", null)
        // The looper advances three seconds; had a poll run in that time, lastEvaluatedJavascript
        // would no longer be the marker script.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("terakhir", shadowOf(web).lastEvaluatedJavascript)
        waitUntil { description.text.startsWith("Prilafen membantu Anda") }
        // Exactly two requests go to this path: the challenged one and its single retry.
        assertEquals(before + 2, abouts())
    }

    @Test
    fun crashIsKeptAndSentOnTheNextStart() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        try {
            // A no-op default handler is installed so that init has something to sit over that
            // does not end the test JVM. The next lines then fetch the installed handler and call
            // it directly instead of throwing for real.
            Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
            CrashReportManager.init(app)
            // The nanoTime marker tells this crash apart from any other crash log held by the
            // shared stub.
            val marker = "crash-${System.nanoTime()}"
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException(marker))
            // The second init stands for the next app start, which must send the kept report to
            // POST app/crash-logs.
            CrashReportManager.init(app)
            var log: Map<String, Any?>? = null
            waitUntil { stub.crashLogs.firstOrNull { (it["stack_trace"] as? String)?.contains(marker) == true }.also { log = it } != null }
            assertEquals(IllegalStateException::class.java.name, log!!["exception_type"])
            // The stub copies app_version from the uploaded body, so this checks the value the app
            // sent.
            assertEquals("1.0.0", log!!["app_version"])
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }

    @Test
    fun adsConfigComesBeforeRoutingAndNoBannerForPremium() {
        TokenStore.save(app, stub.seedUser("Plat Iklan", "plat_ads", "plat_ads@x.id", "rahasia1", "Bandung", "Halo", null, null))
        val from = stub.requests.size
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        waitUntil { shadowOf(app).nextStartedActivity != null }
        // Only requests made after the baseline count here: bootstrap must have been requested by
        // the time the splash has started another activity.
        assertTrue(stub.requests.drop(from).any { it.path() == "/api/app/bootstrap" })

        val container = FrameLayout(splash)
        // A premium profile gets no banner, and its container is hidden.
        assertNull(AdManager.loadBannerAd(splash, container, ProfilePayload(is_premium = true)))
        assertEquals(View.GONE, container.visibility)
        val banner = AdManager.loadBannerAd(splash, container, ProfilePayload())
        assertNotNull(banner)
        assertEquals(View.VISIBLE, container.visibility)
        // A failed load must hide the container again.
        banner!!.adListener.onAdFailedToLoad(3)
        assertEquals(View.GONE, container.visibility)
    }
}
