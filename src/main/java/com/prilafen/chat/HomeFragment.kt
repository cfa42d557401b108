/*
 * Drives the home tab: a strip of online users, a paged post feed with optimistic likes, a user
 * search that temporarily replaces the feed, and a notification badge. onViewCreated wires
 * everything once per view. It registers a counts broadcast receiver, checks for a stored token
 * and sends the user to login without one, builds a single API client, then connects
 * scroll-to-bottom paging, pull-to-refresh and the search box to loadData and performSearch.
 * Paging state lives in fragment fields that outlive the view and are reset in onDestroyView. The
 * badge drawable sits in a shared mutable holder, so the receiver and the local helpers update the
 * same instance.
 */
package com.prilafen.chat

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.prilafen.chat.network.OnlineUserPayload
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.PrilafenApiService
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.network.UserSearchPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    /**
     * Destroyed and cleared in onDestroyView so the ad does not outlive the view it was shown in.
     */
    internal var adView: AdView? = null
    /**
     * One-based page of the feed last requested. The scroll listener advances it, and a refresh or
     * onDestroyView puts it back to 1.
     */
    internal var currentPage = 1
    /**
     * Highest page available. The feed counts as exhausted when currentPage >= lastPage and the
     * list is not empty; for example, page 3 of 3 with 20 posts shows the end marker.
     */
    internal var lastPage = 1
    /**
     * Guards the scroll listener against starting a second page load while one is running.
     * onDestroyView clears it.
     */
    internal var isLoadingMore = false
    /**
     * Checked in onViewCreated to decide between starting the first load and only restoring the
     * end marker. onDestroyView clears it.
     */
    internal var isDataLoaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvGreeting = view.findViewById<TextView>(R.id.tvGreeting)
        val scrollOnlineUsers = view.findViewById<HorizontalScrollView>(R.id.scrollOnlineUsers)
        val layoutOnlineUsers = view.findViewById<LinearLayout>(R.id.layoutOnlineUsers)
        val tvOnlineEmpty = view.findViewById<TextView>(R.id.tvOnlineEmpty)
        val rvPosts = view.findViewById<RecyclerView>(R.id.rvPosts)
        val tvPostsEmpty = view.findViewById<TextView>(R.id.tvPostsEmpty)
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        val nestedScrollView = view.findViewById<androidx.core.widget.NestedScrollView>(R.id.nestedScrollView)
        val tvEndReached = view.findViewById<TextView>(R.id.tvEndReached)

        // Handle Premium card click
        view.findViewById<View>(R.id.cardPremium).setOnClickListener {
            startActivity(Intent(requireContext(), PremiumActivity::class.java))
        }

        // Notification Bell Badge setup
        val btnNotifications = view.findViewById<View>(R.id.btnNotifications)
        val appBar = view.findViewById<android.widget.FrameLayout>(R.id.appBar)
        // Mutable holder for the badge, so the local helpers, the receiver and the companion
        // updateBadge all read and replace the same drawable. It starts empty and is filled on the
        // first positive count.
        val badgeDrawable = kotlin.jvm.internal.Ref.ObjectRef<com.google.android.material.badge.BadgeDrawable?>()

        btnNotifications.setOnClickListener {
            startActivity(Intent(requireContext(), NotificationsActivity::class.java))
        }

        fun updateBadge(unreadNotifications: Int) {
            // Delegates to the companion function with the shared holder, so the badge is created
            // at most once per view.
            HomeFragment.updateBadge(badgeDrawable, this, btnNotifications, appBar, unreadNotifications)
        }

        fun refreshBadge() {
            // Reads the cached unread count, defaulting to 0 when none is stored, which hides any
            // existing badge.
            val prefs = requireContext().getSharedPreferences("prilafen_prefs", android.content.Context.MODE_PRIVATE)
            val unreadNotifications = prefs.getInt("unread_notifications", 0)
            updateBadge(unreadNotifications)
        }

        // Gets the same badge holder and views as refreshBadge, so a counts broadcast and a
        // preference refresh both update one badge.
        val intentReceiver = CountsReceiver(badgeDrawable, this, btnNotifications, appBar)

        var isReceiverRegistered = false
        // The flag makes registration idempotent: onViewCreated registers once, and the attach
        // callback that follows must not register the receiver a second time.
        fun registerIntentReceiver() {
            if (isReceiverRegistered) return
            isReceiverRegistered = true
            // On Tiramisu and later the receiver is registered as not exported, so only broadcasts
            // sent from inside the app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireContext().registerReceiver(intentReceiver, IntentFilter("com.prilafen.chat.COUNTS_UPDATED"), android.content.Context.RECEIVER_NOT_EXPORTED)
            } else {
                requireContext().registerReceiver(intentReceiver, IntentFilter("com.prilafen.chat.COUNTS_UPDATED"))
            }
        }
        registerIntentReceiver()

        // Attaching the view registers the receiver again if a detach unregistered it, and
        // refreshes the badge; detaching unregisters the receiver.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                registerIntentReceiver()
                // Re-reading the stored count on attach picks up changes made while the view was
                // detached and the receiver was off.
                refreshBadge()
            }

            override fun onViewDetachedFromWindow(v: View) {
                requireContext().unregisterReceiver(intentReceiver)
                isReceiverRegistered = false
            }
        })

        // Run initial load
        refreshBadge()

        // Set before the token check so the list has a layout manager even on the early-return
        // path.
        rvPosts.layoutManager = LinearLayoutManager(requireContext())

        val token = TokenStore(requireContext()).getToken()
        // Without a token the activity is replaced by LoginActivity and setup stops here. The
        // receiver and badge above are already wired, but search, paging and the feed load are
        // not.
        if (token == null) {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            requireActivity().finish()
            return
        }

        // Search elements
        val etSearch = view.findViewById<EditText>(R.id.etSearch)
        val ivClearSearch = view.findViewById<ImageView>(R.id.ivClearSearch)
        val rvSearchResults = view.findViewById<RecyclerView>(R.id.rvSearchResults)
        val tvSearchEmpty = view.findViewById<TextView>(R.id.tvSearchEmpty)
        val cardPremium = view.findViewById<View>(R.id.cardPremium)
        val cardPremiumStatus = view.findViewById<View>(R.id.cardPremiumStatus)
        // Takes the sibling two positions before the empty-state view in the same parent, if that
        // child is a TextView. Otherwise the title is null and the search code skips it.
        val tvOnlineTitle = tvOnlineEmpty?.let { (it.parent as? ViewGroup)?.getChildAt((it.parent as ViewGroup).indexOfChild(it) - 2) as? TextView }
        val tvRecentActivityTitle = tvPostsEmpty?.let { (it.parent as? ViewGroup)?.getChildAt((it.parent as ViewGroup).indexOfChild(it) - 2) as? TextView }

        rvSearchResults.layoutManager = LinearLayoutManager(requireContext())

        // One client built with the current token is shared by paging, refresh and search for the
        // life of this view.
        val api = PrilafenApiClient.create(token = token)

        // Fires only when scrolled exactly to the bottom, that is scrollY equals content height
        // minus viewport height. For example, 3000 px of content in a 1200 px viewport triggers at
        // scrollY 1800.
        nestedScrollView.setOnScrollChangeListener { v: androidx.core.widget.NestedScrollView, _, scrollY, _, _ ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                // isLoadingMore stops repeated bottom events from starting overlapping page loads.
                // The page is advanced before loading so loadHomeData requests the next page.
                if (!isLoadingMore && currentPage < lastPage) {
                    isLoadingMore = true
                    // Because the page is advanced first and currentPage is no longer 1, loadData
                    // does not set the spinner. It is set here instead.
                    currentPage++
                    swipeRefresh.isRefreshing = true
                    loadData(swipeRefresh, api, tvGreeting, view, layoutOnlineUsers, scrollOnlineUsers, tvOnlineEmpty, rvPosts, tvPostsEmpty, tvEndReached, false)
                }
            }
        }

        swipeRefresh.setOnRefreshListener {
            // A refresh passes true, which makes loadData reset to page 1 before loading.
            loadData(swipeRefresh, api, tvGreeting, view, layoutOnlineUsers, scrollOnlineUsers, tvOnlineEmpty, rvPosts, tvPostsEmpty, tvEndReached, true)
        }

        // Fragment fields outlive the view, but onDestroyView resets them, so a recreated view
        // loads its first page again.
        if (!isDataLoaded) {
            // A first load on a fresh view. currentPage is 1 here, so loadData shows the refresh
            // spinner.
            loadData(swipeRefresh, api, tvGreeting, view, layoutOnlineUsers, scrollOnlineUsers, tvOnlineEmpty, rvPosts, tvPostsEmpty, tvEndReached, false)
        } else {
            // Restore the end-of-list indicator when returning to the tab
            val isExhausted = currentPage >= lastPage && (rvPosts.adapter?.itemCount ?: 0) > 0
            tvEndReached.visibility = if (isExhausted) View.VISIBLE else View.GONE
        }

        // Search behavior
        etSearch.addTextChangedListener(SearchTextWatcher(
                    kotlin.jvm.internal.Ref.ObjectRef(), this, ivClearSearch, rvSearchResults, tvSearchEmpty,
                    rvPosts, tvPostsEmpty,
                    scrollOnlineUsers, layoutOnlineUsers, tvOnlineEmpty,
                    tvOnlineTitle, tvRecentActivityTitle, tvEndReached,
                    cardPremium, cardPremiumStatus, api
                ))
        ivClearSearch.setOnClickListener {
            // setText fires the text watcher registered above just as typing does, so clearing
            // goes through the same search path.
            etSearch.setText("")
        }
    }

    /**
     * Query of the most recent performSearch call. Coroutines compare against it when they finish,
     * so results for an older query are discarded.
     */
    private var latestQuery = ""

    internal fun performSearch(
        ivClearSearch: ImageView,
        rvSearchResults: RecyclerView,
        tvSearchEmpty: TextView,
        rvPosts: RecyclerView,
        tvPostsEmpty: TextView,
        scrollOnlineUsers: HorizontalScrollView,
        layoutOnlineUsers: LinearLayout,
        tvOnlineEmpty: TextView,
        tvOnlineTitle: TextView?,
        tvRecentActivityTitle: TextView?,
        tvEndReached: TextView,
        cardPremium: View?,
        cardPremiumStatus: View?,
        api: PrilafenApiService,
        query: String
    ) {
        // Only the latest query's results are shown; an answer to an earlier one is dropped.
        latestQuery = query
        // A blank query, including whitespace only, leaves search mode. The feed sections come
        // back based on what they already hold, and nothing is reloaded.
        if (query.isBlank()) {
            ivClearSearch.visibility = View.GONE
            rvSearchResults.visibility = View.GONE
            tvSearchEmpty.visibility = View.GONE
            // Restore visibility of other elements
            rvPosts.visibility = if ((rvPosts.adapter?.itemCount ?: 0) > 0) View.VISIBLE else View.GONE
            tvPostsEmpty.visibility = if (rvPosts.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            // The online strip is judged by the children bindOnlineUsers inflated, not by the last
            // server list.
            scrollOnlineUsers.visibility = if (layoutOnlineUsers.childCount > 0) View.VISIBLE else View.GONE
            tvOnlineEmpty.visibility = if (scrollOnlineUsers.visibility == View.VISIBLE) View.GONE else View.VISIBLE

            tvOnlineTitle?.visibility = View.VISIBLE
            tvRecentActivityTitle?.visibility = View.VISIBLE
            // The end marker uses the same exhausted-feed rule as onViewCreated.
            tvEndReached.visibility = if (currentPage >= lastPage && (rvPosts.adapter?.itemCount ?: 0) > 0) View.VISIBLE else View.GONE

            // Update premium card status based on profile
            lifecycleScope.launch {
                // Any exception from the profile call becomes null, so a failed request falls back
                // to showing the premium card instead of crashing.
                val profile = runCatching { api.profile() }.getOrNull()
                if (profile != null) {
                    // Premium users see the status card and non-premium users see the upsell card,
                    // never both.
                    val isPremium = profile.is_premium
                    cardPremium?.visibility = if (isPremium) View.GONE else View.VISIBLE
                    cardPremiumStatus?.visibility = if (isPremium) View.VISIBLE else View.GONE
                } else {
                    // Default fallback if profile load fails
                    cardPremium?.visibility = View.VISIBLE
                }
            }
            return
        }

        // Query is not blank, hide feed parts to show search results
        ivClearSearch.visibility = View.VISIBLE
        // Every feed section, including both premium cards and both titles, is hidden while a
        // query is active. The blank-query branch above reverses this.
        rvPosts.visibility = View.GONE
        tvPostsEmpty.visibility = View.GONE
        tvEndReached.visibility = View.GONE
        scrollOnlineUsers.visibility = View.GONE
        tvOnlineEmpty.visibility = View.GONE
        cardPremium?.visibility = View.GONE
        cardPremiumStatus?.visibility = View.GONE
        tvOnlineTitle?.visibility = View.GONE
        tvRecentActivityTitle?.visibility = View.GONE

        lifecycleScope.launch {
            // The call is wrapped so that both success and failure reach the staleness check
            // below.
            val searchResult = runCatching { api.searchUsers(query) }
            // Example: typing "an" then "ann" starts two searches. If the "an" answer arrives
            // after latestQuery became "ann", it returns here without touching the views.
            if (query != latestQuery) return@launch
            val response = searchResult.getOrNull()
            if (response != null) {
                // A null data list is treated like an empty one and shows the no-results text.
                val users = response.data ?: emptyList()
                if (users.isEmpty()) {
                    rvSearchResults.visibility = View.GONE
                    tvSearchEmpty.visibility = View.VISIBLE
                } else {
                    rvSearchResults.visibility = View.VISIBLE
                    tvSearchEmpty.visibility = View.GONE
                    // A new adapter is created for each result set instead of updating the old
                    // one.
                    rvSearchResults.adapter = SearchUserAdapter(users)
                }
            }
            // On failure getOrNull gave null, so the branch above was skipped. This shows the
            // empty state instead of leaving the previous results on screen.
            searchResult.onFailure { err ->
                err.printStackTrace()
                rvSearchResults.visibility = View.GONE
                tvSearchEmpty.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Starts one home-data load, either a refresh from page 1 or the page currentPage already
     * points to.
     */
    private fun loadData(
        swipeRefresh: SwipeRefreshLayout,
        api: PrilafenApiService,
        tvGreeting: TextView,
        view: View,
        layoutOnlineUsers: LinearLayout,
        scrollOnlineUsers: HorizontalScrollView,
        tvOnlineEmpty: TextView,
        rvPosts: RecyclerView,
        tvPostsEmpty: TextView,
        tvEndReached: TextView,
        isRefresh: Boolean = false
    ) {
        if (isRefresh) {
            // A refresh restarts paging at page 1. The swipe gesture already shows the spinner, so
            // it is not set here.
            currentPage = 1
        } else if (currentPage == 1) {
            // For the first page outside a refresh, the spinner is shown here. Later pages had it
            // set by the scroll listener.
            swipeRefresh.isRefreshing = true
        }
        
        // Scoped to the view, so a destroyed view cancels the load before it touches the views.
        viewLifecycleOwner.lifecycleScope.launch {
            loadHomeData(swipeRefresh, isRefresh, api, tvGreeting, view, layoutOnlineUsers, scrollOnlineUsers, tvOnlineEmpty, rvPosts, tvPostsEmpty, tvEndReached)
        }
    }

    override fun onDestroyView() {
        // Releases the ad before the view goes away, then drops the reference so it is not
        // destroyed twice.
        adView?.destroy()
        adView = null
        // The feed goes with the view, so a recreated view starts again from the first page.
        isDataLoaded = false
        // Cleared together with the page so a load cut off by the view's destruction cannot block
        // paging on the next view.
        isLoadingMore = false
        currentPage = 1
        super.onDestroyView()
    }

    /**
     * Fills the online-users strip. Visibility follows the full list, but at most the first 5
     * users are inflated.
     */
    internal fun bindOnlineUsers(
        users: List<OnlineUserPayload>,
        container: LinearLayout,
        scrollView: HorizontalScrollView,
        emptyView: TextView
    ) {
        // Old entries are removed first, so binding again replaces the strip instead of appending
        // to it.
        container.removeAllViews()
        val hasUsers = users.isNotEmpty()
        scrollView.visibility = if (hasUsers) View.VISIBLE else View.GONE
        emptyView.visibility = if (hasUsers) View.GONE else View.VISIBLE

        val inflater = LayoutInflater.from(requireContext())
        users.take(5).forEach { user ->
            val itemView = inflater.inflate(R.layout.item_home_online_user, container, false)
            // Falls back from a blank name to the username, and then to a fixed label when the
            // username is null.
            itemView.findViewById<TextView>(R.id.tvOnlineName).text = user.name.ifBlank { user.username ?: "User" }
            val ivAvatar = itemView.findViewById<ImageView>(R.id.ivOnlineAvatar)
            // Blank or null avatars skip Glide and keep the layout's default image. Paths starting
            // with "/" are prefixed with the media host, and absolute URLs are used as they are.
            user.avatar_url?.takeIf { it.isNotBlank() }?.let { raw ->
                val url = if (raw.startsWith("/")) "https://media-host.example$raw" else raw
                Glide.with(this).load(url).placeholder(R.drawable.ic_person).into(ivAvatar)
            }

            val flPremiumBadge = itemView.findViewById<View>(R.id.flPremiumBadge)
            // The premium badge is optional in the layout, so a missing view is skipped.
            flPremiumBadge?.visibility = if (user.is_premium) View.VISIBLE else View.GONE

            itemView.setOnClickListener {
                val intent = Intent(requireContext(), UserProfileActivity::class.java).apply {
                    // The tapped user's id is passed to the profile screen under "user_id".
                    putExtra("user_id", user.id)
                }
                startActivity(intent)
            }
            container.addView(itemView)
        }
    }

    /**
     * Shows either the list or the empty text, then installs a new adapter over a mutable copy of
     * the posts so that likes can replace entries.
     */
    internal fun bindPosts(posts: List<PostPayload>, rvPosts: RecyclerView, emptyView: TextView) {
        val hasPosts = posts.isNotEmpty()
        rvPosts.visibility = if (hasPosts) View.VISIBLE else View.GONE
        emptyView.visibility = if (hasPosts) View.GONE else View.VISIBLE

        val ctx = requireContext()
        // Without a stored token it returns after setting visibility, leaving the previous
        // adapter, if any, in place.
        val token = TokenStore.read(ctx) ?: return
        val api = PrilafenApiClient.create(token = token)
        // The adapter's like coroutines run in the fragment's lifecycleScope, not the view's.
        rvPosts.adapter = HomePostAdapter(posts.toMutableList(), api, lifecycleScope)
    }

    /**
     * Binds feed posts. items is mutable because a like swaps in an updated copy of the post at
     * its position.
     */
    class HomePostAdapter(
        val items: MutableList<PostPayload>,
        val api: PrilafenApiService,
        private val coroutineScope: CoroutineScope
    ) : RecyclerView.Adapter<HomePostAdapter.ViewHolder>() {

        /**
         * Looks up every child view once per holder, so binding only assigns values.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvAuthorName: TextView = view.findViewById(R.id.tvAuthorName)
            val tvPostTime: TextView = view.findViewById(R.id.tvPostTime)
            val tvPostContent: TextView = view.findViewById(R.id.tvPostContent)
            val ivAuthorAvatar: ImageView = view.findViewById(R.id.ivAuthorAvatar)
            val ivPostImage: ImageView = view.findViewById(R.id.ivPostImage)
            val btnLike: View = view.findViewById(R.id.btnLike)
            val ivLike: ImageView = view.findViewById(R.id.ivLike)
            val tvLikeCount: TextView = view.findViewById(R.id.tvLikeCount)
            val btnComment: View = view.findViewById(R.id.btnComment)
            val tvCommentCount: TextView = view.findViewById(R.id.tvCommentCount)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_post_exact, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Every field below is set on each bind, including the fallback branches, because
            // holders are recycled and would otherwise keep values from an earlier post.
            val p = items[position]

            // Each text field falls back in order: name or display_name for the author, time_ago
            // or created_at for the time, and content or body for the text. A fixed label is used
            // when all are missing.
            holder.tvAuthorName.text = p.user?.name ?: p.user?.display_name ?: "Pengguna"
            holder.tvPostTime.text = p.time_ago ?: p.created_at ?: "Baru saja"
            holder.tvPostContent.text = p.content ?: p.body ?: ""

            // The profile avatar wins over the user's own avatar. A leading "/" marks a path
            // relative to the media host.
            var avatar = p.user?.profile?.avatar_url ?: p.user?.avatar_url
            if (avatar != null && avatar.startsWith("/")) {
                avatar = "https://media-host.example" + avatar
            }
            if (!avatar.isNullOrBlank()) {
                Glide.with(holder.itemView).load(avatar).placeholder(R.drawable.ic_person).into(holder.ivAuthorAvatar)
            } else {
                // The placeholder is set explicitly so a recycled holder does not keep the
                // previous author's image.
                holder.ivAuthorAvatar.setImageResource(R.drawable.ic_person)
            }

            // Only the first media item is shown. A null or blank path hides the image view.
            val firstMedia = p.media?.firstOrNull()
            if (firstMedia?.path != null && firstMedia.path.isNotBlank()) {
                holder.ivPostImage.visibility = View.VISIBLE
                val mediaUrl = if (firstMedia.path.startsWith("/")) "https://media-host.example" + firstMedia.path else firstMedia.path
                Glide.with(holder.itemView).load(mediaUrl).into(holder.ivPostImage)
            } else {
                holder.ivPostImage.visibility = View.GONE
            }

            holder.tvLikeCount.text = p.likes_count.toString()
            holder.tvCommentCount.text = p.comments_count.toString()

            // Liked Style check
            val likedColor = Color.parseColor("#177146")
            val unlikedColor = Color.parseColor("#8E98A8")
            // The like state tints the icon and the count with the same color, so both change
            // together when the post is rebound.
            holder.ivLike.setColorFilter(if (p.is_liked) likedColor else unlikedColor)
            holder.tvLikeCount.setTextColor(if (p.is_liked) likedColor else unlikedColor)

            // Setup listeners
            val openProfile = {
                val intent = Intent(holder.itemView.context, UserProfileActivity::class.java).apply {
                    // The author id may be null and is passed as given.
                    putExtra("user_id", p.user?.id)
                }
                holder.itemView.context.startActivity(intent)
            }
            holder.ivAuthorAvatar.setOnClickListener { openProfile() }
            holder.tvAuthorName.setOnClickListener { openProfile() }

            // Recomputes the same URL as the bind code and opens it full screen, fitted to the
            // screen. Tapping the image closes the dialog.
            holder.ivPostImage.setOnClickListener {
                if (firstMedia?.path != null && firstMedia.path.isNotBlank()) {
                    val imageUrl = if (firstMedia.path.startsWith("/")) "https://media-host.example" + firstMedia.path else firstMedia.path
                    val dialog = android.app.Dialog(holder.itemView.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    val imageView = android.widget.ImageView(holder.itemView.context).apply {
                        layoutParams = android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
                    }
                    Glide.with(holder.itemView.context).load(imageUrl).into(imageView)
                    imageView.setOnClickListener { dialog.dismiss() }
                    dialog.setContentView(imageView)
                    dialog.show()
                }
            }

            holder.btnComment.setOnClickListener {
                val intent = Intent(holder.itemView.context, PostDetailActivity::class.java).apply {
                    // The comment button opens the post detail screen with the post id.
                    putExtra("post_id", p.id)
                }
                holder.itemView.context.startActivity(intent)
            }

            // The like is applied optimistically. State and count flip locally before the request,
            // and the count never drops below zero: 3 liked becomes 2, 0 liked stays 0. The
            // unchanged post and the bind-time position are passed to PostLikeToggle.
            holder.btnLike.setOnClickListener {
                // Posts without an id ignore the tap.
                p.id?.let { postId ->
                    val original = p
                    val isCurrentlyLiked = original.is_liked
                    val newLikedState = !isCurrentlyLiked
                    var newLikesCount = original.likes_count
                    if (isCurrentlyLiked) {
                        newLikesCount--
                        if (newLikesCount < 0) newLikesCount = 0
                    } else {
                        newLikesCount++
                    }
                    
                    val updatedPost = original.copy(is_liked = newLikedState, likes_count = newLikesCount)
                    // Replacing the entry and notifying the change rebinds this holder, so the new
                    // state and count show at once and the listeners capture the updated post.
                    items[position] = updatedPost
                    notifyItemChanged(position)

                    coroutineScope.launch {
                        // The launch is tied to the adapter's scope, so it stops if that scope is
                        // cancelled.
                        PostLikeToggle(isCurrentlyLiked, this@HomePostAdapter, postId, position, original, holder).run()
                    }
                }
            }
        }

        /**
         * Counts the mutable list, which a like never grows or shrinks.
         */
        override fun getItemCount(): Int = items.size
    }

    /**
     * Read-only adapter for search results. A new instance is made for each set of results.
     */
    private class SearchUserAdapter(private val users: List<UserSearchPayload>) : RecyclerView.Adapter<SearchUserAdapter.ViewHolder>() {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvName: TextView = view.findViewById(R.id.tvName)
            val tvUsername: TextView = view.findViewById(R.id.tvUsername)
            val ivAvatar: ImageView = view.findViewById(R.id.ivAvatar)
            val ivPremiumBadge: ImageView = view.findViewById(R.id.ivPremiumBadge)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_user, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val user = users[position]
            // Name and username are shown as they are, with no fallback.
            holder.tvName.text = user.name
            holder.tvUsername.text = user.username

            holder.ivPremiumBadge.visibility = if (user.is_premium) View.VISIBLE else View.GONE

            // Uses the same relative-path prefixing as the feed. Without a usable avatar the
            // placeholder is set so a recycled row does not show another user's picture.
            user.avatar_url?.takeIf { it.isNotBlank() }?.let { raw ->
                val url = if (raw.startsWith("/")) "https://media-host.example$raw" else raw
                Glide.with(holder.itemView).load(url).placeholder(R.drawable.ic_person).into(holder.ivAvatar)
            } ?: run {
                holder.ivAvatar.setImageResource(R.drawable.ic_person)
            }

            holder.itemView.setOnClickListener {
                val intent = Intent(holder.itemView.context, UserProfileActivity::class.java).apply {
                    // Opens the tapped user's profile, the same way as the online strip.
                    putExtra("user_id", user.id)
                }
                holder.itemView.context.startActivity(intent)
            }
        }

        override fun getItemCount(): Int = users.size
    }

    companion object {
        /**
         * Shows the unread count on the notifications button, creating and attaching the badge
         * only on the first positive count. For example, 3 creates a badge showing 3, 0 then hides
         * it, and 5 reuses the same drawable showing 5.
         */
        fun updateBadge(badgeRef: kotlin.jvm.internal.Ref.ObjectRef<com.google.android.material.badge.BadgeDrawable?>, fragment: HomeFragment, btnNotifications: View, appBar: FrameLayout, unreadNotifications: Int) {
            if (unreadNotifications > 0) {
                if (badgeRef.element == null) {
                    // Created with the fragment's context, so the fragment must be attached when a
                    // positive count first arrives.
                    badgeRef.element = com.google.android.material.badge.BadgeDrawable.create(fragment.requireContext())
                    // Anchors the badge to the button inside the app bar.
                    com.google.android.material.badge.BadgeUtils.attachBadgeDrawable(badgeRef.element!!, btnNotifications, appBar)
                }
                badgeRef.element?.number = unreadNotifications
                badgeRef.element?.isVisible = true
            } else {
                // Zero or negative counts only hide the badge. The drawable stays attached for
                // reuse, and nothing is created when no badge exists yet.
                badgeRef.element?.isVisible = false
            }
        }
    }
}
