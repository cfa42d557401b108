package com.prilafen.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.prilafen.chat.network.ChatPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.AdManager
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ChatListFragment : Fragment() {

    private var adView: AdView? = null

    // Paging State
    private var isLoadingMore = false
    private var currentPage = 1
    private var lastPage = 1
    private var isDataLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_chat_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        val pbLoading = view.findViewById<ProgressBar>(R.id.pbLoading)
        val rvChats = view.findViewById<RecyclerView>(R.id.rvChats)
        val tvEndReached = view.findViewById<TextView>(R.id.tvEndReached)

        // Setup RecyclerView Layout
        rvChats.layoutManager = LinearLayoutManager(requireContext())

        // Scroll Listener for Lazy Load
        rvChats.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) { // Scrolling down
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()

                    // isLoadingMore blocks a second request while one is in flight. It is cleared
                    // only after the request finishes, whether it succeeded or failed.
                    if (!isLoadingMore && currentPage < lastPage) {
                        // Fires once the last visible row reaches the end of the list. For
                        // example, with 20 items, first visible position 14 and 6 rows on screen,
                        // 14 + 6 >= 20 triggers the load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            isLoadingMore = true
                            // The page number is advanced before the request because loadChats
                            // reads currentPage when it builds the call, so this fetches the next
                            // page.
                            currentPage++
                            swipeRefresh.isRefreshing = true
                            loadChats(false, swipeRefresh, pbLoading, tvEndReached, rvChats)
                        }
                    }
                }
            }
        })

        // SwipeRefresh listener for pull-to-refresh
        swipeRefresh.setOnRefreshListener {
            loadChats(true, swipeRefresh, pbLoading, tvEndReached, rvChats)
        }

        // Initial Load
        if (!isDataLoaded) {
            loadChats(false, swipeRefresh, pbLoading, tvEndReached, rvChats)
        } else {
            tvEndReached.visibility = if (currentPage >= lastPage && (rvChats.adapter?.itemCount ?: 0) > 0) View.VISIBLE else View.GONE
        }

        // Load banner ad
        val adContainerView = view.findViewById<FrameLayout>(R.id.adContainerView)
        viewLifecycleOwner.lifecycleScope.launch {
            val token = TokenStore(requireContext()).getToken()
            // If the profile call fails, a null user is passed to the ad loader. A view destroyed
            // meanwhile cancels this, and no ad is loaded into it.
            val user = runCatching {
                PrilafenApiClient.create(token = token).profile()
            }.getOrNull()
            ensureActive()
            adView = AdManager.loadBannerAd(requireContext(), adContainerView, user)
        }

        // ── Notification Badge Logic ──
        val btnNotifications = view.findViewById<View>(R.id.btnNotifications)
        val appBar = view.findViewById<FrameLayout>(R.id.appBar)
        
        // The badge is created and attached on the first positive count, then reused. A count of
        // zero hides it instead of detaching it.
        var badgeDrawable: BadgeDrawable? = null

        fun updateBadge(unreadNotifications: Int) {
            if (unreadNotifications > 0) {
                if (badgeDrawable == null) {
                    badgeDrawable = BadgeDrawable.create(requireContext())
                    BadgeUtils.attachBadgeDrawable(badgeDrawable!!, btnNotifications, appBar)
                }
                badgeDrawable?.number = unreadNotifications
                badgeDrawable?.isVisible = true
            } else {
                badgeDrawable?.isVisible = false
            }
        }

        // Navigate to notifications screen
        btnNotifications.setOnClickListener {
            startActivity(Intent(requireContext(), NotificationsActivity::class.java))
        }

        val countsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val unreadNotifications = intent.getIntExtra("unread_notifications", 0)
                updateBadge(unreadNotifications)
            }
        }

        // Listen for unread count updates, from now and again after each reattach
        var isReceiverRegistered = false
        fun registerCountsReceiver() {
            if (isReceiverRegistered) return
            isReceiverRegistered = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the receiver must declare its export state. NOT_EXPORTED limits it to
                // broadcasts from this app.
                requireContext().registerReceiver(
                    countsReceiver,
                    IntentFilter("com.prilafen.chat.COUNTS_UPDATED"),
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                requireContext().registerReceiver(
                    countsReceiver,
                    IntentFilter("com.prilafen.chat.COUNTS_UPDATED")
                )
            }
        }
        registerCountsReceiver()

        // Display correct initial value stored in SharedPreferences cache
        fun refreshBadge() {
            val prefs = requireContext().getSharedPreferences("prilafen_prefs", Context.MODE_PRIVATE)
            updateBadge(prefs.getInt("unread_notifications", 0))
        }

        // Register the receiver and refresh the badge when attached, unregister it when detached
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                registerCountsReceiver()
                // The cached count is re-read on attach so the badge reflects updates sent while
                // no receiver was listening.
                refreshBadge()
            }

            override fun onViewDetachedFromWindow(v: View) {
                // This pairs with the registration above, so the receiver does not outlive the
                // view.
                requireContext().unregisterReceiver(countsReceiver)
                isReceiverRegistered = false
            }
        })

        // Initialize with stored value
        refreshBadge()
    }

    private fun loadChats(isRefresh: Boolean = false, swipeRefresh: SwipeRefreshLayout, pbLoading: ProgressBar, tvEndReached: TextView, rvChats: RecyclerView) {
        // Without a stored token, no request is made; refresh and paging are unlocked again.
        val token = TokenStore(requireContext()).getToken() ?: run {
            swipeRefresh.isRefreshing = false
            isLoadingMore = false
            return
        }
        if (isRefresh) {
            // A refresh restarts paging from the first page. Only a non-refresh load of page 1
            // shows the full-screen spinner, because pull-to-refresh has its own indicator.
            currentPage = 1
        } else if (currentPage == 1) {
            pbLoading.visibility = View.VISIBLE
        }

        lifecycleScope.launch {
            val result = runCatching {
                PrilafenApiClient.create(token = token).chats(currentPage)
            }
            result.onSuccess { response ->
                isDataLoaded = true
                // A missing last_page counts as 1, which stops further paging after this response.
                lastPage = response.last_page ?: 1
                val newData = response.data ?: emptyList()

                // Page 1 replaces the whole adapter. A refresh resets currentPage to 1, so it
                // lands here and discards previously appended pages.
                if (currentPage == 1) {
                    // Fresh load or pull-to-refresh
                    rvChats.adapter = ChatAdapter(newData.toMutableList())
                } else {
                    // Lazy load next page - append items incrementally
                    val adapter = rvChats.adapter as? ChatAdapter
                    // If the adapter is not a ChatAdapter, the fetched page is dropped.
                    if (adapter != null) {
                        val oldCount = adapter.items.size
                        // Append first, then notify only the new range. For example, with 20 old
                        // items and 10 new ones, positions 20 to 29 are reported as inserted.
                        adapter.items.addAll(newData)
                        adapter.notifyItemRangeInserted(oldCount, newData.size)
                    }
                }

                pbLoading.visibility = View.GONE
                val itemCount = rvChats.adapter?.itemCount ?: 0
                // The view is read again here because the coroutine can complete after the view is
                // gone. A null view skips the empty-state update.
                view?.findViewById<TextView>(R.id.tvEmpty)?.visibility = if (itemCount == 0) View.VISIBLE else View.GONE

                // The end marker appears only when the last page is loaded and the list is not
                // empty.
                tvEndReached.visibility = if (currentPage >= lastPage && itemCount > 0) View.VISIBLE else View.GONE

                if (isRefresh) {
                    Toast.makeText(requireContext(), "Berhasil diperbarui", Toast.LENGTH_SHORT).show()
                }
            }
            result.onFailure {
                pbLoading.visibility = View.GONE
                // A failed next page is requested again by the next scroll.
                if (currentPage > 1) currentPage--
                Toast.makeText(requireContext(), "Gagal memuat obrolan", Toast.LENGTH_SHORT).show()
            }
            // Runs after both success and failure so that refresh and paging are never left
            // locked.
            swipeRefresh.isRefreshing = false
            isLoadingMore = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Reload only after a first successful load, and not while hidden.
        if (isDataLoaded && !isHidden) {
            reloadChats()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide transactions do not call onResume, so becoming visible again needs its own
        // reload.
        if (!hidden && isDataLoaded) {
            reloadChats()
        }
    }

    private fun reloadChats() {
        // If the view is already destroyed, nothing is loaded.
        val swipeRefresh = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) ?: return
        val pbLoading = view?.findViewById<ProgressBar>(R.id.pbLoading) ?: return
        val tvEndReached = view?.findViewById<TextView>(R.id.tvEndReached) ?: return
        val rvChats = view?.findViewById<RecyclerView>(R.id.rvChats) ?: return
        loadChats(true, swipeRefresh, pbLoading, tvEndReached, rvChats)
    }

    override fun onDestroyView() {
        // The banner is destroyed together with the view hierarchy it was placed in.
        adView?.destroy()
        adView = null
        super.onDestroyView()
    }

    class ChatAdapter(val items: MutableList<ChatPayload>) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvLastMessage: TextView = view.findViewById(R.id.tvLastMessage)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvUnreadCount: TextView = view.findViewById(R.id.tvUnreadCount)
        val ivAvatar: ImageView = view.findViewById(R.id.ivAvatar)
        val vOnlineStatus: View = view.findViewById(R.id.vOnlineStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chat, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chat = items[position]
        val user = chat.participant
        val context = holder.itemView.context

        holder.tvName.text = user?.name ?: user?.display_name ?: "Pengguna"
        holder.tvLastMessage.text = chat.last_message ?: "Mulai obrolan"
        // Falls back to the part of updated_at before the first "T", which is the date portion of
        // an ISO-8601 timestamp.
        holder.tvTime.text = chat.time_ago ?: chat.updated_at?.split("T")?.get(0) ?: ""

        // Show Unread Count Badge
        if (chat.unread_count > 0) {
            holder.tvUnreadCount.visibility = View.VISIBLE
            holder.tvUnreadCount.text = chat.unread_count.toString()
        } else {
            holder.tvUnreadCount.visibility = View.GONE
        }

        // Resolve relative avatar url
        val avatarUrl = user?.avatar_url
        // Paths starting with "/" are prefixed with the app host. Any other value is used as is.
        val resolvedAvatarUrl = if (avatarUrl != null && avatarUrl.startsWith("/")) {
            "https://app-host.example$avatarUrl"
        } else {
            avatarUrl
        }
        
        if (!resolvedAvatarUrl.isNullOrBlank()) {
            Glide.with(context)
                .load(resolvedAvatarUrl)
                .placeholder(R.drawable.ic_person)
                .into(holder.ivAvatar)
        } else {
            holder.ivAvatar.setImageResource(R.drawable.ic_person)
        }

        // Online status indicator based on user.is_online
        if (user?.is_online == true) {
            holder.vOnlineStatus.setBackgroundResource(R.drawable.bg_online_dot)
        } else {
            holder.vOnlineStatus.setBackgroundResource(R.drawable.bg_offline_dot)
        }

        holder.itemView.setOnClickListener {
            val intent = Intent(context, ChatRoomActivity::class.java)
            intent.putExtra("CHAT_ID", chat.id)
            // -1 is sent when the chat has no participant.
            intent.putExtra("USER_ID", user?.id ?: -1)
            // The displayed name is passed, so the "Pengguna" fallback carries over into the chat
            // room.
            intent.putExtra("USER_NAME", holder.tvName.text.toString())
            intent.putExtra("USER_AVATAR", user?.avatar_url)
            intent.putExtra("USER_IS_ONLINE", user?.is_online ?: false)
            context.startActivity(intent)
        }
    }

    override fun getItemCount() = items.size
}
}
