/*
 * Exercises MainActivity and the post-creation screens: tab switching in the bottom navigation,
 * routing of NAVIGATE_TO intents, the notification poller with its unread badge, and posting text
 * or a picked image. MainActivity keeps the tab fragments in its fragment manager and hides or
 * shows them, so the tests find a tab by type with tab() and check isHidden. Every request
 * reaching TestBackend.stub is logged, which lets postsWith count how many posts carried a given
 * text; because the stub is shared by all tests, image posts are counted as a rise over an earlier
 * count.
 */
package com.prilafen.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val stub = TestBackend.stub
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the first added fragment of type T; first throws if none is present.
     */
    private inline fun <reified T : Fragment> MainActivity.tab() = supportFragmentManager.fragments.first { it is T }
    /**
     * Counts POST requests to /api/posts whose body contains text, across everything logged on the
     * shared stub.
     */
    private fun postsWith(text: String) = stub.requests.count { it.method == "POST" && it.path == "/api/posts" && it.body.contains(text) }

    @Test
    fun mainScreen_switchesTabs_routesExtras_startsPoller_andShowsUnreadOnBell() {
        NotificationPoller.stop() // one object for the whole JVM: an earlier test may have left it marked running
        val token = stub.seedUser("Utama", "main_job", "main_job@x.id", "rahasia1", "Bandung", "Halo", null, null)
        val fan = stub.seedUser("Penggemar", "main_fan", "main_fan@x.id", "rahasia1")
        // A second account likes a post by the main user, which leaves that user exactly one
        // unread notification.
        runBlocking { PrilafenApiClient.create(token = fan).likePost(PrilafenApiClient.create(token = token).createPost(PostPayload(content = "Halo")).id!!) }
        // Poll requests so far, so a later poll shows up as a rise above this number.
        val polls = stub.requests.count { it.path.startsWith("/api/notifications/poll") }
        val controller = openMain(token)
        val main = controller.get()

        // onResume's ping stores the unread count and its broadcast puts it on the home bell.
        val appBar = main.tab<HomeFragment>().requireView().findViewById<FrameLayout>(R.id.appBar)
        waitUntil { (appBar.foreground as? BadgeDrawable)?.let { it.isVisible && it.number == 1 } == true }
        // The same count is kept in shared preferences under unread_notifications.
        assertEquals(1, app.getSharedPreferences("prilafen_prefs", 0).getInt("unread_notifications", 0))

        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // On open only the home tab is visible; the profile tab starts hidden.
        assertTrue(main.tab<ProfileFragment>().isHidden)
        nav.selectedItemId = R.id.nav_profile
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.tab<ProfileFragment>().isHidden)
        assertTrue(main.tab<HomeFragment>().isHidden)

        // Advancing the paused main looper by one second lets the poller's scheduled poll run,
        // after which a new poll request must reach the stub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil { stub.requests.count { it.path.startsWith("/api/notifications/poll") } > polls }
        // Stopped here so it does not keep scheduling polls during the routing checks below.
        NotificationPoller.stop()

        // Delivers a new intent to the running activity through onNewIntent and returns whatever
        // activity it then started; routes without an id put a dummy extra under the empty key.
        fun route(to: String, key: String = "", id: Int = 0): Intent? {
            controller.newIntent(Intent(app, MainActivity::class.java).putExtra("NAVIGATE_TO", to).putExtra(key, id))
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(app).nextStartedActivity
        }
        // chat_id of the incoming intent is forwarded as the CHAT_ID extra of ChatRoomActivity.
        route("chat_room", "chat_id", 7)!!.let {
            assertEquals(ChatRoomActivity::class.java.name, it.component!!.className)
            assertEquals(7, it.getIntExtra("CHAT_ID", 0))
        }
        // post_id keeps its name when forwarded to PostDetailActivity.
        route("post_detail", "post_id", 9)!!.let {
            assertEquals(PostDetailActivity::class.java.name, it.component!!.className)
            assertEquals(9, it.getIntExtra("post_id", 0))
        }
        assertEquals(NotificationsActivity::class.java.name, route("notifications")!!.component!!.className)
        // post and chat start nothing; they only switch the visible tab.
        route("post")
        assertFalse(main.tab<PostFragment>().isHidden)
        route("chat")
        assertFalse(main.tab<ChatListFragment>().isHidden)
        assertTrue(main.tab<PostFragment>().isHidden)
    }

    @Test
    fun postTab_refusesEmpty_publishes_andCloseResetsToHome() {
        TokenStore.save(app, stub.seedUser("Penulis Tab", "main_post", "main_post@x.id", "rahasia1", "Bandung", "Halo", null, null))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        nav.selectedItemId = R.id.nav_post
        val form = main.tab<PostFragment>().requireView()
        val text = form.findViewById<EditText>(R.id.etPostContent)

        // With neither text nor image, creating a post is refused with a toast.
        form.findViewById<View>(R.id.btnCreatePost).performClick()
        assertEquals("Isi postingan atau gambar tidak boleh kosong", ShadowToast.getTextOfLatestToast())
        text.setText("Postingan dari tab")
        form.findViewById<View>(R.id.btnCreatePost).performClick()
        // The form clears its text once the post is published, so an empty field marks the request
        // as done.
        waitUntil { text.text.isEmpty() }
        assertEquals(1, postsWith("Postingan dari tab"))

        text.setText("Batal saja")
        // Closing discards the draft and moves navigation back to home.
        form.findViewById<View>(R.id.btnClosePost).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", text.text.toString())
        assertEquals(R.id.nav_home, nav.selectedItemId)
        assertFalse(main.tab<HomeFragment>().isHidden)
    }

    @Test
    fun createPostActivity_sendsPickedImageWithoutText_andCloses() {
        TokenStore.save(app, stub.seedUser("Penulis Foto", "main_photo", "main_photo@x.id", "rahasia1"))
        val a = Robolectric.buildActivity(CreatePostActivity::class.java).setup().get()
        // An android.resource URI to a drawable bundled in the app gives the picker result a
        // readable image.
        val picked = Uri.parse("android.resource://${a.packageName}/drawable/ic_add_photo_alternate")
        a.findViewById<View>(R.id.photoUploadPlaceholder).performClick()
        // The placeholder click starts an activity for result; the test answers that request with
        // RESULT_OK and the URI as data.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Earlier image posts on the shared stub are counted first, so exactly one new one is
        // expected.
        val before = postsWith("data:image/jpeg;base64,")
        a.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { a.isFinishing }
        // No text was typed, so the image, sent as a base64 JPEG data URI in the body, is the
        // whole post.
        assertEquals(before + 1, postsWith("data:image/jpeg;base64,"))
        assertEquals("Postingan berhasil dibuat", ShadowToast.getTextOfLatestToast())
    }
}
