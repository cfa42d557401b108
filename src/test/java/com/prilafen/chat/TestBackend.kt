package com.prilafen.chat

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.prilafen.chat.network.TokenStore
import com.prilafen.stub.StubBackend
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

/** The stub backend shared by the tests in this JVM; the API client reaches it through prilafen.api.url. */
object TestBackend {
    /**
     * Started once per JVM on a free port (0). The URL property is set before any API client is
     * created.
     */
    val stub: StubBackend by lazy { StubBackend.start(0).also { System.setProperty("prilafen.api.url", it.apiUrl()) } }
}

/** Runs the main looper until [done] holds: the requests answer on OkHttp's threads and resume on the main one. */
fun waitUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // Throws IllegalStateException("timed out") once timeoutMs has passed with [done] still
        // false.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // Real time for OkHttp's threads to answer before the next idle.
        Thread.sleep(20)
    }
}

/** The next activity the app starts, waited for: some start only after a request answers. */
fun nextStarted(): Intent {
    var next: Intent? = null
    waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { next = it } != null }
    return next!!
}

/** MainActivity started for a stored [token], with the permissions granted: else the tabs' requests are the first started activities. */
fun openMain(token: String): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    TokenStore.save(app, token)
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/** Fails the next second-page request: the scroll after that must ask for the page again and bring the list to [total] rows. */
fun RecyclerView.retriesFailedSecondPage(failureToast: String, total: Int) {
    // Matches the query of the next second-page request only, then clears.
    TestBackend.stub.failNext = "page=2"
    scrollBy(0, 100_000)
    waitUntil { ShadowToast.getTextOfLatestToast() == failureToast }
    // A small step back and down again makes the list ask for the next page once more.
    scrollBy(0, -10)
    scrollBy(0, 100_000)
    waitUntil { adapter!!.itemCount == total }
}

/** Runs [block] against a one-off server whose [answer] gives each request's status and JSON: for states the consistent stub cannot give. */
fun withServer(answer: (HttpExchange) -> Pair<Int, String>, block: () -> Unit) {
    // Port 0 takes any free port, so this server never clashes with the stub.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { ex ->
        val (code, reply) = answer(ex)
        val bytes = reply.toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
    server.start()
    val stubUrl = TestBackend.stub.apiUrl()
    // Only clients created inside [block] reach this server; the stub URL is restored in finally,
    // even if [block] fails.
    System.setProperty("prilafen.api.url", "http://127.0.0.1:${server.address.port}/api/")
    try {
        block()
    } finally {
        System.setProperty("prilafen.api.url", stubUrl)
        server.stop(0)
    }
}
