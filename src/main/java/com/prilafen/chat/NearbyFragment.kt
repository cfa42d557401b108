/*
 * Shows a paged list of users near the device's last known location, filtered by one of three
 * chips, and keeps a notification badge in the app bar up to date. Fragment fields hold the paging
 * and filter state, which the scroll listener, the chips, swipe refresh and the fetch coroutine
 * all read and change. Each load goes through checkPermissionsAndFetch, which asks for location
 * permission if needed and then calls fetchNearbyUsers; that method requests one page and either
 * replaces the adapter (page 1) or appends to it. The badge count comes from shared preferences
 * when the view attaches and from a local broadcast while it stays attached. NearbyAdapter binds
 * each user row and sends follow requests from it.
 */
package com.prilafen.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.prilafen.chat.network.NearbyUserPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore

import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Paging works in two fields: currentPage is raised before a request and lowered again if that
 * request fails, and lastPage comes from each response.
 */
class NearbyFragment : Fragment() {

    private lateinit var rvNearbyUsers: RecyclerView
    private lateinit var pbLoading: ProgressBar
    /**
     * Set once a page has been shown; onDestroyView clears it.
     */
    private var isDataLoaded = false
    /**
     * Guards the scroll listener so only one next-page request runs at a time; every fetch outcome
     * clears it again.
     */
    private var isLoadingMore = false
    private var currentPage = 1
    /**
     * Starts at 1, so no next page is asked for until a response reports more.
     */
    private var lastPage = 1
    /**
     * Only "online" and "terbaru" select their own chip in updateFilterUI; any other value selects
     * the "semua" chip. The value is also sent to the server as the filter.
     */
    private var currentFilter = "semua"

    /**
     * Registered as a field so it exists before the fragment is started, as the Activity Result
     * API requires.
     */
    private val locationPermissionRequest =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            val fineLocationGranted = permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false)
            val coarseLocationGranted = permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false)
            // Either precision is enough.
            if (fineLocationGranted || coarseLocationGranted) {
                // The callback holds no view references, so the refresh layout and end marker are
                // looked up again from the current view; both may be null.
                fetchNearbyUsers(swipeRefresh = view?.findViewById(R.id.swipeRefresh), tvEndReached = view?.findViewById(R.id.tvEndReached))
            } else {
                Toast.makeText(requireContext(), "Izin lokasi diperlukan untuk mencari pengguna terdekat", Toast.LENGTH_LONG).show()
                // On denial the loading states that checkPermissionsAndFetch set are undone, so no
                // spinner stays on screen.
                pbLoading.visibility = View.GONE
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_nearby, container, false)
    }

    /**
     * Wires the badge, the paging scroll listener, the filter chips and swipe refresh, then starts
     * the first load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rvNearbyUsers = view.findViewById(R.id.rvNearbyUsers)
        pbLoading = view.findViewById(R.id.pbLoading)

        val tvEndReached = view.findViewById<TextView>(R.id.tvEndReached)

        val btnNotifications = view.findViewById<View>(R.id.btnNotifications)
        val appBar = view.findViewById<FrameLayout>(R.id.appBar)

        // The badge belongs to this view hierarchy only
        var badgeDrawable: BadgeDrawable? = null

        // Creates and attaches the badge on the first positive count and reuses it after that; a
        // zero or negative count only hides it, so a badge never shows the number 0.
        fun updateBadge(button: View, anchor: FrameLayout, count: Int) {
            if (count > 0) {
                if (badgeDrawable == null) {
                    badgeDrawable = BadgeDrawable.create(requireContext())
                    BadgeUtils.attachBadgeDrawable(badgeDrawable!!, button, anchor)
                }
                badgeDrawable!!.number = count
                badgeDrawable!!.isVisible = true
            } else {
                badgeDrawable?.isVisible = false
            }
        }

        // Reads the stored unread count; a missing key counts as 0 and hides the badge.
        fun refreshBadge(button: View, anchor: FrameLayout) {
            val prefs = requireContext().getSharedPreferences("prilafen_prefs", android.content.Context.MODE_PRIVATE)
            val count = prefs.getInt("unread_notifications", 0)
            updateBadge(button, anchor, count)
        }

        btnNotifications.setOnClickListener {
            startActivity(android.content.Intent(requireContext(), NotificationsActivity::class.java))
        }

        // Carries the new count in the intent extra, so the badge changes without reading
        // preferences; a missing extra hides it.
        val countsReceiver = object : android.content.BroadcastReceiver() {
            override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
                val unread = intent?.getIntExtra("unread_notifications", 0) ?: 0
                updateBadge(btnNotifications, appBar, unread)
            }
        }

        val filter = android.content.IntentFilter("com.prilafen.chat.COUNTS_UPDATED")
        var isReceiverRegistered = false
        // The flag keeps an attach after the first registration from registering the same receiver
        // twice.
        fun registerCountsReceiver() {
            if (isReceiverRegistered) return
            isReceiverRegistered = true
            // From Android 13 a runtime receiver must state whether it is exported; this one is
            // not exported.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                requireContext().registerReceiver(countsReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED)
            } else {
                requireContext().registerReceiver(countsReceiver, filter)
            }
        }
        registerCountsReceiver()

        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // A reattached view listens again.
                registerCountsReceiver()
                refreshBadge(btnNotifications, appBar)
            }
            // Unregisters on detach and clears the flag so the next attach registers again.
            override fun onViewDetachedFromWindow(v: View) {
                requireContext().unregisterReceiver(countsReceiver)
                isReceiverRegistered = false
            }
        })

        // Reads the stored count straight away, since an attach may already have happened or may
        // come later.
        refreshBadge(btnNotifications, appBar)

        rvNearbyUsers.layoutManager = LinearLayoutManager(requireContext())
        // Only downward scrolls (dy > 0) can ask for the next page.
        rvNearbyUsers.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()

                    if (!isLoadingMore && currentPage < lastPage) {
                        // Triggers when the last item is on screen: for example 5 visible children
                        // starting at position 15 of 20 items gives 15 + 5 = 20 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            isLoadingMore = true
                            // The page is raised before the request, so fetchNearbyUsers asks for
                            // it; a failed request lowers it again.
                            currentPage++
                            checkPermissionsAndFetch(tvEndReached = tvEndReached)
                        }
                    }
                }
            }
        })

        // Filter chips and swipe refresh setup
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        val chipSemua = view.findViewById<LinearLayout>(R.id.chipSemua)
        val tvChipSemua = view.findViewById<TextView>(R.id.tvChipSemua)
        val chipOnline = view.findViewById<LinearLayout>(R.id.chipOnline)
        val tvChipOnline = view.findViewById<TextView>(R.id.tvChipOnline)
        val chipTerbaru = view.findViewById<LinearLayout>(R.id.chipTerbaru)
        val tvChipTerbaru = view.findViewById<TextView>(R.id.tvChipTerbaru)

        // Each chip passes its own filter string; choosing the chip already selected does nothing.
        chipSemua.setOnClickListener {
            onFilterSelected(swipeRefresh, tvEndReached, chipSemua, tvChipSemua, chipOnline, tvChipOnline, chipTerbaru, tvChipTerbaru, "semua")
        }
        chipOnline.setOnClickListener {
            onFilterSelected(swipeRefresh, tvEndReached, chipSemua, tvChipSemua, chipOnline, tvChipOnline, chipTerbaru, tvChipTerbaru, "online")
        }
        chipTerbaru.setOnClickListener {
            onFilterSelected(swipeRefresh, tvEndReached, chipSemua, tvChipSemua, chipOnline, tvChipOnline, chipTerbaru, tvChipTerbaru, "terbaru")
        }

        // A refresh reloads page 1 and keeps the list visible under the refresh spinner instead of
        // the full-screen progress bar.
        swipeRefresh.setOnRefreshListener {
            checkPermissionsAndFetch(isRefresh = true, swipeRefresh = swipeRefresh, tvEndReached = tvEndReached)
        }

        // These fields live on the fragment, not the view; onDestroyView resets them, so a
        // recreated view fetches its first page again.
        if (!isDataLoaded) {
            // Chips are drawn from currentFilter, which survives view recreation, so the earlier
            // choice stays selected.
            updateFilterUI(chipSemua, tvChipSemua, chipOnline, tvChipOnline, chipTerbaru, tvChipTerbaru)
            checkPermissionsAndFetch(swipeRefresh = swipeRefresh, tvEndReached = tvEndReached)
        } else {
            updateFilterUI(chipSemua, tvChipSemua, chipOnline, tvChipOnline, chipTerbaru, tvChipTerbaru)
            // The end marker shows only when the last page is loaded and the list is not empty.
            tvEndReached.visibility = if (currentPage >= lastPage && (rvNearbyUsers.adapter?.itemCount ?: 0) > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * currentFilter and lastPage keep their values here; only the load state and page are reset.
     */
    override fun onDestroyView() {
        // The list goes with the view, so a recreated view starts again from the first page.
        isDataLoaded = false
        isLoadingMore = false
        currentPage = 1
        super.onDestroyView()
    }

    /**
     * Exactly one chip gets the selected background and text colour; the other two get the
     * unselected pair.
     */
    private fun updateFilterUI(
        chipSemua: LinearLayout, tvChipSemua: TextView,
        chipOnline: LinearLayout, tvChipOnline: TextView,
        chipTerbaru: LinearLayout, tvChipTerbaru: TextView
    ) {
        val chips = listOf(
            Pair(chipSemua, tvChipSemua),
            Pair(chipOnline, tvChipOnline),
            Pair(chipTerbaru, tvChipTerbaru)
        )
        val selectedChip = when (currentFilter) {
            "online" -> chipOnline
            "terbaru" -> chipTerbaru
            else -> chipSemua
        }
        chips.forEach { (layout, tv) ->
            if (layout == selectedChip) {
                layout.setBackgroundResource(R.drawable.bg_chip_selected_exact)
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.prilafen_on_primary))
            } else {
                layout.setBackgroundResource(R.drawable.bg_chip_unselected_exact)
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.prilafen_on_surface))
            }
        }
    }

    /**
     * Resets to page 1 and shows the refresh spinner before fetching, so the list under it is
     * replaced, not extended.
     */
    private fun onFilterSelected(
        swipeRefresh: SwipeRefreshLayout, tvEndReached: TextView,
        chipSemua: LinearLayout, tvChipSemua: TextView,
        chipOnline: LinearLayout, tvChipOnline: TextView,
        chipTerbaru: LinearLayout, tvChipTerbaru: TextView,
        filter: String
    ) {
        if (currentFilter == filter) return
        currentFilter = filter
        updateFilterUI(chipSemua, tvChipSemua, chipOnline, tvChipOnline, chipTerbaru, tvChipTerbaru)
        currentPage = 1
        swipeRefresh.isRefreshing = true
        checkPermissionsAndFetch(isRefresh = true, swipeRefresh = swipeRefresh, tvEndReached = tvEndReached)
    }

    /**
     * Shows the full-screen progress bar only for a first load that is not a refresh; later pages
     * and refreshes keep the list visible.
     */
    private fun checkPermissionsAndFetch(
        isRefresh: Boolean = false,
        swipeRefresh: SwipeRefreshLayout? = null,
        tvEndReached: TextView? = null
    ) {
        if (!isRefresh && currentPage == 1) {
            pbLoading.visibility = View.VISIBLE
            rvNearbyUsers.visibility = View.GONE
        }
        val fineLocationGranted = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val coarseLocationGranted = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        // Either permission is enough to fetch straight away; with neither, the launcher's
        // callback continues the load.
        if (!fineLocationGranted && !coarseLocationGranted) {
            locationPermissionRequest.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else {
            fetchNearbyUsers(isRefresh, swipeRefresh, tvEndReached)
        }
    }

    /**
     * Reads the last known location, sends the request for the current page and filter, then
     * updates the list, empty text and end marker.
     */
    private fun fetchNearbyUsers(
        isRefresh: Boolean = false,
        swipeRefresh: SwipeRefreshLayout? = null,
        tvEndReached: TextView? = null
    ) {
        val tokenStore = TokenStore(requireContext())
        val token = tokenStore.getToken()
        // Without a token no request is made; the loading state is cleared so scrolling and
        // refreshing can try again later.
        if (token == null) {
            pbLoading.visibility = View.GONE
            swipeRefresh?.isRefreshing = false
            isLoadingMore = false
            return
        }

        // A refresh always starts over from the first page, whatever page the list reached.
        if (isRefresh) {
            currentPage = 1
        }

        // Get location from last known location to get coordinates
        var lat: Double? = null
        var lng: Double? = null
        // Walks every enabled provider and keeps the fix with the smallest accuracy radius; with
        // no fix, or on a SecurityException, lat and lng stay null and the request is still sent
        // without coordinates.
        try {
            val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val providers = locationManager.getProviders(true)
            var bestLocation: Location? = null
            for (provider in providers) {
                val l = locationManager.getLastKnownLocation(provider) ?: continue
                if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                    bestLocation = l
                }
            }
            if (bestLocation != null) {
                lat = bestLocation.latitude
                lng = bestLocation.longitude
            }
        } catch (e: SecurityException) {
        }

        // Looked up before the coroutine starts; it may be null if the view is gone.
        val tvEmpty = view?.findViewById<TextView>(R.id.tvEmpty)

        // A response that a refresh, a filter change or a failed page has since replaced is
        // dropped, so it cannot overwrite the newer list; so is one that finds the view destroyed.
        val page = currentPage
        val filter = currentFilter
        lifecycleScope.launch {
            runCatching {
                // A new client is built for each request with the current token.
                val api = PrilafenApiClient.create(token = token)
                api.nearbyUsers(
                    lat = lat,
                    lng = lng,
                    radius = 5,
                    page = currentPage,
                    filter = currentFilter
                )
            }.onSuccess { resp ->
                if (page != currentPage || filter != currentFilter || view == null) return@onSuccess
                // A missing last_page counts as 1, which stops further paging.
                lastPage = resp.last_page ?: 1
                val data = resp.data ?: emptyList()
                pbLoading.visibility = View.GONE
                rvNearbyUsers.visibility = View.VISIBLE

                // Page 1 replaces the whole adapter, which drops the old list after a refresh or
                // filter change.
                if (currentPage == 1) {
                    rvNearbyUsers.adapter = NearbyAdapter(data.toMutableList())
                } else {
                    (rvNearbyUsers.adapter as? NearbyAdapter)?.let { adapter ->
                        val startPos = adapter.items.size
                        adapter.items.addAll(data)
                        adapter.notifyItemRangeInserted(startPos, data.size)
                    }
                }
                isDataLoaded = true

                if (isRefresh) {
                    Toast.makeText(requireContext(), "Berhasil diperbarui", Toast.LENGTH_SHORT).show()
                }

                // The empty text and the end marker never both show: the first needs zero rows and
                // the second at least one.
                val itemCount = rvNearbyUsers.adapter?.itemCount ?: 0
                tvEmpty?.visibility = if (itemCount == 0) View.VISIBLE else View.GONE
                tvEndReached?.visibility = if (currentPage >= lastPage && itemCount > 0) View.VISIBLE else View.GONE
            }.onFailure {
                // Any exception in the request lands here, including a parse failure.
                pbLoading.visibility = View.GONE
                Toast.makeText(requireContext(), "Gagal mencari pengguna", Toast.LENGTH_SHORT).show()
                // A failed next page is requested again by the next scroll.
                if (currentPage > 1) currentPage--
            }
            // Runs after either outcome, so the refresh spinner stops and the scroll listener can
            // request pages again.
            swipeRefresh?.isRefreshing = false
            isLoadingMore = false
        }
    }

    /**
     * Inner class, so it can use the fragment's lifecycleScope for follow requests; items is
     * changed directly by fetchNearbyUsers when pages are appended.
     */
    inner class NearbyAdapter(val items: MutableList<NearbyUserPayload>) : RecyclerView.Adapter<NearbyAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nearby_user, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val user = items[position]
            holder.tvName.text = user.name

            val dist = user.distance_meters
            if (dist != null) {
                // Distances of 1000 and above are shown in kilometres: 2000 gives "2 km", 1500
                // gives "1.5 km", 1234 gives "1.2 km"; below 1000, 850 gives "850 m".
                val formattedDist = if (dist >= 1000) {
                    val km = dist / 1000.0
                    if (km % 1.0 == 0.0) "${km.toInt()} km" else String.format(Locale.US, "%.1f km", km)
                } else {
                    "$dist m"
                }
                holder.tvDistance.text = formattedDist
            } else {
                holder.tvDistance.text = "Jarak tidak diketahui"
            }

            val avatarUrl = user.avatar_url
            if (!avatarUrl.isNullOrBlank()) {
                // Paths starting with "/" are joined to a fixed host; other values are loaded as
                // given. Rows without an avatar get the placeholder set directly, so a recycled
                // row shows no old image.
                val fullAvatarUrl = if (avatarUrl.startsWith("/")) "https://media-host.example$avatarUrl" else avatarUrl
                Glide.with(holder.itemView)
                    .load(fullAvatarUrl)
                    .placeholder(R.drawable.ic_person)
                    .into(holder.ivAvatar)
            } else {
                holder.ivAvatar.setImageResource(R.drawable.ic_person)
            }

            // Without a username, the name without spaces and in lower case is used: "Ana Putri"
            // becomes "@anaputri".
            val usernameText = user.username ?: user.name.replace(" ", "").lowercase(Locale.ROOT)
            holder.tvUsername.text = "@$usernameText"

            val bioText = user.bio
            // Only a null bio gets the fallback text; an empty bio is shown as empty.
            holder.tvBio.text = if (bioText == null) "Belum ada bio." else bioText

            if (user.online) {
                holder.vOnlineStatus.visibility = View.VISIBLE
            } else {
                holder.vOnlineStatus.visibility = View.GONE
            }

            if (user.is_premium) {
                holder.flPremiumBadge.visibility = View.VISIBLE
                holder.ivPremiumName.visibility = View.VISIBLE
            } else {
                holder.flPremiumBadge.visibility = View.GONE
                holder.ivPremiumName.visibility = View.GONE
            }

            // The follow button is drawn from the item's is_following flag on every bind, so
            // recycled rows show the right state.
            updateFollowUI(user, holder)
            // A request still running for the row this holder showed before must not keep it disabled.
            holder.btnFollow.isEnabled = true

            // The button is disabled while the request runs and re-enabled on every path,
            // including a missing token.
            holder.btnFollow.setOnClickListener {
                holder.btnFollow.isEnabled = false
                lifecycleScope.launch {
                    val ts = TokenStore(holder.itemView.context)
                    val t = ts.getToken()
                    if (t != null) {
                        val api = PrilafenApiClient.create(token = t)
                        runCatching {
                            api.followUser(user.id)
                        }.onSuccess {
                            // The server call is treated as a toggle, so the local flag is flipped
                            // only after it succeeds.
                            user.is_following = !user.is_following
                            // A holder rebound to another row meanwhile is left alone; the row is
                            // drawn from the flipped flag when it is bound again.
                            if (holder.bindingAdapterPosition == position) updateFollowUI(user, holder)
                            holder.btnFollow.isEnabled = true
                        }.onFailure {
                            Toast.makeText(holder.itemView.context, "Gagal mengubah status ikuti", Toast.LENGTH_SHORT).show()
                            holder.btnFollow.isEnabled = true
                        }
                    } else {
                        holder.btnFollow.isEnabled = true
                    }
                }
            }

            // Passes the user's id, name, avatar and online state as extras to the chat screen.
            holder.btnChat.setOnClickListener {
                val intent = Intent(holder.itemView.context, ChatRoomActivity::class.java)
                intent.putExtra("USER_ID", user.id)
                intent.putExtra("USER_NAME", user.name)
                intent.putExtra("USER_AVATAR", user.avatar_url)
                intent.putExtra("USER_IS_ONLINE", user.online)
                holder.itemView.context.startActivity(intent)
            }

            // A tap anywhere else on the row opens the user's profile by id.
            holder.itemView.setOnClickListener {
                val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
                intent.putExtra("user_id", user.id)
                holder.itemView.context.startActivity(intent)
            }
        }

        /**
         * Following shows white text on the solid background; not following shows the primary
         * colour on the outline background.
         */
        private fun updateFollowUI(user: NearbyUserPayload, holder: ViewHolder) {
            if (user.is_following) {
                holder.tvFollow.text = "Mengikuti"
                holder.tvFollow.setTextColor(Color.WHITE)
                holder.btnFollow.setBackgroundResource(R.drawable.bg_user_profile_btn_solid)
            } else {
                holder.tvFollow.text = "Ikuti"
                holder.tvFollow.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.prilafen_primary))
                holder.btnFollow.setBackgroundResource(R.drawable.bg_user_profile_btn_outline)
            }
        }

        override fun getItemCount() = items.size

        /**
         * Looks up every row view once, when the holder is created, so binding does no view
         * lookups.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvName)
            val tvDistance: TextView = view.findViewById(R.id.tvDistance)
            val ivAvatar: ImageView = view.findViewById(R.id.ivAvatar)
            val tvUsername: TextView = view.findViewById(R.id.tvUsername)
            val tvBio: TextView = view.findViewById(R.id.tvBio)
            val vOnlineStatus: View = view.findViewById(R.id.vOnlineStatus)
            val flPremiumBadge: View = view.findViewById(R.id.flPremiumBadge)
            val ivPremiumName: ImageView = view.findViewById(R.id.ivPremiumName)
            val btnChat: View = view.findViewById(R.id.btnChat)
            val btnFollow: View = view.findViewById(R.id.btnFollow)
            val tvFollow: TextView = view.findViewById(R.id.tvFollow)
        }
    }
}
