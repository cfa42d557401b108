package com.prilafen.chat

import android.os.Looper
import com.prilafen.stub.StubBackend
import org.robolectric.Shadows.shadowOf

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
