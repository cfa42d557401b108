/*
 * Drives the information screens (FAQ, contact form, legal documents, about page and the plain
 * titled pages) through Robolectric against the shared backend in TestBackend.stub. Tests that
 * need an account first seed a user there and store the returned token with TokenStore, so the
 * screens' requests are made as that user; the others open their screens without signing in. Loads
 * that finish off the main thread are awaited with waitUntil, while main-looper work started by a
 * click or text change is flushed with idle() before the next assertion.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilafen.chat.network.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InfoPagesTest {
    /**
     * A getter, so each access asks Robolectric for the application of the test now running
     * instead of keeping one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val stub get() = TestBackend.stub

    /**
     * The username also forms the display name and email, so each test passes its own; seedUser's
     * result is what TokenStore keeps as the session.
     */
    private fun signIn(username: String) = TokenStore.save(app, stub.seedUser("Info $username", username, "$username@x.id", "rahasia1"))

    @Test
    fun faqLoadsFiltersExpandsAndLeadsToContact() {
        signIn("info_faq")
        val a = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvFaq)
        // The unfiltered list holds four entries from the backend.
        waitUntil { rv.adapter!!.itemCount == 4 }
        a.findViewById<EditText>(R.id.etSearchFaq).setText("hapus")
        // The search filter is applied through main-looper work, so the looper is drained before
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, rv.adapter!!.itemCount)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Bagaimana cara menghapus akun?", row.findViewById<TextView>(R.id.tvQuestion).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.llContent).visibility)
        row.findViewById<View>(R.id.llHeader).performClick()
        // The holder is looked up again instead of reusing row, because expanding may rebind the
        // item.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.llContent).visibility)
        a.findViewById<View>(R.id.btnContactCS).performClick()
        // The shadow records the started intent instead of launching it, so its target class can
        // be checked.
        assertEquals(ContactUsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun contactUsRefusesEmptyFieldsSendsAndOpensSupport() {
        signIn("info_contact")
        val a = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        // Each support link is checked through the intent it starts: the phone as an ACTION_VIEW
        // intent, the email as a mailto URI.
        a.findViewById<View>(R.id.tvSupportPhone).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)
        a.findViewById<View>(R.id.tvSupportEmail).performClick()
        assertEquals("mailto", shadowOf(a).nextStartedActivity.data!!.scheme)
        a.findViewById<EditText>(R.id.etName).setText("Info Kontak")
        a.findViewById<EditText>(R.id.etEmail).setText("info_contact@x.id")
        // The message field is still empty here, so submitting must stop at the validation toast.
        a.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("Mohon lengkapi semua form", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.etMessage).setText("Pesan dari info_contact")
        a.findViewById<View>(R.id.btnSubmit).performClick()
        // The activity finishes after a successful send, which marks the backend request as done.
        waitUntil { a.isFinishing }
        assertEquals("Pesan terkirim. Terima kasih!", ShadowToast.getTextOfLatestToast())
        // The stub keeps each contact message as a map, so text and email are matched on one
        // stored entry.
        assertTrue(stub.contactMessages.any { it["message"] == "Pesan dari info_contact" && it["email"] == "info_contact@x.id" })
    }

    @Test
    fun legalPolicyOpensDocumentAndShowsFailureText() {
        val policy = Robolectric.buildActivity(LegalPolicyActivity::class.java).setup().get()
        policy.findViewById<View>(R.id.btnPrivacyPolicy).performClick()
        // The intent the policy button started is handed to a new LegalContentActivity, so the
        // document screen gets exactly the extras the button set.
        val doc = Robolectric.buildActivity(LegalContentActivity::class.java, shadowOf(policy).nextStartedActivity).setup().get()
        assertEquals("Kebijakan Privasi", doc.findViewById<TextView>(R.id.tvTitle).text.toString())
        val content = doc.findViewById<TextView>(R.id.tvContent)
        waitUntil { content.text.contains("Kami hanya menyimpan data") }
        // The HTML content is shown as formatted text, so no raw paragraph tag may remain.
        assertTrue(!content.text.contains("<p>"))

        // A slug the backend does not know makes the load fail, which must show the fixed error
        // text.
        val missing = Intent(app, LegalContentActivity::class.java).putExtra("slug", "tidak-ada")
        val failed = Robolectric.buildActivity(LegalContentActivity::class.java, missing).setup().get()
        waitUntil { failed.findViewById<TextView>(R.id.tvContent).text.toString() == "Gagal memuat konten." }
    }

    @Test
    fun aboutShowsServerTextAndKeepsStaticTextOnFailure() {
        val api = stub.apiUrl()
        val description = { a: AboutAppActivity -> a.findViewById<TextView>(R.id.tvDescription).text.toString() }
        // Changing this system property points the first activity at an unknown path on the stub,
        // so its about request fails while still being logged.
        System.setProperty("prilafen.api.url", api.replace("/api/", "/tidak-ada/api/"))
        val failed = try {
            Robolectric.buildActivity(AboutAppActivity::class.java).setup().get()
        } finally {
            System.setProperty("prilafen.api.url", api)
        }
        // Once the stub has logged the bad path, the second activity is built with the restored
        // URL.
        waitUntil { stub.requests.any { it.path() == "/tidak-ada/api/app/about" } }
        val about = Robolectric.buildActivity(AboutAppActivity::class.java).setup().get()
        waitUntil { description(about).startsWith("Prilafen membantu Anda") }
        // The activity whose request failed keeps its built-in description instead of server text.
        assertTrue(description(failed).startsWith("Prilafen adalah aplikasi"))
    }

    @Test
    fun nativePagesShowTitleAndGoBack() {
        val home = Robolectric.buildActivity(BerandaActivity::class.java).setup().get()
        assertEquals("Beranda", home.findViewById<TextView>(R.id.tvPageTitle).text.toString())
        // Back finishes the page rather than starting another screen.
        home.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(home.isFinishing)
        // The title extra becomes the page heading.
        val intent = Intent(app, SecondaryPageActivity::class.java).putExtra("title", "Halaman Kedua")
        val page = Robolectric.buildActivity(SecondaryPageActivity::class.java, intent).setup().get()
        assertEquals("Halaman Kedua", page.findViewById<TextView>(R.id.tvPageTitle).text.toString())
    }
}
