/*
 * Loads the home screen in one pass. On page 1 it first fetches the profile, which sets the
 * greeting and either the premium card or a banner ad, and then up to five online users. For any
 * page it then fetches posts and either replaces the list or appends to it. It reads and writes
 * the fragment's currentPage, lastPage, isLoadingMore, isDataLoaded and adView, so the caller sets
 * currentPage before calling. Each request sits in runCatching so one failure doesn't stop the
 * rest, and is followed by ensureActive so a cancelled coroutine never touches views.
 */
package com.prilafen.chat

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilafen.chat.network.PrilafenApiService
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.AdManager
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import retrofit2.HttpException

// Memuat profil, pengguna online, dan daftar post untuk halaman Beranda.
suspend fun HomeFragment.loadHomeData(
    swipeRefresh: SwipeRefreshLayout, isRefresh: Boolean, api: PrilafenApiService,
    tvGreeting: TextView, view: View, layoutOnlineUsers: LinearLayout,
    scrollOnlineUsers: HorizontalScrollView, tvOnlineEmpty: TextView,
    rvPosts: RecyclerView, tvPostsEmpty: TextView, tvEndReached: TextView
            ) {
                if (currentPage == 1) {
                    // Kita bungkus dengan runCatching agar tab Beranda tetap dimuat walau profil gagal diambil
                    val profileResult = runCatching { api.profile() }
                    // runCatching also catches the cancellation of a destroyed view; stop there.
                    currentCoroutineContext().ensureActive()
                    
                    if (profileResult.isSuccess) {
                        val profile = profileResult.getOrThrow()
                        // Names are tried in order: the profile's display_name, then name, then
                        // the literal "Pengguna".
                        val displayName = profile.profile?.display_name ?: profile.name ?: "Pengguna"
                        tvGreeting.text = "Halo, $displayName"
                        
                        if (profile.is_premium) {
                            view.findViewById<View>(R.id.cardPremium)?.visibility = View.GONE
                            view.findViewById<View>(R.id.cardPremiumStatus)?.visibility = View.VISIBLE
                            // premium_until is cut at the first "T", so an ISO-style timestamp
                            // shows only its date part, and a null value shows "Aktif".
                            view.findViewById<TextView>(R.id.tvPremiumExpiryHome)?.text = 
                                "Masa Aktif s.d: ${profile.premium_until?.substringBefore("T") ?: "Aktif"}"
                        } else {
                            // Load Ad Banner untuk non-premium user
                            val adContainer = view.findViewById<FrameLayout>(R.id.adContainerView)
                            if (adContainer != null) {
                                // The returned banner is kept in the fragment's adView; the
                                // profile is handed to AdManager along with the container.
                                adView = AdManager.loadBannerAd(requireContext(), adContainer, profile)
                            }
                        }
                    } else {
                        val error = profileResult.exceptionOrNull()
                        // A rejected session (401) ends here: token cleared, back to login.
                        if (error is HttpException && error.code() == 401) {
                            TokenStore.clear(requireContext())
                            // NEW_TASK together with CLEAR_TASK drops the existing back stack, so
                            // Back cannot return to this screen; finish() then ends the current
                            // activity too.
                            startActivity(Intent(requireContext(), LoginActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            })
                            requireActivity().finish()
                            // This early return skips online users, posts and the final flag
                            // resets, so isRefreshing and isLoadingMore keep their old values.
                            return
                        }
                        // Log error tanpa toast agar UI tetap bisa memuat list post-nya
                        error?.printStackTrace()
                        
                        val adContainer = view.findViewById<FrameLayout>(R.id.adContainerView)
                        if (adContainer != null) {
                            // A failed profile still gets a banner, with a null profile, so the ad
                            // path runs as it would for a non-premium user.
                            adView = AdManager.loadBannerAd(requireContext(), adContainer, null)
                        }
                    }

                    // A failed request and a null data field both end up as an empty list, so the
                    // online section is still bound.
                    val onlineResult = runCatching { api.onlineUsers(5).data ?: emptyList() }
                    currentCoroutineContext().ensureActive()
                    bindOnlineUsers(onlineResult.getOrDefault(emptyList()), layoutOnlineUsers, scrollOnlineUsers, tvOnlineEmpty)
                }

                val postsResult = runCatching { api.posts(currentPage) }
                currentCoroutineContext().ensureActive()
                if (postsResult.isSuccess) {
                    val response = postsResult.getOrThrow()
                    // A missing last_page counts as 1, which marks the first page as the end.
                    lastPage = response.last_page ?: 1
                    val data = response.data ?: emptyList()
                    if (currentPage == 1) {
                        bindPosts(data, rvPosts, tvPostsEmpty)
                    } else {
                        // Appending works only when the adapter is a HomePostAdapter; otherwise
                        // the page is dropped. With 10 items shown and 10 fetched, this inserts
                        // the range starting at 10 with a count of 10.
                        val adapter = rvPosts.adapter as? HomeFragment.HomePostAdapter
                        if (adapter != null) {
                            val startPosition = adapter.items.size
                            adapter.items.addAll(data)
                            adapter.notifyItemRangeInserted(startPosition, data.size)
                        }
                    }
                    
                    // Update UI End of List
                    tvEndReached.isVisible = currentPage >= lastPage && (rvPosts.adapter?.itemCount ?: 0) > 0
                } else if (currentPage == 1) {
                    // Only a failed first page clears the list; a failed later page leaves the
                    // shown posts untouched and is requested again by the next scroll.
                    bindPosts(emptyList(), rvPosts, tvPostsEmpty)
                } else {
                    // This undoes the caller's increment: a failed page 3 sets currentPage back to
                    // 2, so the next load asks for 3 again.
                    currentPage--
                }

                // Selesai memuat
                swipeRefresh.isRefreshing = false
                // These resets run on every path except the 401 return, and isDataLoaded is set
                // even when posts failed.
                isLoadingMore = false
                isDataLoaded = true
                
                // The toast depends only on the posts result, so a refresh with a failed profile
                // still reports success.
                if (isRefresh && postsResult.isSuccess) {
                    Toast.makeText(requireContext(), "Berhasil diperbarui", Toast.LENGTH_SHORT).show()
                }
            }
