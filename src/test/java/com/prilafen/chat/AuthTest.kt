/*
 * Robolectric tests for login, registration, OTP verification and password reset. Users are
 * created either by seeding the shared stub or by registering through the API without verifying.
 * Each test drives a freshly built activity through its views and asserts on the next started
 * activity, the latest toast and the stored token. The tests check routing after sign-in by
 * profile state: a seeded user with a city and bio goes to Main, one without a city goes to
 * CompleteProfile, and an unverified one goes to Verification. Validation tests also confirm that
 * refused input never reaches the network.
 */
package com.prilafen.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.prilafen.chat.network.AuthRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
class AuthTest {
    /**
     * Unlike app, the stub is read once when the test instance is built.
     */
    private val stub = TestBackend.stub
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The six OTP boxes, in entry order; the helpers index into this list.
     */
    private val otpIds = listOf(R.id.etOtp1, R.id.etOtp2, R.id.etOtp3, R.id.etOtp4, R.id.etOtp5, R.id.etOtp6)

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Each call builds a new LoginActivity, fills in the id and password, clicks login, and
     * returns the activity.
     */
    private fun login(id: String, password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        type(R.id.etEmail, id); type(R.id.etPassword, password); click(R.id.btnLogin)
    }

    private fun verification(email: String) =
        Robolectric.buildActivity(VerificationActivity::class.java, Intent(app, VerificationActivity::class.java).putExtra("email", email)).setup().get()

    private fun registerByApi(tag: String) = "$tag@x.id".also {
        runBlocking { PrilafenApiClient.create().register(AuthRequest(email = it, name = tag, username = tag, password = "rahasia1", password_confirmation = "rahasia1")) }
    }

    @Test
    fun loginWithEmailStoresTokenAndOpensMain() {
        // The fifth and sixth arguments set a city and bio, which is the complete profile that
        // routes login to Main.
        stub.seedUser("Auth Login", "auth_login", "auth_login@x.id", "rahasia1", "Bandung", "Halo", null, null)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.click(R.id.btnLogin)
        // Empty fields are refused with a toast before any activity starts.
        assertEquals("Email dan password harus diisi", ShadowToast.getTextOfLatestToast())
        activity.click(R.id.tvRegister)
        assertEquals(RegisterActivity::class.java.name, nextStarted().component!!.className)
        activity.click(R.id.tvForgotPassword)
        assertEquals(ForgotPasswordActivity::class.java.name, nextStarted().component!!.className)

        login("auth_login@x.id", "rahasia1")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertNotNull(TokenStore.read(app))
    }

    @Test
    fun loginRoutesByProfileAndError() {
        stub.seedUser("Auth NoCity", "auth_nocity", "auth_nocity@x.id", "rahasia1", null, "Halo", null, null)
        // The username works as the login id as well as the email, and a user with no city is
        // routed to CompleteProfile.
        login("auth_nocity", "rahasia1")
        assertEquals(CompleteProfileActivity::class.java.name, nextStarted().component!!.className)

        val unverified = registerByApi("auth_unverified")
        login(unverified, "rahasia1")
        val next = nextStarted()
        assertEquals(VerificationActivity::class.java.name, next.component!!.className)
        // The verification screen receives the email it has to verify as an extra.
        assertEquals(unverified, next.getStringExtra("email"))

        login("auth_nocity", "salah")
        // The failure toast is "Gagal login: " followed by the server's message, and it appears
        // only after the response arrives, so the test waits for it.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Gagal login: Email/username atau password salah" }
    }

    @Test
    fun authResponseWithoutUser() {
        // The stub answers every login and verification with a user; this server answers without one.
        var reply = """{"token":"tanpa-user"}"""
        withServer({ 200 to reply }) {
            // Login with no user in the answer goes to Main although the profile has no city or bio.
            login("siapa@x.id", "rahasia1")
            assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
            // Verification with no user goes by the fetched profile: a complete one goes to Main.
            reply = """{"token":"tanpa-user","city":"Bandung","bio":"Halo"}"""
            // Typing "1" into all six boxes makes a complete code, so the request is sent.
            verification("siapa@x.id").apply { otpIds.forEach { type(it, "1") }; click(R.id.btnVerify) }
            assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        }
    }

    @Test
    fun registerOpensVerificationWithEmail() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.click(R.id.tvTermsLink)
        val terms = nextStarted()
        assertEquals(LegalContentActivity::class.java.name, terms.component!!.className)
        // The terms link opens the legal page with the slug "terms".
        assertEquals("terms", terms.getStringExtra("slug"))

        activity.type(R.id.etName, "Auth Register")
        activity.type(R.id.etUsername, "auth_register")
        activity.type(R.id.etEmail, "auth_register@x.id")
        activity.type(R.id.etPassword, "rahasia1")
        activity.type(R.id.etPasswordConfirm, "rahasia1")
        activity.findViewById<CheckBox>(R.id.cbTerms).isChecked = true
        activity.click(R.id.btnRegister)
        val next = nextStarted()
        assertEquals(VerificationActivity::class.java.name, next.component!!.className)
        assertEquals("auth_register@x.id", next.getStringExtra("email"))
        // The stub recorded an OTP for the new email, so registration reached the server.
        assertNotNull(stub.lastOtp("auth_register@x.id"))
    }

    @Test
    fun registerRefusesInOrder() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.type(R.id.etPassword, "rahasia1")
        activity.type(R.id.etPasswordConfirm, "rahasia2")
        activity.click(R.id.btnRegister)
        assertEquals("Semua field harus diisi", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.etName, "Auth Refused")
        activity.type(R.id.etUsername, "auth_refused")
        activity.type(R.id.etEmail, "auth_refused@x.id")
        activity.click(R.id.btnRegister)
        assertEquals("Password tidak cocok", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.etPasswordConfirm, "rahasia1")
        activity.click(R.id.btnRegister)
        assertEquals("Anda harus menyetujui syarat & ketentuan", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        // The looper is idled first so that any queued request would have been made; none of them
        // mentions the username.
        assertTrue(stub.requests.none { it.body.contains("auth_refused") })
    }

    @Test
    fun verifyWithResentCodeStoresToken() {
        val email = registerByApi("auth_verify")
        val activity = verification(email)
        // Types each character of code into the matching box, then presses verify.
        val enter = { code: String -> code.forEachIndexed { i, c -> activity.type(otpIds[i], c.toString()) }; activity.click(R.id.btnVerify) }
        // Five digits leave the sixth box empty, so the code counts as incomplete.
        enter("12345")
        assertEquals("Kode OTP belum lengkap", ShadowToast.getTextOfLatestToast())

        // Advances the clock by 61 seconds so the resend timer runs out and accepts the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        activity.click(R.id.tvResendTimer)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Kode OTP telah dikirim ulang" }
        val code = stub.lastOtp(email)
        // Adds 1 to each digit modulo 10, for example 480919 becomes 591020, which gives a code
        // that differs from the real one in every position.
        enter(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Gagal: Kode OTP salah atau sudah tidak berlaku" }

        enter(code)
        // The registered user has no city, so a correct code routes to CompleteProfile and stores
        // a token.
        assertEquals(CompleteProfileActivity::class.java.name, nextStarted().component!!.className)
        assertNotNull(TokenStore.read(app))
    }

    @Test
    fun otpBoxesMoveFocus() {
        val activity = verification("fokus@x.id")
        val boxes = otpIds.map { activity.findViewById<EditText>(it) }
        boxes[0].requestFocus()
        boxes[0].setText("1")
        // Filling a box moves focus to the next one.
        assertTrue(boxes[1].isFocused)
        boxes.drop(1).forEach { it.setText("2") }
        // Filling the last box leaves focus there, because no box follows it.
        assertTrue(boxes[5].isFocused)
        boxes[5].setText("")
        // Clearing a box moves focus back to the one before it.
        assertTrue(boxes[4].isFocused)
    }

    @Test
    fun forgotPasswordIssuesResetLink() {
        stub.seedUser("Auth Forgot", "auth_forgot", "auth_forgot@x.id", "rahasia1")
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        activity.type(R.id.etEmail, "auth_forgot@x.id")
        activity.click(R.id.btnSubmit)
        waitUntil { activity.isFinishing }
        // The issued link uses the app's reset-password scheme with an email and a numeric code.
        assertTrue(stub.lastResetLink("auth_forgot@x.id")!!.matches(Regex("prilafen://reset-password\\?email=.+&code=\\d+")))
    }

    @Test
    fun resetLinkSavesNewPassword() {
        stub.seedUser("Auth Reset", "auth_reset", "auth_reset@x.id", "lama1234")
        // Asks for a reset through the API so the stub has a link to open.
        runBlocking { PrilafenApiClient.create().forgotPassword(AuthRequest(email = "auth_reset@x.id")) }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(stub.lastResetLink("auth_reset@x.id")))
        val activity = Robolectric.buildActivity(ResetPasswordActivity::class.java, link).setup().get()
        activity.type(R.id.etPassword, "baru5678")
        activity.type(R.id.etPasswordConfirm, "baru5678")
        activity.click(R.id.btnSubmit)
        // A successful reset sends the user to Login.
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        login("auth_reset@x.id", "baru5678")
        // The new password now logs in, and the seeded user has no city, so the route is
        // CompleteProfile.
        assertEquals(CompleteProfileActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun resetWithoutCodeRefused() {
        // The link carries an email but no code parameter.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("prilafen://reset-password?email=auth_nocode@x.id"))
        val activity = Robolectric.buildActivity(ResetPasswordActivity::class.java, link).setup().get()
        activity.type(R.id.etPassword, "baru5678")
        activity.type(R.id.etPasswordConfirm, "baru1234")
        activity.click(R.id.btnSubmit)
        // The password mismatch is reported before the missing code is checked.
        assertEquals("Password tidak cocok", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.etPasswordConfirm, "baru5678")
        activity.click(R.id.btnSubmit)
        assertEquals("Kode reset (dari link email) tidak valid", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(stub.requests.none { it.body.contains("auth_nocode") })
        // No request was made and no screen was opened.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
