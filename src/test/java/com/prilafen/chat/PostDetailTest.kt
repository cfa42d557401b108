/*
 * Robolectric tests of the post detail screen against the shared stub backend. openPost seeds an
 * author who creates a post through PrilafenApiClient, then stores a second user's token, so the
 * screen is opened by a reader who is not the author. row returns a laid-out comment row, or null.
 * The tests cover the header, like toggling, sending comments with and without an attached image,
 * dropping an image removed mid-encoding, and removing the pending row when the server refuses a
 * send.
 */
package com.prilafen.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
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
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PostDetailTest {
    private val stub = TestBackend.stub

    /** A post by a fresh author, opened in PostDetail by a fresh reader; returns the activity. */
    private fun openPost(prefix: String): PostDetailActivity {
        // The prefix keeps usernames and emails distinct across tests, since all tests share one
        // stub and it looks users up by username and email.
        val author = stub.seedUser("Penulis $prefix", "${prefix}a", "${prefix}a@x.id", "rahasia123")
        val post = runBlocking { PrilafenApiClient.create(token = author).createPost(PostPayload(content = "Isi $prefix")) }
        // The reader's token, not the author's, is stored, so comments sent later are credited to
        // Pembaca.
        TokenStore.save(RuntimeEnvironment.getApplication(), stub.seedUser("Pembaca", "${prefix}b", "${prefix}b@x.id", "rahasia123"))
        val intent = Intent(RuntimeEnvironment.getApplication(), PostDetailActivity::class.java).putExtra("post_id", post.id!!)
        return Robolectric.buildActivity(PostDetailActivity::class.java, intent).setup().get()
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so callers
     * wait on this rather than asserting at once.
     */
    private fun PostDetailActivity.row(i: Int): View? =
        findViewById<RecyclerView>(R.id.rvComments).findViewHolderForAdapterPosition(i)?.itemView

    @Test
    fun postDetail_showsHeader_togglesLike_andSendsComment() {
        val a = openPost("pdjob")
        val likes = a.findViewById<TextView>(R.id.tvLikeCount)
        // The test waits for the header to become visible before reading the author and content.
        waitUntil { a.findViewById<View>(R.id.layoutPostHeader).visibility == View.VISIBLE }
        assertEquals("Penulis pdjob", a.findViewById<TextView>(R.id.tvAuthorName).text.toString())
        assertEquals("Isi pdjob", a.findViewById<TextView>(R.id.tvPostContent).text.toString())
        // A new post has no comments, so the empty-comments text shows.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvEmptyComments).visibility)

        a.findViewById<View>(R.id.btnLike).performClick()
        // Each click toggles the like: with a single reader, the stub answers POST likes with a
        // count of 1 and DELETE likes with 0.
        waitUntil { likes.text.toString() == "1" }
        a.findViewById<View>(R.id.btnLike).performClick()
        waitUntil { likes.text.toString() == "0" }

        // An image removed while it is still being encoded is not sent with the next comment.
        a.findViewById<View>(R.id.btnAttachImage).performClick()
        // A real 4x4 RGB PNG is written so that the picked image can actually be read and encoded.
        val file = File.createTempFile("pick", ".png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        // The picker that the attach button started is answered with a file URI, as a gallery pick
        // would be.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        a.findViewById<View>(R.id.btnRemoveAttachment).performClick()
        // Real time passes so that background encoding can finish after the removal, then the
        // looper is drained so that any late result would have reached the UI.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()

        a.findViewById<EditText>(R.id.etComment).setText("Bagus sekali")
        a.findViewById<View>(R.id.btnSendComment).performClick()
        // The sending status hides once the server has confirmed the comment.
        waitUntil { a.row(0)?.findViewById<TextView>(R.id.tvSendingStatus)?.visibility == View.GONE }
        assertEquals("Bagus sekali", a.row(0)!!.findViewById<TextView>(R.id.tvCommentBody).text.toString())
        assertEquals("Pembaca", a.row(0)!!.findViewById<TextView>(R.id.tvCommentAuthor).text.toString())
        // No POST carried both this text and a data URI, which shows the removed image was not
        // sent.
        assertTrue(stub.requests.none { it.method == "POST" && it.body.contains("Bagus sekali") && it.body.contains("data:image") })
    }

    @Test
    fun comment_withPickedImageOnly_isSent_andFailedSendDropsPendingRow() {
        val a = openPost("pdimg")
        val file = File.createTempFile("pick", ".png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        a.findViewById<View>(R.id.btnAttachImage).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The preview shows as soon as the pick returns.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutAttachmentPreview).visibility)

        // With no text the send button acts only once the picked image is encoded.
        val send = a.findViewById<View>(R.id.btnSendComment)
        // Request.path holds the full URI including any query; this path has no query, so an exact
        // match works.
        val path = "/api/posts/${a.intent.getIntExtra("post_id", 0)}/comments"
        // The test keeps clicking until one click sends. The data:image/jpeg prefix in the body
        // shows that the picked PNG was sent as JPEG.
        waitUntil { send.performClick(); stub.requests.any { it.method == "POST" && it.path == path && it.body.contains("data:image/jpeg;base64,") } }
        waitUntil { a.row(0)?.findViewById<View>(R.id.ivCommentImage)?.visibility == View.VISIBLE && a.row(0)?.findViewById<View>(R.id.tvSendingStatus)?.visibility == View.GONE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutAttachmentPreview).visibility)

        // A rejected send (the session is no longer valid) removes the pending row again.
        TokenStore.save(a, "expired")
        a.findViewById<EditText>(R.id.etComment).setText("Tidak terkirim")
        send.performClick()
        val rv = a.findViewById<RecyclerView>(R.id.rvComments)
        // Right after the click, and before any reply, the list holds the confirmed comment plus
        // the pending one.
        assertEquals(2, rv.adapter!!.itemCount)
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Gagal mengirim komentar") == true }
        // After the refusal only the confirmed comment is left, and the send button is enabled
        // again.
        assertEquals(1, rv.adapter!!.itemCount)
        assertTrue(send.isEnabled)
    }
}
