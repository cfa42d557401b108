package com.prilafen.chat

import android.Manifest
import android.os.Looper
import com.prilafen.chat.network.TokenStore
import com.prilafen.stub.StubBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The stub backend shared by the tests in this JVM; the API client reaches it through prilafen.api.url. */
object TestBackend {
    val stub: StubBackend by lazy { StubBackend.start(0).also { System.setProperty("prilafen.api.url", it.apiUrl()) } }
}

/** Runs the main looper until [done] holds: the requests answer on OkHttp's threads and resume on the main one. */
fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** MainActivity started for a stored [token], with the permissions granted: else the tabs' requests are the first started activities. */
fun openMain(token: String): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    TokenStore.save(app, token)
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}
