/*
 * Tests the nearby-users list of NearbyFragment hosted on a bare AppCompatActivity: a simulated
 * GPS fix, permission handling, distance labels, filter chips, following, row navigation and
 * paging. Neighbours are seeded due north of the fix at known distances, so the labels can be
 * predicted. Each chip click reloads the list behind the swipe-refresh spinner, and its stop marks
 * the end of a load; rows are read through the text() helper, which gives null for a row not yet
 * laid out, so waits can target a given position.
 */
package com.prilafen.chat

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilafen.chat.network.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp") // room for all three rows
class NearbyTest {
    private val stub = TestBackend.stub

    /**
     * Reads a text view of the row at position i, or null while that row has no bound view holder.
     */
    private fun RecyclerView.text(i: Int, id: Int) =
        findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun nearby_listsByDistance_filters_follows_andOpensChatAndProfile() {
        val app = RuntimeEnvironment.getApplication()
        val lat = -3.3321
        val lng = 128.9176
        // The searcher has no stored position: distances exist only if the fragment sends the device's location.
        TokenStore.save(app, stub.seedUser("Pencari", "nbme", "nbme@x.id", "rahasia123"))
        for ((i, d) in listOf(850, 1500, 2000).withIndex()) {
            // d metres over the earth's mean radius of 6371000 m gives the arc in radians;
            // converted to degrees and added to the latitude it places each neighbour d metres due
            // north, e.g. 1500 m adds about 0.0135°.
            stub.seedUser("Tetangga $i", "nb$i", "nb$i@x.id", "rahasia123", null, null, lat + Math.toDegrees(d / 6371000.0), lng)
            Thread.sleep(5) // distinct creation times for "terbaru"
        }
        // Permission and a GPS fix at the search point are in place before the fragment asks for
        // its location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views can be found on the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NearbyFragment()).commitNow()
        val rv = host.findViewById<RecyclerView>(R.id.rvNearbyUsers)
        waitUntil { rv.text(2, R.id.tvDistance) != null }
        // Below one kilometre the label is in metres; above it is in kilometres, with a whole
        // value shown without decimals (2000 m as 2 km, 1500 m as 1.5 km).
        assertEquals(listOf("850 m", "1.5 km", "2 km"), (0..2).map { rv.text(it, R.id.tvDistance) })
        assertEquals("Tetangga 0", rv.text(0, R.id.tvName))

        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnFollow).performClick()
        // The row's label changes once the follow request returns.
        waitUntil { rv.text(0, R.id.tvFollow) == "Mengikuti" }

        host.findViewById<View>(R.id.chipOnline).performClick()
        waitUntil { !host.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        // The last nearby request must carry the online filter, and all three neighbours remain
        // under it.
        assertTrue(stub.requests.last { it.path.startsWith("/api/nearby-users?") }.path.contains("filter=online"))
        assertEquals(3, rv.adapter!!.itemCount)

        // Newest first; the follow now comes back from the backend.
        host.findViewById<View>(R.id.chipTerbaru).performClick()
        waitUntil { rv.text(0, R.id.tvName) == "Tetangga 2" && rv.text(2, R.id.tvName) == "Tetangga 0" }
        assertEquals("Mengikuti", rv.text(2, R.id.tvFollow))

        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.btnChat).performClick()
        val chat = shadowOf(host).nextStartedActivity
        assertEquals(ChatRoomActivity::class.java.name, chat.component?.className)
        // The chat intent carries the backend id of nb2 and its display name.
        assertEquals(stub.userId("nb2"), chat.getIntExtra("USER_ID", -1))
        assertEquals("Tetangga 2", chat.getStringExtra("USER_NAME"))
        // Tapping the row itself, not a button, opens the profile.
        row.performClick()
        val profile = shadowOf(host).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, profile.component?.className)
        assertEquals(stub.userId("nb2"), profile.getIntExtra("user_id", -1))

        // A filter change while the permission is missing asks for it; the grant ends the spinner.
        val refresh = host.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        host.findViewById<View>(R.id.chipSemua).performClick()
        val asked = shadowOf(host).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // An all-zero result array reports every requested permission as granted, since
        // PERMISSION_GRANTED is 0.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        waitUntil { !refresh.isRefreshing }

        // Eleven neighbours make two pages; the end label shows once the second is loaded.
        for (i in 3..10) stub.seedUser("Tetangga $i", "nb$i", "nb$i@x.id", "rahasia123", null, null, lat + Math.toDegrees(3000 / 6371000.0), lng)
        host.findViewById<View>(R.id.chipOnline).performClick()
        waitUntil { !refresh.isRefreshing }
        // The first page holds ten rows, so the eleventh waits for page 2 and the end label stays
        // hidden.
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals(View.GONE, host.findViewById<View>(R.id.tvEndReached).visibility)
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolling far past the bottom asks for the next page.
        rv.scrollBy(0, 100_000)
        waitUntil { rv.adapter!!.itemCount == 11 }
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.tvEndReached).visibility)

        host.findViewById<View>(R.id.chipSemua).performClick()
        waitUntil { !refresh.isRefreshing }
        rv.retriesFailedSecondPage("Gagal mencari pengguna", 11)

        // A second page that a filter change overtakes does not replace the new first page.
        host.findViewById<View>(R.id.chipTerbaru).performClick()
        waitUntil { !refresh.isRefreshing }
        // The stub delays the next request whose path contains page=2.
        stub.slowNext = "page=2"
        // A small upward scroll first, so the jump to the bottom is a fresh movement that asks for
        // page 2 again.
        rv.scrollBy(0, -10)
        rv.scrollBy(0, 100_000)
        host.findViewById<View>(R.id.chipOnline).performClick()
        waitUntil { !refresh.isRefreshing }
        // Waits past the delayed page-2 reply so it has arrived before the count is checked; ten
        // rows means it was not applied.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(10, rv.adapter!!.itemCount)

        // A recreated view loads its list again.
        val fragment = host.supportFragmentManager.fragments.first { it is NearbyFragment }
        // Detach then attach destroys and recreates the fragment's view while the fragment
        // instance stays the same.
        host.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        host.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitUntil { host.findViewById<RecyclerView>(R.id.rvNearbyUsers).adapter?.itemCount == 10 }
    }
}
