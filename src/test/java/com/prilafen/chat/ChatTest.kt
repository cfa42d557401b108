/*
 * Robolectric tests for the chat list fragment and the chat room, driven against the shared stub
 * or, where noted, a one-off server. chatWithGreeting creates the usual setup: a signed-in user
 * and a friend whose chat already holds one "Halo" message. The tests cover unread counts, paging
 * with a retried page, the notification badge after a view is re-attached, opening and starting
 * chats, attachments, shared location, a camera photo that survives activity recreation, and how
 * timestamps with microseconds are shown.
 */
package com.prilafen.chat

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.badge.BadgeDrawable
import com.prilafen.chat.network.MessagePayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.StartChatRequest
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val stub = TestBackend.stub
    /**
     * Read once per test instance, unlike the getter used in the other test classes.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Signs in a fresh user and gives a fresh friend who wrote "Halo" in a chat with them; returns the chat id. */
    private fun chatWithGreeting(prefix: String): Int {
        // Stores the user's token as the session; the friend gets an API client of their own.
        TokenStore.save(app, stub.seedUser("Saya", "${prefix}me", "${prefix}me@x.id", "rahasia123"))
        val friend = PrilafenApiClient.create(token = stub.seedUser("Teman $prefix", "${prefix}fr", "${prefix}fr@x.id", "rahasia123"))
        return runBlocking {
            // The friend starts the chat with the user's id and sends "Halo", so the user sees one
            // unread message; the chat id is returned.
            friend.startChat(StartChatRequest(stub.userId("${prefix}me"))).id.also { friend.sendMessage(it, MessagePayload(body = "Halo")) }
        }
    }

    /**
     * Returns null until the row at position i has been laid out.
     */
    private fun RecyclerView.row(i: Int): View? = findViewHolderForAdapterPosition(i)?.itemView

    /**
     * Null-safe, so it can be chained straight onto a row that is not yet laid out.
     */
    private fun View?.text(id: Int) = this?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun chatList_showsChatWithUnreadCount_andOpensTheRoom() {
        val chatId = chatWithGreeting("cl")
        // A plain host activity lets the fragment be tested on its own.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ChatListFragment()).commitNow()
        val rv = host.findViewById<RecyclerView>(R.id.rvChats)
        waitUntil { rv.row(0) != null }
        val row = rv.row(0)!!
        assertEquals("Teman cl", row.text(R.id.tvName))
        assertEquals("Halo", row.text(R.id.tvLastMessage))
        // The single greeting gives an unread count of 1.
        assertEquals("1", row.text(R.id.tvUnreadCount))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvUnreadCount).visibility)
        assertEquals(R.drawable.bg_online_dot, shadowOf(row.findViewById<View>(R.id.vOnlineStatus).background).createdFromResId)

        row.performClick()
        val room = shadowOf(host).nextStartedActivity
        assertEquals(ChatRoomActivity::class.java.name, room.component?.className)
        assertEquals(chatId, room.getIntExtra("CHAT_ID", -1))
        // The room receives both the chat id and the other user's id as extras.
        assertEquals(stub.userId("clfr"), room.getIntExtra("USER_ID", -1))
    }

    @Test
    fun chatList_asksForAFailedPageAgain_andReattachedViewKeepsTheBadge() {
        TokenStore.save(app, stub.seedUser("Saya", "clpme", "clpme@x.id", "rahasia123"))
        // Eleven friends each start a chat, so the first page holds 10 and one chat is left for
        // the second page.
        for (i in 1..11) runBlocking {
            PrilafenApiClient.create(token = stub.seedUser("Teman $i", "clp$i", "clp$i@x.id", "rahasia123")).startChat(StartChatRequest(stub.userId("clpme")))
        }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ChatListFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val rv = host.findViewById<RecyclerView>(R.id.rvChats)
        waitUntil { rv.adapter?.itemCount == 10 }
        shadowOf(Looper.getMainLooper()).idle()
        rv.retriesFailedSecondPage("Gagal memuat obrolan", 11)

        // A view detached and attached again still takes the unread count.
        val view = fragment.requireView()
        (view.parent as ViewGroup).let { it.removeView(view); it.addView(view) }
        // The broadcast is limited to the app's own package, and the new unread count is 4.
        app.sendBroadcast(Intent("com.prilafen.chat.COUNTS_UPDATED").setPackage(app.packageName).putExtra("unread_notifications", 4))
        waitUntil { (view.findViewById<FrameLayout>(R.id.appBar).foreground as? BadgeDrawable)?.number == 4 }
    }

    @Test
    fun chatRoom_byUserId_startsChat_andSendsText() {
        TokenStore.save(app, stub.seedUser("Saya", "crme", "crme@x.id", "rahasia123"))
        stub.seedUser("Teman cr", "crfr", "crfr@x.id", "rahasia123")
        // Marks where this test's requests begin in the shared log.
        val from = stub.requests.size
        val intent = Intent(app, ChatRoomActivity::class.java).putExtra("USER_ID", stub.userId("crfr")).putExtra("USER_NAME", "Teman cr")
        val a = Robolectric.buildActivity(ChatRoomActivity::class.java, intent).setup().get()
        // Sending waits for the chat the room starts and the messages it then loads.
        waitUntil { stub.requests.drop(from).any { it.method == "GET" && it.path.endsWith("/messages") } }
        a.findViewById<EditText>(R.id.etMessage).setText("Apa kabar")
        a.findViewById<View>(R.id.btnSend).performClick()
        val rv = a.findViewById<RecyclerView>(R.id.rvMessages)
        // Your own messages are shown in tvMeMessage.
        waitUntil { rv.row(0).text(R.id.tvMeMessage) == "Apa kabar" }
        assertEquals("", a.findViewById<EditText>(R.id.etMessage).text.toString())
        // The chat was created by POST /api/chats with the friend's user_id in the body.
        assertTrue(stub.requests.drop(from).any { it.method == "POST" && it.path == "/api/chats" && it.body.contains("\"user_id\":${stub.userId("crfr")}") })
    }

    @Test
    fun chatRoom_byChatId_loadsMessages_previewsImage_andSharesLocation() {
        val chatId = chatWithGreeting("cm")
        val a = Robolectric.buildActivity(ChatRoomActivity::class.java, Intent(app, ChatRoomActivity::class.java).putExtra("CHAT_ID", chatId)).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvMessages)
        // The friend's greeting is shown in tvOtherMessage.
        waitUntil { rv.row(0).text(R.id.tvOtherMessage) == "Halo" }
        assertEquals("Teman cm", a.findViewById<TextView>(R.id.tvName).text.toString())

        val menu = a.findViewById<View>(R.id.layoutAttachmentMenu)
        val preview = a.findViewById<View>(R.id.flImagePreviewContainer)
        a.findViewById<View>(R.id.btnAddAttachment).performClick()
        assertEquals(View.VISIBLE, menu.visibility)
        a.findViewById<View>(R.id.btnMenuGallery).performClick()
        assertEquals(View.GONE, menu.visibility)
        // A real 4 by 4 PNG, so the picked image can actually be decoded.
        val file = File.createTempFile("pick", ".png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Returns the picked file to the request that the gallery button started.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(View.VISIBLE, preview.visibility)
        a.findViewById<View>(R.id.btnClosePreview).performClick()
        assertEquals(View.GONE, preview.visibility)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Grants permission, enables GPS and feeds in a fixed fix so the room can read a location.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8 })
        a.findViewById<View>(R.id.btnAddAttachment).performClick()
        a.findViewById<View>(R.id.btnMenuLocation).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Row 0 is the greeting, so the shared location becomes row 1.
        waitUntil { rv.row(1)?.findViewById<View>(R.id.flMeLocation)?.visibility == View.VISIBLE }
        assertEquals("Lihat Lokasi", rv.row(1).text(R.id.tvMeMessage))
        // The message body holds a maps.google.com link with "-6.2,106.8".
        assertTrue(stub.requests.any { it.path == "/api/chats/$chatId/messages" && it.body.contains("maps.google.com") && it.body.contains("-6.2,106.8") })
    }

    @Test
    fun chatRoom_photoSurvivesRecreation_andMicrosecondTimesKeepTheirMinute() {
        val chatId = chatWithGreeting("cp")
        val room = Robolectric.buildActivity(ChatRoomActivity::class.java, Intent(app, ChatRoomActivity::class.java).putExtra("CHAT_ID", chatId)).setup()
        room.get().findViewById<View>(R.id.btnMenuCamera).performClick()
        val capture = shadowOf(room.get()).nextStartedActivityForResult.intent
        // The camera app writes its photo to the file behind the uri it was handed.
        val target = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes the photo into cache/camera_images under the uri's last path segment.
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", File(File(app.cacheDir, "camera_images"), target.lastPathSegment!!))
        // The result is delivered to the recreated instance, so the photo target has to outlive
        // the first one.
        room.recreate()
        shadowOf(room.get()).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, room.get().findViewById<View>(R.id.flImagePreviewContainer).visibility)

        // Six fractional digits; read as 999999 milliseconds they would add 16 minutes 39 seconds
        // and change the shown minute.
        val sent = "2026-01-01T10:00:00.999999Z"
        withServer({ 200 to """{"items":[{"id":1,"body":"Pukul","is_me":true,"created_at":"$sent"}]}""" }) {
            val a = Robolectric.buildActivity(ChatRoomActivity::class.java, Intent(app, ChatRoomActivity::class.java).putExtra("CHAT_ID", 1)).setup().get()
            val rv = a.findViewById<RecyclerView>(R.id.rvMessages)
            waitUntil { rv.row(0).text(R.id.tvMeMessage) == "Pukul" }
            // The expected time is this instant formatted as HH:mm in the default time zone.
            assertEquals(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date.from(Instant.parse(sent))), rv.row(0).text(R.id.tvMeTime))
        }
    }
}
