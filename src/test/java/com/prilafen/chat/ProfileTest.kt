/*
 * Robolectric tests of the profile tab in MainActivity and of CompleteProfileActivity. profileTab
 * opens MainActivity through openMain, selects the profile item in the bottom navigation and
 * returns the ProfileFragment's root view; text reads a TextView inside a view. Most checks use
 * the shared stub backend. The thousands-of-likes case uses withServer instead, so that a single
 * reply can carry a profile the stub could only produce with many seeded users.
 */
package com.prilafen.chat

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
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

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val stub = TestBackend.stub
    private val app get() = RuntimeEnvironment.getApplication()

    /** The profile tab of MainActivity for a stored token. */
    private fun profileTab(token: String): View {
        val main = openMain(token).get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_profile
        // first throws if no ProfileFragment is attached, so the tab selection above must have
        // added it.
        return main.supportFragmentManager.fragments.first { it is ProfileFragment }.requireView()
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun profileTab_showsAccount_menuOpensScreens_andLogoutClearsToken() {
        // This is a full profile, with city and bio set and no coordinates.
        val token = stub.seedUser("Profil Saya", "prof_job", "prof_job@x.id", "rahasia1", "Bandung", "Suka kopi", null, null)
        val fan = stub.seedUser("Penggemar", "prof_fan", "prof_fan@x.id", "rahasia1")
        // The fan likes the owner's only post, so the stub reports posts_count 1 and a summed
        // likes_count of 1 for the owner.
        runBlocking { PrilafenApiClient.create(token = fan).likePost(PrilafenApiClient.create(token = token).createPost(PostPayload(content = "Kopi pagi")).id!!) }
        val tab = profileTab(token)
        // The name appearing is the sign that the profile reply has been bound to the views.
        waitUntil { tab.text(R.id.tvName) == "Profil Saya" }
        assertEquals("@prof_job", tab.text(R.id.tvUsername))
        assertEquals("Suka kopi", tab.text(R.id.tvBio))
        assertEquals("1", tab.text(R.id.tvPostsCount))
        assertEquals("1", tab.text(R.id.tvLikesCount))

        // Each menu button must start its screen. nextStarted consumes the intent, so each
        // iteration sees only the start caused by its own click.
        mapOf(
            R.id.btnSettings to SettingsActivity::class.java, R.id.btnEditProfile to CompleteProfileActivity::class.java,
            R.id.btnPremium to PremiumInfoActivity::class.java, R.id.btnTransactions to TransactionHistoryActivity::class.java,
            R.id.btnFaq to FaqActivity::class.java, R.id.btnContactUs to ContactUsActivity::class.java,
            R.id.btnAbout to AboutAppActivity::class.java, R.id.btnLegal to LegalPolicyActivity::class.java,
            R.id.btnDeleteAccount to DeleteAccountActivity::class.java,
        ).forEach { (button, screen) ->
            tab.findViewById<View>(button).performClick()
            assertEquals(screen.name, nextStarted().component!!.className)
        }

        tab.findViewById<View>(R.id.btnLogout).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        // Logout must also clear the stored token, so reading it gives null.
        assertNull(TokenStore.read(app))
    }

    @Test
    fun profileTab_abbreviatesThousandsOfLikes_andShowsPremiumStatus() {
        // 1540 likes would take 1540 users on the stub; this server answers the profile alone.
        val reply = """{"name":"Banyak Suka","likes_count":1540,"is_premium":true,"premium_until":"2031-05-01T00:00:00Z"}"""
        // Every path other than /api/profile gets 404, so only the profile call succeeds on this
        // server.
        withServer({ ex -> if (ex.requestURI.path == "/api/profile") 200 to reply else 404 to """{"message":"-"}""" }) {
            // Any token string works, because this server never reads Authorization.
            val tab = profileTab("token-apa-saja")
            // A count of 1540 is expected to show as 1.5K.
            waitUntil { tab.text(R.id.tvLikesCount) == "1.5K" }
            assertEquals("Masa Aktif s.d: 2031-05-01", tab.text(R.id.tvPremiumExpiryProfile))
            // A premium profile shows the status card and hides cardKelolaPremium.
            assertTrue(tab.findViewById<View>(R.id.cardPremiumStatus).visibility == View.VISIBLE)
            assertTrue(tab.findViewById<View>(R.id.cardKelolaPremium).visibility == View.GONE)
        }
    }

    @Test
    fun completeProfile_loadsForm_countsBio_andSavesToMain() {
        val token = stub.seedUser("Lengkapi Saya", "prof_complete", "prof_complete@x.id", "rahasia1", "Bogor", "Bio lama", null, null)
        TokenStore.save(app, token)
        val a = Robolectric.buildActivity(CompleteProfileActivity::class.java).setup().get()
        val field = { id: Int -> a.findViewById<EditText>(id) }
        // The test waits on the city field as the sign that the loaded profile has filled the
        // form.
        waitUntil { field(R.id.etCity).text.toString() == "Bogor" }
        assertEquals("Lengkapi Saya", field(R.id.etName).text.toString())
        assertEquals("Bio lama", field(R.id.etBio).text.toString())
        // The counter shows bio length over 150: "Bio lama" has 8 characters.
        assertEquals("8/150", a.findViewById<TextView>(R.id.tvBioCounter).text.toString())

        field(R.id.etBio).setText("Suka mendaki")
        // "Suka mendaki" has 12 characters, so the counter is updated on each edit.
        assertEquals("12/150", a.findViewById<TextView>(R.id.tvBioCounter).text.toString())
        field(R.id.etCity).setText("Malang")
        // Spinner position 1 is saved as female, as the reloaded profile shows.
        a.findViewById<Spinner>(R.id.spGender).setSelection(1)
        a.findViewById<View>(R.id.btnSaveProfile).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        // The profile is read back through the API, so the test checks what was stored rather than
        // what the form shows.
        val saved = runBlocking { PrilafenApiClient.create(token = token).profile() }
        assertEquals(listOf("Malang", "Suka mendaki", "female"), listOf(saved.city, saved.bio, saved.gender))
    }
}
