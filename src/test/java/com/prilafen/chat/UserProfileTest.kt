/*
 * Robolectric tests of UserProfileActivity, opened with a user_id extra. The first test seeds a
 * visitor and a second user 1500 m further north. It then checks the profile text, the distance,
 * the interest chips, the recent posts, following, and opening a chat. The second test checks that
 * a refused follow is rolled back, and that opening one's own profile hides the action buttons.
 */
package com.prilafen.chat

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.ProfilePayload
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserProfileTest {
    private val stub = TestBackend.stub
    private val app = RuntimeEnvironment.getApplication()

    private fun open(userId: Int) = Robolectric.buildActivity(UserProfileActivity::class.java,
        Intent(app, UserProfileActivity::class.java).putExtra("user_id", userId)).setup().get()

    private fun UserProfileActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun userProfile_showsDetailsChipsAndPosts_follows_andOpensChat() {
        val lat = 0.9123
        val lng = 124.5432
        val me = stub.seedUser("Pengunjung", "upme", "upme@x.id", "rahasia123", null, null, lat, lng)
        TokenStore.save(app, me)
        // Math.toDegrees(1500 / 6371000.0) is about 0.01349 degrees, the latitude offset for 1500
        // m on a 6,371,000 m radius. The stub's haversine therefore gives 1500 m, which is shown
        // as 1.5 km.
        val other = PrilafenApiClient.create(token = stub.seedUser("Rina", "uprina", "uprina@x.id", "rahasia123",
            "Bandung", "Suka kopi", lat + Math.toDegrees(1500 / 6371000.0), lng))
        runBlocking {
            // Rina's own client sets her interests through the profile update, then creates one
            // post.
            other.updateProfile(ProfilePayload(interests = listOf("Musik", "Film")))
            other.createPost(PostPayload(content = "Halo dari Rina"))
        }
        val a = open(stub.userId("uprina"))
        waitUntil { a.text(R.id.tvName) == "Rina" }
        assertEquals("@uprina", a.text(R.id.tvUsername))
        assertEquals("Suka kopi", a.text(R.id.tvBio))
        assertEquals("Berjarak 1.5 km dari kamu", a.text(R.id.tvDistance))
        val chips = a.findViewById<ViewGroup>(R.id.flexInterests).children.map { ((it as ViewGroup).getChildAt(1) as TextView).text.toString() }
        // The city comes first as a chip, followed by the interests in their saved order.
        assertEquals(listOf("Bandung", "Musik", "Film"), chips.toList())
        val rv = a.findViewById<RecyclerView>(R.id.rvRecentPosts)
        waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Halo dari Rina", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvPostContent).text.toString())

        a.findViewById<View>(R.id.btnFollow).performClick()
        // The label changes at once, before the server answers.
        assertEquals("Mengikuti", a.text(R.id.tvFollow))
        // The test then polls the server until it reports the follow as stored.
        waitUntil { runBlocking { PrilafenApiClient.create(token = me).userProfile(stub.userId("uprina")).is_following } }

        a.findViewById<View>(R.id.btnChat).performClick()
        // peekNextStartedActivity waits without consuming the intent, so the next line can take
        // it.
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatRoomActivity::class.java.name, chat.component?.className)
        assertEquals(stub.userId("uprina"), chat.getIntExtra("USER_ID", -1))
        val chats = runBlocking { PrilafenApiClient.create(token = me).chats() }.data!!
        // The CHAT_ID passed must be the single chat the server now holds for the visitor.
        assertEquals(chats.single().id, chat.getIntExtra("CHAT_ID", -1))
    }

    @Test
    fun followRevertsWhenRefused_andOwnProfileHidesActions() {
        val me = stub.seedUser("Pengunjung", "uprme", "uprme@x.id", "rahasia123")
        TokenStore.save(app, me)
        val gone = stub.seedUser("Dodi", "uprdodi", "uprdodi@x.id", "rahasia123")
        val a = open(stub.userId("uprdodi"))
        waitUntil { a.text(R.id.tvName) == "Dodi" }
        // The account is deleted after the page has loaded, so the follow is refused.
        runBlocking { PrilafenApiClient.create(token = gone).deleteAccount() }
        a.findViewById<View>(R.id.btnFollow).performClick()
        // The label switches at once, then returns to Ikuti when the refusal arrives.
        assertEquals("Mengikuti", a.text(R.id.tvFollow))
        waitUntil { a.text(R.id.tvFollow) == "Ikuti" }
        assertEquals("Gagal mengubah status", ShadowToast.getTextOfLatestToast())
        // After the refusal, the action buttons stay visible on another user's profile.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutActionButtons).visibility)

        val own = open(stub.userId("uprme"))
        // On one's own profile, the action buttons are hidden once it has loaded.
        waitUntil { own.findViewById<View>(R.id.layoutActionButtons).visibility == View.GONE }
    }
}
