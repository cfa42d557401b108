/*
 * Robolectric tests for the Home tab inside MainActivity: greeting, premium cards, online users,
 * the post feed, likes, paging, refresh, debounced user search and a rejected session. Most tests
 * run against the shared stub, and a few inject failures with failNext and slowNext. One test uses
 * its own server to return states the stub never produces. The helpers read the feed from
 * HomeFragment's adapter items, so assertions can check data as well as views.
 */
package com.prilafen.chat

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.badge.BadgeDrawable
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    private val stub = TestBackend.stub
    private val app get() = RuntimeEnvironment.getApplication()

    /** MainActivity for a stored token; its first tab is Home, so findViewById finds Home's views. */
    private fun home(token: String) = openMain(token).get()
    private fun MainActivity.posts() = findViewById<RecyclerView>(R.id.rvPosts)
    private fun MainActivity.row(i: Int) = posts().findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * An empty list until the adapter is attached.
     */
    private fun MainActivity.feed() = (posts().adapter as? HomeFragment.HomePostAdapter)?.items ?: emptyList()
    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun homeFeed_greetsShowsOnlineAndPosts_likes_andOpensScreens() {
        val author = stub.seedUser("Penulis Beranda", "home_author", "home_author@x.id", "rahasia1")
        val post = runBlocking { PrilafenApiClient.create(token = author).createPost(PostPayload(content = "Kabar home_job")) }
        // A reader with a city and bio, so Main opens directly on Home.
        val main = home(stub.seedUser("Pembaca", "home_reader", "home_reader@x.id", "rahasia1", "Bandung", "Halo", null, null))
        waitUntil { main.feed().isNotEmpty() }
        assertEquals("Halo, Pembaca", main.findViewById<TextView>(R.id.tvGreeting).text.toString())
        // A user without premium sees the promo card and not the status card.
        assertTrue(main.shown(R.id.cardPremium) && !main.shown(R.id.cardPremiumStatus))

        val online = main.findViewById<LinearLayout>(R.id.layoutOnlineUsers).getChildAt(0)
        assertEquals("Penulis Beranda", online.findViewById<TextView>(R.id.tvOnlineName).text.toString())
        online.performClick()
        // Tapping an online user opens a screen with that user's id in the user_id extra.
        assertEquals(stub.userId("home_author"), nextStarted().getIntExtra("user_id", 0))

        assertEquals("Kabar home_job", main.row(0).findViewById<TextView>(R.id.tvPostContent).text.toString())
        main.row(0).findViewById<View>(R.id.btnLike).performClick()
        waitUntil { main.row(0).findViewById<TextView>(R.id.tvLikeCount).text.toString() == "1" }
        // The like is confirmed by a POST to the post's likes path, checked apart from the count
        // shown.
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

        // A view detached and attached again still takes the unread count.
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        val view = home.requireView()
        (view.parent as ViewGroup).let { it.removeView(view); it.addView(view) }
        app.sendBroadcast(Intent("com.prilafen.chat.COUNTS_UPDATED").setPackage(app.packageName).putExtra("unread_notifications", 3))
        waitUntil { (view.findViewById<FrameLayout>(R.id.appBar).foreground as? BadgeDrawable)?.number == 3 }

        // A recreated view loads the feed again.
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        // Detaching and attaching the fragment builds a new view, which has to load the feed and
        // greeting again.
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        waitUntil { main.feed().isNotEmpty() }
        assertEquals("Halo, Pembaca", main.findViewById<TextView>(R.id.tvGreeting).text.toString())
    }

    @Test
    fun like_neverCountsBelowZero_andFailedLikeRollsBack() {
        // A liked post with no likes cannot come from a consistent backend: this server gives it,
        // accepts the unlike and fails everything else (the like included).
        withServer({ ex ->
            when {
                // The post is marked as liked but has 0 likes.
                ex.requestURI.path == "/api/posts" -> 200 to """{"data":[{"id":5,"content":"Aneh","likes_count":0,"is_liked":true}],"last_page":1}"""
                ex.requestMethod == "DELETE" -> 200 to "{}"
                else -> 500 to """{"message":"gagal"}"""
            }
        }) {
            // This server does not check the token, so any string works.
            val main = home("token-apa-saja")
            waitUntil { main.feed().isNotEmpty() }
            val count = { main.row(0).findViewById<TextView>(R.id.tvLikeCount).text.toString() }
            // The text colour the test treats as the unliked state.
            val unliked = { main.row(0).findViewById<TextView>(R.id.tvLikeCount).currentTextColor == Color.parseColor("#8E98A8") }
            main.row(0).findViewById<View>(R.id.btnLike).performClick()
            // The first click unlikes, which this server accepts; the count stays at 0 and does
            // not go to -1.
            waitUntil { count() == "0" && unliked() }
            main.row(0).findViewById<View>(R.id.btnLike).performClick()
            // The second click likes, the server returns 500, and a failure toast is shown.
            waitUntil { ShadowToast.getTextOfLatestToast() == "Gagal menyukai postingan" }
            waitUntil { count() == "0" && unliked() }
            // The rollback restores the post's stored state, not only its views.
            assertTrue(!main.feed()[0].is_liked)
        }
    }

    @Test
    fun paging_appendsNextPage_marksEnd_andRefreshReplaces() {
        val author = stub.seedUser("Penulis Halaman", "home_pager", "home_pager@x.id", "rahasia1")
        // Fifteen posts with a page size of ten give two pages.
        runBlocking { PrilafenApiClient.create(token = author).let { api -> (1..15).forEach { api.createPost(PostPayload(content = "Halaman $it")) } } }
        val main = home(stub.seedUser("Pembaca Halaman", "home_pagereader", "home_pagereader@x.id", "rahasia1", "Bandung", "Halo", null, null))
        waitUntil { main.feed().isNotEmpty() }
        assertEquals(10, main.feed().size)
        assertTrue(!main.shown(R.id.tvEndReached))

        val scroll = main.findViewById<NestedScrollView>(R.id.nestedScrollView)
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Scrolls so that the bottom of the content lines up with the bottom of the viewport.
        fun toBottom() = scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        // Records the size, idles, scrolls to the bottom, and waits for the feed to grow.
        fun nextPage() = main.feed().size.let { n -> shadowOf(Looper.getMainLooper()).idle(); toBottom(); waitUntil { main.feed().size > n } }
        // A next page lost to the network is asked for again by the next scroll.
        stub.failNext = "posts?page=2"
        shadowOf(Looper.getMainLooper()).idle()
        toBottom()
        // The stub clears failNext once it has failed that request, and the test waits for loading
        // to stop.
        waitUntil { stub.failNext == null && !refresh.isRefreshing }
        // Scrolling back to the top makes the next scroll to the bottom a new change.
        scroll.scrollTo(0, 0)
        nextPage()
        // Newest first: position 0 holds post 15 and position 10 holds post 5.
        assertEquals("Halaman 15", main.feed()[0].content)
        assertEquals("Halaman 5", main.feed()[10].content)
        // Loads pages until the end marker shows.
        while (!main.shown(R.id.tvEndReached)) nextPage()

        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Berhasil diperbarui" }
        // A refresh replaces the feed with the first page only and clears the end marker.
        assertEquals(10, main.feed().size)
        assertEquals("Halaman 15", main.feed()[0].content)
        assertTrue(!main.shown(R.id.tvEndReached))
    }

    @Test
    fun search_isDebounced_opensUser_andBlankQueryRestoresFeed() {
        val target = stub.seedUser("Dicari", "home_sought", "home_sought@x.id", "rahasia1")
        runBlocking { PrilafenApiClient.create(token = target).createPost(PostPayload(content = "Ada di beranda")) }
        val me = stub.seedUser("Pencari", "home_seeker", "home_seeker@x.id", "rahasia1", "Bandung", "Halo", null, null)
        // A premium user sees the status card and not the promo.
        stub.makePremium("home_seeker")
        val main = home(me)
        waitUntil { main.feed().isNotEmpty() && main.shown(R.id.cardPremiumStatus) }
        assertTrue(!main.shown(R.id.cardPremium))

        val search = main.findViewById<EditText>(R.id.etSearch)
        search.setText("home_so")
        // The text changes after 300 ms, before the debounce fires, so the first query is never
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        search.setText("home_sought")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitUntil { main.shown(R.id.rvSearchResults) }
        assertTrue(stub.requests.none { it.path.endsWith("users/search?q=home_so") })
        // Search mode hides the feed and the status card and shows the clear icon.
        assertTrue(!main.shown(R.id.rvPosts) && !main.shown(R.id.cardPremiumStatus) && main.shown(R.id.ivClearSearch))
        val results = main.findViewById<RecyclerView>(R.id.rvSearchResults)
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(stub.userId("home_sought"), nextStarted().getIntExtra("user_id", 0))

        main.findViewById<View>(R.id.ivClearSearch).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitUntil { main.shown(R.id.cardPremiumStatus) }
        assertTrue(main.shown(R.id.rvPosts) && !main.shown(R.id.rvSearchResults) && !main.shown(R.id.ivClearSearch) && !main.shown(R.id.cardPremium))

        // An answer that comes after the query was cleared stays off the restored feed.
        val searches = stub.requests.count { it.path.contains("users/search") }
        // Delays the next search answer so it arrives after the query has been cleared.
        stub.slowNext = "users/search"
        search.setText("home_sought")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        search.setText("")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitUntil { stub.requests.count { it.path.contains("users/search") } > searches }
        // A real-time wait for the delayed answer, then an idle so any handling of it runs.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        // The late answer must not replace the restored feed or show the empty-search text.
        assertTrue(main.shown(R.id.rvPosts) && !main.shown(R.id.rvSearchResults) && !main.shown(R.id.tvSearchEmpty))
    }

    @Test
    fun rejectedSession_onHomeProfile_sendsToLogin() {
        stub
        // The stub does not know this token, so the profile load is rejected.
        val main = home("sesi-kedaluwarsa")
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        // A rejected session clears the stored token, opens Login and finishes Main.
        assertNull(TokenStore.read(app))
        assertTrue(main.isFinishing)
    }
}
