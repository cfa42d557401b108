package com.prilafen.chat

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    private val stub = TestBackend.stub
    private val app get() = RuntimeEnvironment.getApplication()

    /** MainActivity for a stored token; its first tab is Home, so findViewById finds Home's views. */
    private fun home(token: String) = openMain(token).get()
    private fun MainActivity.posts() = findViewById<RecyclerView>(R.id.rvPosts)
    private fun MainActivity.row(i: Int) = posts().findViewHolderForAdapterPosition(i)!!.itemView
    private fun MainActivity.feed() = (posts().adapter as? HomeFragment.HomePostAdapter)?.items ?: emptyList()
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun nextStarted(): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun homeFeed_greetsShowsOnlineAndPosts_likes_andOpensScreens() {
        val author = stub.seedUser("Penulis Beranda", "home_author", "home_author@x.id", "rahasia1")
        val post = runBlocking { PrilafenApiClient.create(token = author).createPost(PostPayload(content = "Kabar home_job")) }
        val main = home(stub.seedUser("Pembaca", "home_reader", "home_reader@x.id", "rahasia1", "Bandung", "Halo", null, null))
        waitUntil { main.feed().isNotEmpty() }
        assertEquals("Halo, Pembaca", main.findViewById<TextView>(R.id.tvGreeting).text.toString())
        assertTrue(main.shown(R.id.cardPremium) && !main.shown(R.id.cardPremiumStatus))

        val online = main.findViewById<LinearLayout>(R.id.layoutOnlineUsers).getChildAt(0)
        assertEquals("Penulis Beranda", online.findViewById<TextView>(R.id.tvOnlineName).text.toString())
        online.performClick()
        assertEquals(stub.userId("home_author"), nextStarted().getIntExtra("user_id", 0))

        assertEquals("Kabar home_job", main.row(0).findViewById<TextView>(R.id.tvPostContent).text.toString())
        main.row(0).findViewById<View>(R.id.btnLike).performClick()
        waitUntil { main.row(0).findViewById<TextView>(R.id.tvLikeCount).text.toString() == "1" }
        waitUntil { stub.requests.any { it.method == "POST" && it.path == "/api/posts/${post.id}/likes" } }
        main.row(0).findViewById<View>(R.id.btnComment).performClick()
        nextStarted().let {
            assertEquals(PostDetailActivity::class.java.name, it.component!!.className)
            assertEquals(post.id, it.getIntExtra("post_id", 0))
        }
        main.row(0).findViewById<View>(R.id.tvAuthorName).performClick()
        assertEquals(UserProfileActivity::class.java.name, nextStarted().component!!.className)
        main.findViewById<View>(R.id.btnNotifications).performClick()
        assertEquals(NotificationsActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun like_neverCountsBelowZero_andFailedLikeRollsBack() {
        stub // the stub's url is set before it is swapped out here
        // A liked post with no likes cannot come from a consistent backend: this server gives it,
        // accepts the unlike and fails everything else (the like included).
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val (code, reply) = when {
                ex.requestURI.path == "/api/posts" -> 200 to """{"data":[{"id":5,"content":"Aneh","likes_count":0,"is_liked":true}],"last_page":1}"""
                ex.requestMethod == "DELETE" -> 200 to "{}"
                else -> 500 to """{"message":"gagal"}"""
            }
            ex.responseHeaders.set("Content-Type", "application/json")
            ex.sendResponseHeaders(code, reply.length.toLong())
            ex.responseBody.use { it.write(reply.toByteArray()) }
        }
        server.start()
        val stubUrl = System.getProperty("prilafen.api.url")
        System.setProperty("prilafen.api.url", "http://127.0.0.1:${server.address.port}/api/")
        try {
            val main = home("token-apa-saja")
            waitUntil { main.feed().isNotEmpty() }
            val count = { main.row(0).findViewById<TextView>(R.id.tvLikeCount).text.toString() }
            val unliked = { main.row(0).findViewById<TextView>(R.id.tvLikeCount).currentTextColor == Color.parseColor("#8E98A8") }
            main.row(0).findViewById<View>(R.id.btnLike).performClick()
            waitUntil { count() == "0" && unliked() }
            main.row(0).findViewById<View>(R.id.btnLike).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "Gagal menyukai postingan" }
            waitUntil { count() == "0" && unliked() }
            assertTrue(!main.feed()[0].is_liked)
        } finally {
            System.setProperty("prilafen.api.url", stubUrl)
            server.stop(0)
        }
    }

    @Test
    fun paging_appendsNextPage_marksEnd_andRefreshReplaces() {
        val author = stub.seedUser("Penulis Halaman", "home_pager", "home_pager@x.id", "rahasia1")
        runBlocking { PrilafenApiClient.create(token = author).let { api -> (1..15).forEach { api.createPost(PostPayload(content = "Halaman $it")) } } }
        val main = home(stub.seedUser("Pembaca Halaman", "home_pagereader", "home_pagereader@x.id", "rahasia1", "Bandung", "Halo", null, null))
        waitUntil { main.feed().isNotEmpty() }
        assertEquals(10, main.feed().size)
        assertTrue(!main.shown(R.id.tvEndReached))

        val scroll = main.findViewById<NestedScrollView>(R.id.nestedScrollView)
        fun nextPage() = main.feed().size.let { n -> shadowOf(Looper.getMainLooper()).idle(); scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight); waitUntil { main.feed().size > n } }
        nextPage()
        assertEquals("Halaman 15", main.feed()[0].content)
        assertEquals("Halaman 5", main.feed()[10].content)
        while (!main.shown(R.id.tvEndReached)) nextPage()

        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Berhasil diperbarui" }
        assertEquals(10, main.feed().size)
        assertEquals("Halaman 15", main.feed()[0].content)
        assertTrue(!main.shown(R.id.tvEndReached))
    }

    @Test
    fun search_isDebounced_opensUser_andBlankQueryRestoresFeed() {
        val target = stub.seedUser("Dicari", "home_sought", "home_sought@x.id", "rahasia1")
        runBlocking { PrilafenApiClient.create(token = target).createPost(PostPayload(content = "Ada di beranda")) }
        val me = stub.seedUser("Pencari", "home_seeker", "home_seeker@x.id", "rahasia1", "Bandung", "Halo", null, null)
        stub.makePremium("home_seeker")
        val main = home(me)
        waitUntil { main.feed().isNotEmpty() && main.shown(R.id.cardPremiumStatus) }
        assertTrue(!main.shown(R.id.cardPremium))

        val search = main.findViewById<EditText>(R.id.etSearch)
        search.setText("home_so")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        search.setText("home_sought")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitUntil { main.shown(R.id.rvSearchResults) }
        assertTrue(stub.requests.none { it.path.endsWith("users/search?q=home_so") })
        assertTrue(!main.shown(R.id.rvPosts) && !main.shown(R.id.cardPremiumStatus) && main.shown(R.id.ivClearSearch))
        val results = main.findViewById<RecyclerView>(R.id.rvSearchResults)
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(stub.userId("home_sought"), nextStarted().getIntExtra("user_id", 0))

        main.findViewById<View>(R.id.ivClearSearch).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitUntil { main.shown(R.id.cardPremiumStatus) }
        assertTrue(main.shown(R.id.rvPosts) && !main.shown(R.id.rvSearchResults) && !main.shown(R.id.ivClearSearch) && !main.shown(R.id.cardPremium))
    }

    @Test
    fun rejectedSession_onHomeProfile_sendsToLogin() {
        stub
        val main = home("sesi-kedaluwarsa")
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertNull(TokenStore.read(app))
        assertTrue(main.isFinishing)
    }
}
