/*
 * Robolectric tests for the settings, premium, transaction history and delete-account screens, run
 * against the shared test backend stub. Each test seeds its own user under a distinct username and
 * stores that user's token, then drives an activity through its views. Loaded data arrives
 * asynchronously, so the tests wait on view state before they assert. Where the UI alone cannot
 * show a result, they check it through direct API calls or the stub's recorded requests.
 */
package com.prilafen.chat

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilafen.chat.network.AuthRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.ProfilePayload
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    /**
     * A getter, so every access reads the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val stub get() = TestBackend.stub

    /**
     * Seeds a user with the password rahasia1 and the display name "Akun <username>", stores the
     * returned token as the signed-in session, and returns that token.
     */
    private fun signIn(username: String) =
        stub.seedUser("Akun $username", username, "$username@x.id", "rahasia1").also { TokenStore.save(app, it) }

    @Test
    fun settingsLoadsAccountAndSavesNameAndPassword() {
        val token = signIn("acct_settings")
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val name = a.findViewById<EditText>(R.id.etName)
        // The form is filled only after the profile loads, so the test waits for the name before
        // reading the other fields.
        waitUntil { name.text.toString() == "Akun acct_settings" }
        assertEquals("acct_settings@x.id", a.findViewById<EditText>(R.id.etEmail).text.toString())
        name.setText("Nama Baru")
        a.findViewById<EditText>(R.id.etCurrentPassword).setText("rahasia1")
        a.findViewById<EditText>(R.id.etNewPassword).setText("baru4567")
        a.findViewById<EditText>(R.id.etConfirmPassword).setText("baru4567")
        a.findViewById<View>(R.id.btnSave).performClick()
        // A successful save finishes the activity, which is the signal that the request has
        // completed.
        waitUntil { a.isFinishing }
        assertEquals("Pengaturan berhasil disimpan", ShadowToast.getTextOfLatestToast())
        // Both calls throw on a failed response, so an unsaved name or an unchanged password fails
        // the test without a separate assertion.
        runBlocking {
            assertEquals("Nama Baru", PrilafenApiClient.create(token = token).profile().name)
            PrilafenApiClient.create().login(AuthRequest(email = "acct_settings@x.id", password = "baru4567"))
        }
    }

    @Test
    fun premiumCheckoutOpensPurchaseUrlWithProfile() {
        val token = signIn("acct_premium")
        // The phone number is set through the API beforehand, so the checkout URL has a phone
        // value to carry.
        runBlocking { PrilafenApiClient.create(token = token).updateProfile(ProfilePayload(phone = "081200001111", interests = null)) }
        // The stub's request log also holds earlier traffic, so plan requests are counted relative
        // to a snapshot taken before the screen opens.
        val plans = { stub.requests.count { it.path() == "/api/premium/plans" } }
        val before = plans()
        val a = Robolectric.buildActivity(PremiumInfoActivity::class.java).setup().get()
        waitUntil { plans() > before }
        a.findViewById<View>(R.id.btnCheckout).performClick()
        val url = shadowOf(a).nextStartedActivity.data!!
        assertEquals("Akun acct_premium", url.getQueryParameter("name"))
        assertEquals("acct_premium@x.id", url.getQueryParameter("email"))
        assertEquals("081200001111", url.getQueryParameter("phone"))
        // Checkout opens a URL that carries the profile's name, email and phone, and it does not
        // call any backend endpoint with checkout in its path.
        assertTrue(stub.requests.none { it.path().contains("checkout") })
    }

    @Test
    fun transactionHistoryPagesAndEmptyState() {
        signIn("acct_trx")
        // Twelve transactions give a first page of ten rows and a second page of two.
        repeat(12) { stub.addTransaction("acct_trx", "paid", 49000, "Premium 1 Bulan") }
        val a = Robolectric.buildActivity(TransactionHistoryActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvTransactions)
        waitUntil { rv.adapter!!.itemCount == 10 }
        shadowOf(Looper.getMainLooper()).idle()
        // The helper is handed the error toast text and the total of 12 rows expected after the
        // second page loads.
        rv.retriesFailedSecondPage("Gagal memuat riwayat transaksi", 12)
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvEmptyState).visibility)

        // A second user with no transactions must get the visible empty state instead.
        signIn("acct_trx_none")
        val empty = Robolectric.buildActivity(TransactionHistoryActivity::class.java).setup().get()
        waitUntil { empty.findViewById<View>(R.id.tvEmptyState).visibility == View.VISIBLE }
    }

    @Test
    fun transactionBadgesFollowStatus() {
        signIn("acct_badges")
        for (status in listOf("paid", "pending", "failed")) stub.addTransaction("acct_badges", status, 49000, "Premium 1 Bulan")
        val rv = Robolectric.buildActivity(TransactionHistoryActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.rvTransactions)
        // A child count of three means that every row has been laid out.
        waitUntil { rv.childCount == 3 }
        val badges = (0 until 3).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvBadgeStatus).text.toString() }
        // Rows are read from top to bottom, so this list fixes both the row order and the badge
        // text for each status.
        assertEquals(listOf("Dibatalkan", "Menunggu", "Selesai"), badges)
        // The amount is shown as "Rp " followed by the raw number, with no grouping: 49000 becomes
        // "Rp 49000".
        assertEquals("Rp 49000", rv.getChildAt(0).findViewById<TextView>(R.id.tvAmount).text.toString())
    }

    @Test
    fun deleteAccountNeedsReasonAndConfirmation() {
        signIn("acct_delete")
        val a = Robolectric.buildActivity(DeleteAccountActivity::class.java).setup().get()
        val delete = a.findViewById<View>(R.id.btnDelete)
        // The checks run in order: the reason is checked first, then the confirmation box, and
        // only then is the account deleted.
        delete.performClick()
        assertEquals("Pilih alasan menghapus akun", ShadowToast.getTextOfLatestToast())
        // Selecting position 2 passes the reason check, so the next click stops at the
        // confirmation check.
        a.findViewById<Spinner>(R.id.spinnerReason).setSelection(2)
        delete.performClick()
        assertEquals("Centang konfirmasi terlebih dahulu", ShadowToast.getTextOfLatestToast())
        a.findViewById<CheckBox>(R.id.cbConfirm).isChecked = true
        delete.performClick()
        waitUntil { a.isFinishing }
        assertNull(TokenStore.read(app))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Looking up the deleted username must fail, which shows the server-side account is gone,
        // not just the local session.
        assertTrue(runCatching { stub.userId("acct_delete") }.isFailure)
    }
}
