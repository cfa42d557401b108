/*
 * Shows another user's profile: the launching intent supplies the user id, and the stored token
 * builds the API client. Profile and first post page then load in separate lifecycle-bound
 * coroutines. loadProfile fills the header, distance, avatar and chips, and wires the chat and
 * follow buttons; loadPosts creates or extends ProfilePostAdapter. Paging state (currentPage,
 * lastPage, isLoadingMore) is shared: the scroll listener advances the page and raises the flag,
 * and loadPosts clears it once its request ends. Follow and like taps update the screen first and
 * revert if the request fails.
 */
package com.prilafen.chat

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.StartChatRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.PrilafenApiService
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.AdManager
import java.io.Serializable
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UserProfileActivity : AppCompatActivity() {

    /**
     * -1 is the sentinel for a missing or absent "user_id" extra; onCreate finishes the activity
     * before any request when it stays -1.
     */
    private var userId: Int = -1
    /**
     * Assigned in onCreate only after a token is found, so loadProfile, loadPosts and the adapter
     * must not run before that point.
     */
    private lateinit var api: PrilafenApiService
    
    private lateinit var rvPosts: androidx.recyclerview.widget.RecyclerView
    private lateinit var tvEmptyPosts: android.widget.TextView
    private lateinit var pbLoadingPosts: android.widget.ProgressBar

    /**
     * Set by the scroll listener before it requests a page and cleared at the end of every
     * loadPosts coroutine, so only one extra page request runs at a time.
     */
    private var isLoadingMore = false
    /**
     * The page number loadPosts sends; it is raised before the request and lowered again if that
     * later page fails.
     */
    private var currentPage = 1
    /**
     * Taken from each response's last_page (1 when absent), so with no response yet the listener
     * never asks for page 2.
     */
    private var lastPage = 1
    private lateinit var nsvProfile: androidx.core.widget.NestedScrollView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)

        // The extra is read with -1 as its default, which matches the sentinel checked next.
        userId = intent.getIntExtra("user_id", -1)
        if (userId == -1) {
            Toast.makeText(this, "Pengguna tidak ditemukan", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Without a stored token the screen closes silently, unlike the missing-user case which
        // shows a toast first.
        val token = TokenStore.read(this)
        if (token == null) {
            finish()
            return
        }

        api = PrilafenApiClient.create(token = token)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        rvPosts = findViewById(R.id.rvRecentPosts)
        tvEmptyPosts = findViewById(R.id.tvEmptyPosts)
        pbLoadingPosts = findViewById(R.id.pbLoadingPosts)
        nsvProfile = findViewById(R.id.nsvProfile)
        
        rvPosts.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)

        // Fires only when the scroll offset equals content height minus viewport height, i.e.
        // exactly at the bottom; with a 3000px child in a 1200px view this is scrollY 1800.
        nsvProfile.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            if (scrollY == (v.getChildAt(0).measuredHeight - v.measuredHeight)) {
                // Skips while a page is in flight or when the last page is already loaded, e.g.
                // currentPage 3 of lastPage 3.
                if (!isLoadingMore && currentPage < lastPage) {
                    isLoadingMore = true
                    // Incremented before loadPosts reads currentPage, so the request asks for the
                    // next page.
                    currentPage++
                    pbLoadingPosts.visibility = View.VISIBLE
                    loadPosts()
                }
            }
        })

        // Both loads start independent coroutines; neither waits for the other, so header and
        // posts may fill in either order.
        loadProfile()
        loadPosts()
    }

    /**
     * Current follow state as shown on screen; the follow click handler reads it to choose the
     * next state and to remember the one to restore.
     */
    private var isFollowing = false

    /**
     * Sets isFollowing and restyles the button in one place, so the field and the visible state
     * stay in step: filled with white text when following, outlined in the green colour otherwise.
     */
    private fun updateFollowUI(following: Boolean, tvFollow: TextView, ivFollow: ImageView, btnFollow: View) {
        isFollowing = following
        if (isFollowing) {
            tvFollow.text = "Mengikuti"
            tvFollow.setTextColor(Color.WHITE)
            ivFollow.setColorFilter(Color.WHITE)
            btnFollow.setBackgroundResource(R.drawable.bg_user_profile_btn_solid)
        } else {
            tvFollow.text = "Ikuti"
            tvFollow.setTextColor(Color.parseColor("#177146"))
            ivFollow.setColorFilter(Color.parseColor("#177146"))
            btnFollow.setBackgroundResource(R.drawable.bg_user_profile_btn_outline)
        }
    }

    private fun loadProfile() {
        lifecycleScope.launch {
            // Any exception from the request, including network errors, lands in onFailure below
            // instead of crashing the coroutine.
            runCatching { api.userProfile(userId) }
                .onSuccess { payload ->
                    lifecycleScope.launch {
                        // A second request for the signed-in user's own profile; when its id
                        // equals userId the chat and follow buttons are hidden. Failure is ignored
                        // and leaves the buttons visible.
                        runCatching { api.profile() }.onSuccess { myProfile ->
                            if (myProfile.id == userId) {
                                findViewById<View>(R.id.layoutActionButtons).visibility = View.GONE
                            }
                        }
                    }

                    val profile = payload.profile
                    // Falls through profile name, profile display_name, top-level name, then a
                    // fixed default.
                    val name = profile?.name ?: profile?.display_name ?: payload.name ?: "Pengguna"
                    findViewById<TextView>(R.id.tvName).text = name
                    // Without a username, the name with spaces removed and lowercased is used,
                    // e.g. "Some Name" becomes "@somename"; with neither, "@user".
                    findViewById<TextView>(R.id.tvUsername).text = "@" + (payload.username ?: payload.name?.replace(" ", "")?.lowercase() ?: "user")
                    findViewById<TextView>(R.id.tvBio).text = profile?.bio ?: "Belum ada bio."

                    // profileClicks lives in the companion object, so the count carries across
                    // every instance of this activity in the process; an interstitial is shown on
                    // the 3rd, 6th, 9th... successful profile load.
                    profileClicks++
                    if (profileClicks % 3 == 0) {
                        AdManager.showInterstitial(this@UserProfileActivity, payload) { }
                    }

                    // Distance
                    val layoutDistance = findViewById<View>(R.id.layoutDistance)
                    val tvDistance = findViewById<TextView>(R.id.tvDistance)
                    if (payload.distance_meters != null) {
                        layoutDistance.visibility = View.VISIBLE
                        val dist = payload.distance_meters
                        // Distances of 1000 m or more are shown in kilometres: 2000 gives "2 km",
                        // 1500 gives "1.5 km", 1049 gives "1.0 km" through %.1f, and 850 stays
                        // "850 m".
                        val distStr = if (dist >= 1000) {
                            val km = dist / 1000.0
                            if (km % 1.0 == 0.0) "${km.toInt()} km" else String.format(Locale.US, "%.1f km", km)
                        } else { "$dist m" }
                        tvDistance.text = "Berjarak $distStr dari kamu"
                    } else {
                        layoutDistance.visibility = View.GONE
                    }

                    // Premium Badge
                    findViewById<View>(R.id.flPremiumBadge).visibility = if (payload.is_premium) View.VISIBLE else View.GONE

                    // Load Avatar
                    var avatarUrl = profile?.avatar_url ?: payload.avatar_url
                    // A path starting with "/" is treated as relative and prefixed with the fixed
                    // host; absolute URLs pass unchanged.
                    if (avatarUrl?.startsWith("/") == true) avatarUrl = "https://chatservice.example$avatarUrl"
                    val ivAvatar = findViewById<ImageView>(R.id.ivAvatar)
                    // Null or blank URLs show the placeholder drawable directly instead of handing
                    // Glide an empty source.
                    if (!avatarUrl.isNullOrBlank()) {
                        Glide.with(this@UserProfileActivity)
                            .load(avatarUrl)
                            .placeholder(R.drawable.ic_person)
                            .into(ivAvatar)
                    } else {
                        ivAvatar.setImageResource(R.drawable.ic_person)
                    }

                    // Interests and City Chips
                    val flexInterests = findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.flexInterests)
                    // Cleared first so chips from an earlier fill of this layout are not left in
                    // place.
                    flexInterests.removeAllViews()

                    // Builds a chip from code; dp sizes are turned into pixels by multiplying by
                    // display density, e.g. 12dp padding at density 2.0 becomes 24px.
                    fun addChip(icon: Int, text: String) {
                        val chip = android.widget.LinearLayout(this@UserProfileActivity).apply {
                            orientation = android.widget.LinearLayout.HORIZONTAL
                            gravity = android.view.Gravity.CENTER_VERTICAL
                            setBackgroundResource(R.drawable.bg_user_profile_chip)
                            setPadding((12 * resources.displayMetrics.density).toInt(), (6 * resources.displayMetrics.density).toInt(), (12 * resources.displayMetrics.density).toInt(), (6 * resources.displayMetrics.density).toInt())
                            
                            val params = com.google.android.flexbox.FlexboxLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                // Right and bottom margins of 8dp space chips apart as the flexbox
                                // wraps them onto new lines.
                                setMargins(0, 0, (8 * resources.displayMetrics.density).toInt(), (8 * resources.displayMetrics.density).toInt())
                            }
                            layoutParams = params
                        }
                        
                        val iv = ImageView(this@UserProfileActivity).apply {
                            layoutParams = android.widget.LinearLayout.LayoutParams((14 * resources.displayMetrics.density).toInt(), (14 * resources.displayMetrics.density).toInt())
                            setImageResource(icon)
                            setColorFilter(Color.parseColor("#177146"))
                        }
                        
                        val tv = TextView(this@UserProfileActivity).apply {
                            layoutParams = android.widget.LinearLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply { setMargins((4 * resources.displayMetrics.density).toInt(), 0, 0, 0) }
                            this.text = text
                            setTextColor(Color.parseColor("#177146"))
                            textSize = 12f
                            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                        }
                        
                        chip.addView(iv)
                        chip.addView(tv)
                        flexInterests.addView(chip)
                    }
                    
                    // The city chip is added first, so it always precedes the interest chips; the
                    // !! below is reached only when city is non-null and non-blank.
                    if (!profile?.city.isNullOrBlank()) {
                        addChip(R.drawable.ic_location_city, profile?.city!!)
                    }
                    
                    // A null interests list adds nothing; each entry gets its own chip with the
                    // same icon.
                    payload.interests?.forEach { interest ->
                        addChip(R.drawable.ic_music_note, interest)
                    }

                    // The listener captures name, avatarUrl (already prefixed) and
                    // payload.is_online from this load, and passes them to the chat screen
                    // together with the chat id returned by startChat.
                    findViewById<View>(R.id.btnChat).setOnClickListener {
                        lifecycleScope.launch {
                            runCatching {
                                api.startChat(StartChatRequest(userId))
                            }.onSuccess { chat ->
                                val intent = Intent(this@UserProfileActivity, ChatRoomActivity::class.java)
                                intent.putExtra("CHAT_ID", chat.id)
                                intent.putExtra("USER_ID", userId)
                                intent.putExtra("USER_NAME", name)
                                intent.putExtra("USER_AVATAR", avatarUrl)
                                intent.putExtra("USER_IS_ONLINE", payload.is_online)
                                startActivity(intent)
                            }.onFailure { e ->
                                Log.e("UserProfileActivity", "Gagal memulai chat", e)
                                Toast.makeText(this@UserProfileActivity, "Gagal memulai chat: ${e.message}", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    val btnFollow = findViewById<View>(R.id.btnFollow)
                    val tvFollow = findViewById<TextView>(R.id.tvFollow)
                    val ivFollow = findViewById<ImageView>(R.id.ivFollow)
                    
                    // Initial follow state from API
                    updateFollowUI(payload.is_following, tvFollow, ivFollow, btnFollow)

                    btnFollow.setOnClickListener {
                        // prevState is captured before the optimistic toggle, because
                        // updateFollowUI overwrites isFollowing immediately.
                        val prevState = isFollowing
                        updateFollowUI(!isFollowing, tvFollow, ivFollow, btnFollow) // Optimistic UI update

                        lifecycleScope.launch {
                            runCatching {
                                // The same call is made whether the tap follows or unfollows; only
                                // a thrown error triggers the revert below.
                                api.followUser(userId)
                            }.onFailure {
                                // Revert on failure
                                updateFollowUI(prevState, tvFollow, ivFollow, btnFollow)
                                Toast.makeText(this@UserProfileActivity, "Gagal mengubah status", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                .onFailure { e ->
                    e.printStackTrace()
                    // The header keeps its layout defaults and the buttons stay unwired when the
                    // profile request fails.
                    Toast.makeText(this@UserProfileActivity, "Gagal memuat profil", Toast.LENGTH_SHORT).show()
                }
        }
    }

    companion object {
        /**
         * Process-wide counter shared by all instances; it resets only when the process restarts.
         */
        private var profileClicks = 0
    }

    private fun loadPosts() {
        lifecycleScope.launch {
            // The spinner is shown here only for the first page; for later pages the scroll
            // listener has already shown it.
            if (currentPage == 1) {
                pbLoadingPosts.visibility = View.VISIBLE
            }
            runCatching { api.posts(currentPage, userId) }
                .onSuccess { paginated ->
                    lastPage = paginated.last_page ?: 1
                    val posts = paginated.data ?: emptyList()
                    
                    if (currentPage == 1) {
                        if (posts.isEmpty()) {
                            tvEmptyPosts.visibility = View.VISIBLE
                            rvPosts.visibility = View.GONE
                        } else {
                            tvEmptyPosts.visibility = View.GONE
                            rvPosts.visibility = View.VISIBLE
                            // Page 1 installs a new adapter over a copy of the list, replacing any
                            // earlier one.
                            rvPosts.adapter = ProfilePostAdapter(posts.toMutableList(), api, lifecycleScope)
                        }
                    } else {
                        // Later pages append to the existing adapter's list and announce only the
                        // new range, e.g. 10 items plus 10 new are inserted at positions 10 to 19;
                        // if no adapter exists, the page is dropped.
                        val adapter = rvPosts.adapter as? ProfilePostAdapter
                        if (adapter != null) {
                            val oldSize = adapter.items.size
                            adapter.items.addAll(posts)
                            adapter.notifyItemRangeInserted(oldSize, posts.size)
                        }
                    }
                }
                .onFailure {
                    // A failure on the first page shows the empty state. A failure on a later page
                    // leaves the loaded posts in place, and the next scroll requests it again.
                    if (currentPage == 1) {
                        tvEmptyPosts.visibility = View.VISIBLE
                        rvPosts.visibility = View.GONE
                    } else {
                        currentPage--
                    }
                }
            // Runs after success or failure, so the spinner always hides and the scroll listener
            // can request again.
            pbLoadingPosts.visibility = View.GONE
            isLoadingMore = false
        }
    }

    /**
     * Shows a user's posts; items is public and mutable so loadPosts can append pages and the like
     * handler can swap single entries in place.
     */
    class ProfilePostAdapter(
        val items: MutableList<PostPayload>,
        private val api: PrilafenApiService,
        private val coroutineScope: CoroutineScope
    ) : RecyclerView.Adapter<ProfilePostAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post_exact, parent, false)
            return ViewHolder(view)
        }

        /**
         * Every bind resets every view it touches, including visibility and colours, because
         * recycled holders keep state from earlier posts.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val post = items[position]
            // Each text field falls back through alternative payload fields and ends at a fixed
            // default or an empty string.
            holder.tvAuthorName.text = post.user?.name ?: post.user?.display_name ?: "Pengguna"
            holder.tvPostTime.text = post.time_ago ?: post.created_at ?: "Baru saja"
            holder.tvPostContent.text = post.content ?: post.body ?: ""

            // The avatar comes from the nested profile first and then the user record, with the
            // same relative-path prefixing as the profile header.
            var avatarUrl = post.user?.profile?.avatar_url ?: post.user?.avatar_url
            if (avatarUrl?.startsWith("/") == true) {
                avatarUrl = "https://chatservice.example$avatarUrl"
            }
            
            if (!avatarUrl.isNullOrBlank()) {
                Glide.with(holder.itemView).load(avatarUrl).placeholder(R.drawable.ic_person).into(holder.ivAuthorAvatar)
            } else {
                holder.ivAuthorAvatar.setImageResource(R.drawable.ic_person)
            }

            // Premium Badge
            val flBadge = holder.itemView.findViewById<View>(R.id.flPremiumBadge)
            // The lookup uses safe calls, so layouts without the badge view are left alone.
            if (post.user?.is_premium == true) {
                flBadge?.visibility = View.VISIBLE
            } else {
                flBadge?.visibility = View.GONE
            }

            // Only the first media item is shown; the image view is hidden when there is none or
            // its path is blank.
            val firstMedia = post.media?.firstOrNull()
            if (firstMedia != null && !firstMedia.path.isNullOrBlank()) {
                holder.ivPostImage.visibility = View.VISIBLE
                var mediaUrl = firstMedia.path
                if (mediaUrl.startsWith("/")) {
                    mediaUrl = "https://chatservice.example$mediaUrl"
                }
                Glide.with(holder.itemView).load(mediaUrl).into(holder.ivPostImage)
            } else {
                holder.ivPostImage.visibility = View.GONE
            }

            // Counts are drawn from the item stored at this position, which the like handler
            // replaces before rebinding.
            holder.tvLikeCount.text = post.likes_count.toString()
            holder.tvCommentCount.text = post.comments_count.toString()

            val primaryColor = Color.parseColor("#177146")
            val grayColor = Color.parseColor("#8E98A8")
            if (post.is_liked) {
                holder.ivLike.setColorFilter(primaryColor)
                holder.tvLikeCount.setTextColor(primaryColor)
            } else {
                holder.ivLike.setColorFilter(grayColor)
                holder.tvLikeCount.setTextColor(grayColor)
            }

            // The media is read again from post at click time and opened in a fullscreen dialog;
            // tapping the image closes it.
            holder.ivPostImage.setOnClickListener {
                val firstMedia = post.media?.firstOrNull()
                if (firstMedia != null && !firstMedia.path.isNullOrBlank()) {
                    var url = firstMedia.path
                    if (url.startsWith("/")) url = "https://chatservice.example$url"
                    val dialog = Dialog(holder.itemView.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    val imageView = ImageView(holder.itemView.context).apply {
                        layoutParams = android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
                        scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    Glide.with(holder.itemView.context).load(url).into(imageView)
                    imageView.setOnClickListener { dialog.dismiss() }
                    dialog.setContentView(imageView)
                    dialog.show()
                }
            }

            holder.btnComment.setOnClickListener {
                val intent = android.content.Intent(holder.itemView.context, PostDetailActivity::class.java)
                // post.id is nullable and is passed as a Serializable extra, so a null id travels
                // as null.
                intent.putExtra("post_id", post.id as Serializable?)
                holder.itemView.context.startActivity(intent)
            }

            holder.btnLike.setOnClickListener {
                // Posts without an id ignore like taps.
                post.id?.let { postId ->
                    val wasLiked = post.is_liked
                    val newIsLiked = !wasLiked
                    // Unliking never drops the count below zero: 0 likes with is_liked true gives
                    // 0, while 4 likes gives 3; liking adds one.
                    val newLikesCount = if (wasLiked) maxOf(0, post.likes_count - 1) else post.likes_count + 1

                    // The copy replaces the entry at the position captured at bind time, and
                    // notifyItemChanged rebinds it so the new colour and count show before the
                    // request returns.
                    val updatedPost = post.copy(is_liked = newIsLiked, likes_count = newLikesCount)
                    items[position] = updatedPost
                    notifyItemChanged(position)

                    // The request runs in the activity's scope; on failure the original post
                    // object is restored at the same position and rebound.
                    coroutineScope.launch {
                        runCatching {
                            if (wasLiked) api.unlikePost(postId) else api.likePost(postId)
                        }.onFailure {
                            // Rollback on failure
                            items[position] = post
                            notifyItemChanged(position)
                        }
                    }
                }
            }
        }

        override fun getItemCount() = items.size

        /**
         * Looks up each child view once per inflated item so onBindViewHolder does not search the
         * tree on every bind.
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
    }
}
