/*
 * Tests the notification list screen and NotificationPoller against TestBackend.stub, with
 * notifications produced by real actions there: a fresh user liking a post gives its author a like
 * notification, and a comment adds another. The poller schedules its runs on the paused main
 * looper, so runPoll advances the clock to the next scheduled poll, waits until the poller has
 * queued the following one and returns that delay. The delay follows the stub's pollAfterSeconds,
 * held between 5 and 30 seconds. NotificationPoller is a single object shared across tests, so
 * each poller test stops it before starting and again in finally.
 */
package com.prilafen.chat

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilafen.chat.network.CommentPayload
import com.prilafen.chat.network.NotificationPayload
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val stub = TestBackend.stub
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A client authenticated as the given token's user.
     */
    private fun api(token: String) = PrilafenApiClient.create(token = token)
    /**
     * Name, username and email all derive from name, and seedUser returns the new user's token.
     */
    private fun user(name: String) = stub.seedUser(name, name, "$name@x.id", "rahasia123")
    /** A post by [author] that a fresh user likes, which gives the author a post_like notification. */
    private fun likedPost(author: String): Int = runBlocking {
        // The fan's username is built from the new post id, so each call seeds a different fan.
        api(author).createPost(PostPayload(content = "Halo")).id!!.also { api(user("fan$it")).likePost(it) }
    }
    /**
     * Takes the first entry of the account's list, which the callers use as its newest
     * notification id.
     */
    private fun latestNotificationId(token: String) = runBlocking { api(token).notifications() }.data!!.first().id

    /** Runs the poll that is due next and returns the delay the poller then sets for the following one. */
    private fun runPoll(): Long {
        val looper = shadowOf(Looper.getMainLooper())
        // nextScheduledTaskTime is an uptime, so its difference from now is how far to advance the
        // looper to run exactly the due poll.
        looper.idleFor(Duration.ofMillis(looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()))
        // The poll's request finishes off the main thread; ZERO means nothing is queued yet, so
        // the wait ends once the poller has scheduled its next run.
        waitUntil { looper.nextScheduledTaskTime != Duration.ZERO }
        // With the stub asking for 15 s this returns 15000.
        return looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
    }

    @Test
    fun notifications_showUnreadDot_tapMarksReadAndOpensPost() {
        val owner = user("ntlist")
        val postId = likedPost(owner)
        TokenStore.save(app, owner)
        val a = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvNotifications)
        // A row exists only after the activity's load has finished and bound it.
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Suka baru", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.vUnreadDot).visibility)
        assertEquals(R.drawable.ic_favorite, shadowOf(row.findViewById<ImageView>(R.id.ivIcon).drawable).createdFromResId)

        row.performClick()
        // The tap opens the post the notification refers to.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, next.component?.className)
        assertEquals(postId, next.getIntExtra("post_id", -1))
        // The dot hides once the read mark succeeds, and the backend then reports read_at for the
        // account's only notification.
        waitUntil { row.findViewById<View>(R.id.vUnreadDot).visibility == View.INVISIBLE }
        assertNotNull(runBlocking { api(owner).notifications() }.data!!.single().read_at)
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for all five rows
    fun notificationTap_routesByType() {
        TokenStore.save(app, user("ntroute"))
        val a = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        // ntroute has no notifications, so the empty state marks the end of the activity's own
        // load; only then is the adapter replaced, so that load cannot overwrite it, and the list
        // shown again.
        waitUntil { a.findViewById<View>(R.id.llEmptyState).visibility == View.VISIBLE }
        // Every row shares one id and is already read, so only type and data decide where a tap
        // leads.
        fun n(type: String, data: Map<String, Any> = emptyMap()) = NotificationPayload(1, "Judul", "Isi", type, data, read_at = "2025-01-01")
        val rv = a.findViewById<RecyclerView>(R.id.rvNotifications)
        rv.visibility = View.VISIBLE
        rv.adapter = NotificationsActivity.NotificationAdapter(listOf(
            n("payment_success"),
            n("pending_payment", mapOf("invoice_url" to "https://pay.example/inv/1")),
            n("post_comment_thread"),
            n("chat_message", mapOf("chat_id" to 7.0, "user_id" to 9.0, "user_name" to "Budi")),
            n("new_message")))
        waitUntil { rv.findViewHolderForAdapterPosition(4) != null }
        fun tap(i: Int): Intent {
            rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            return shadowOf(a).nextStartedActivity
        }

        assertEquals(TransactionHistoryActivity::class.java.name, tap(0).component?.className)
        // pending_payment opens its invoice_url through a view intent instead of an app screen.
        tap(1).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://pay.example/inv/1", it.dataString) }
        // post_comment_thread and new_message open no screen of their own; they send MainActivity
        // to the post or chat tab.
        tap(2).let { assertEquals(MainActivity::class.java.name, it.component?.className); assertEquals("post", it.getStringExtra("NAVIGATE_TO")) }
        tap(3).let {
            assertEquals(ChatRoomActivity::class.java.name, it.component?.className)
            assertEquals(listOf(7, 9, "Budi"), listOf(it.getIntExtra("CHAT_ID", -1), it.getIntExtra("USER_ID", -1), it.getStringExtra("USER_NAME")))
        }
        tap(4).let { assertEquals(MainActivity::class.java.name, it.component?.className); assertEquals("chat", it.getStringExtra("NAVIGATE_TO")) }
    }

    @Test
    fun poller_showsOnlyNewerNotifications_withRoutingExtras() {
        val owner = user("ntpoll")
        // Posting system notifications needs this runtime permission, granted before the poller
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        TokenStore.save(app, owner)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java))
        NotificationPoller.stop()
        NotificationPoller.start(app)
        try {
            // The account has no notifications at the first poll, so the first one that arrives later is shown.
            assertEquals(15_000, runPoll())
            val postId = likedPost(owner)
            runPoll()
            // The second poll still sent since_id=0, because the first found nothing to move the
            // watermark.
            assertTrue(stub.requests.any { it.path.endsWith("notifications/poll?since_id=0") })
            assertEquals("Suka baru", shown.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))

            // The shown like's id is the watermark the next poll must send.
            val seen = latestNotificationId(owner)
            runBlocking { api(user("ntpollfan2")).postComment(postId, CommentPayload(body = "Keren")) }
            runPoll()
            assertTrue(stub.requests.any { it.path.endsWith("notifications/poll?since_id=$seen") })
            val n = shown.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) != "Suka baru" }
            assertEquals("Komentar baru", n.extras.getString(Notification.EXTRA_TITLE))
            // savedIntent is the intent wrapped in the notification's PendingIntent, which carries
            // the routing extras.
            val target = shadowOf(n.contentIntent).savedIntent
            assertEquals("post_detail", target.getStringExtra("NAVIGATE_TO"))
            assertEquals(postId, target.getIntExtra("post_id", -1))
        } finally {
            NotificationPoller.stop()
        }
    }

    @Test
    fun poller_skipsFirstPollItems_watermarkNeverMovesBack_andDelayIsClampedTo5To30s() {
        // Seeded first, so this account's notification ids are lower than later's.
        val earlier = user("ntback1").also { likedPost(it) }
        val later = user("ntback2").also { likedPost(it) }
        val laterId = latestNotificationId(later)
        TokenStore.save(app, later)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        NotificationPoller.stop()
        // A requested 1 s lies below the lower bound and comes back as 5000 ms.
        stub.pollAfterSeconds = 1
        try {
            NotificationPoller.start(app)
            assertEquals(5_000, runPoll())
            // What the account already had at the first poll is not shown.
            assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())

            // Another account whose newest notification is older than the watermark.
            TokenStore.save(app, earlier)
            // 60 s exceeds the upper bound and comes back as 30000 ms.
            stub.pollAfterSeconds = 60
            val before = stub.requests.size
            assertEquals(30_000, runPoll())
            runPoll()
            // Both polls after the switch still send later's id, so the smaller ids of earlier
            // never lower the watermark.
            assertEquals(2, stub.requests.drop(before).count { it.path.endsWith("notifications/poll?since_id=$laterId") })
        } finally {
            // Restored so later tests get a 15 s delay from the stub again.
            stub.pollAfterSeconds = 15
            NotificationPoller.stop()
        }
    }
}
