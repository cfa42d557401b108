/*
 * Debounces typing in the search field. Each text change cancels the pending search coroutine and
 * starts a new one in the fragment's lifecycle scope, which waits 500 ms and then passes the
 * trimmed query and the held views to HomeFragment.performSearch. The job is kept in a shared Ref
 * so each change can reach the previous one.
 */
package com.prilafen.chat

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.prilafen.chat.network.PrilafenApiService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchTextWatcher(private val searchJob: Ref.ObjectRef<Job?>, private val fragment: HomeFragment, private val ivClearSearch: ImageView, private val rvSearchResults: RecyclerView, private val tvSearchEmpty: TextView, private val rvPosts: RecyclerView, private val tvPostsEmpty: TextView, private val scrollOnlineUsers: HorizontalScrollView, private val layoutOnlineUsers: LinearLayout, private val tvOnlineEmpty: TextView, private val tvOnlineTitle: TextView?, private val tvRecentActivityTitle: TextView?, private val tvEndReached: TextView, private val viewPremiumContainer: View, private val viewPremiumStatusContainer: View, private val api: PrilafenApiService) : TextWatcher {
    /**
     * Only the final text is used, so the other two callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // Cancelling a job that is still waiting drops its search, so a query is searched only
        // once the text stays unchanged for 500 ms.
        searchJob.element?.cancel()
        searchJob.element = fragment.lifecycleScope.launch {
            delay(500)
            val query = s?.toString()?.trim() ?: ""
            fragment.performSearch(ivClearSearch, rvSearchResults, tvSearchEmpty, rvPosts, tvPostsEmpty, scrollOnlineUsers, layoutOnlineUsers, tvOnlineEmpty, tvOnlineTitle, tvRecentActivityTitle, tvEndReached, viewPremiumContainer, viewPremiumStatusContainer, api, query)
        }
    }
}
