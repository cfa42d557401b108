/*
 * Shows a scrolling list of premium-plan transactions fetched page by page from the API, with
 * swipe-to-refresh and loading of further pages as the user nears the end. onCreate wires up the
 * list, the refresh gesture and the scroll listener, and each of these leads into
 * loadTransactions. That method fetches the page named by currentPage inside a lifecycle
 * coroutine. Fetched rows go into one shared list that the nested adapter reads directly, so each
 * change to that list is followed by a full adapter refresh. The paging flags currentPage,
 * isLoading and isLastPage are shared by the scroll listener, the refresh handler and the
 * coroutine.
 */
package com.prilafen.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.launch

/**
 * Activity riwayat transaksi premium, dengan pagination dan pull-to-refresh.
 */
class TransactionHistoryActivity : AppCompatActivity() {

    /**
     * One-based number of the page most recently requested; the scroll listener raises it before a
     * load, and a failed load lowers it again.
     */
    private var currentPage = 1
    /**
     * Set while a request is in flight, so the scroll listener does not start another page on top
     * of it.
     */
    private var isLoading   = false
    /**
     * Set once a page comes back empty and cleared only by pull-to-refresh, so scrolling stops
     * asking for more after the end.
     */
    private var isLastPage  = false
    /**
     * The adapter is built on this same list object, so the list must be changed in place rather
     * than replaced.
     */
    private val transactionList = mutableListOf<Map<String, Any?>>()

    private lateinit var rvTransactions: RecyclerView
    private lateinit var adapter: TransactionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        rvTransactions = findViewById(R.id.rvTransactions)
        rvTransactions.layoutManager = LinearLayoutManager(this)
        adapter = TransactionAdapter(transactionList)
        rvTransactions.adapter = adapter

        // Pull-to-refresh
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // Resetting the page and the end flag first makes the refresh fetch page 1 and lets
            // scrolling resume paging afterwards.
            currentPage = 1
            isLastPage  = false
            loadTransactions(isRefresh = true)
        }

        // Infinite scroll
        rvTransactions.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    val lm          = recyclerView.layoutManager as LinearLayoutManager
                    val visible     = lm.childCount
                    val total       = lm.itemCount
                    val firstVisible= lm.findFirstVisibleItemPosition()
                    // Fires once the last row is on screen: with 5 rows visible starting at
                    // position 15 of 20 items, 5 + 15 >= 20, so the next page is requested.
                    if (!isLoading && !isLastPage && visible + firstVisible >= total) {
                        currentPage++
                        loadTransactions()
                    }
                }
            }
        })

        loadTransactions()
    }

    // Memuat halaman transaksi ke-currentPage
    private fun loadTransactions(isRefresh: Boolean = false) {
        val token       = TokenStore(this).getToken()
        val progressBar = findViewById<View>(R.id.pbLoading)
        val emptyView   = findViewById<View>(R.id.tvEmptyState)
        val endOfList   = findViewById<View>(R.id.tvEndOfList)
        val swipeRefresh= findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)

        // The full-screen spinner appears only for the first load; a refresh relies on the swipe
        // indicator, and later pages show no spinner.
        if (!isRefresh && currentPage == 1) progressBar.visibility = View.VISIBLE
        isLoading = true
        // Snapshot of the page this call was made for, compared after the request returns to see
        // whether currentPage has moved on.
        val page = currentPage

        lifecycleScope.launch {
            try {
                val response = PrilafenApiClient.create(token = token).transactions(currentPage)
                // A page answer that a refresh has since replaced is dropped.
                if (page != currentPage) return@launch
                val data = response.data ?: emptyList()

                // The list is cleared only once the new first page has arrived, so old rows stay
                // visible during a refresh.
                if (isRefresh || currentPage == 1) transactionList.clear()

                if (data.isEmpty()) {
                    // An empty page marks the end; on page 1 it leaves the list empty, so the
                    // empty-state view is shown instead of the end-of-list marker.
                    isLastPage = true
                    if (currentPage > 1) endOfList.visibility = View.VISIBLE
                } else {
                    transactionList.addAll(data)
                    endOfList.visibility = View.GONE
                }

                // A full data-set notification is used because the list may have been cleared as
                // well as extended.
                adapter.notifyDataSetChanged()
                emptyView.visibility = if (transactionList.isEmpty()) View.VISIBLE else View.GONE

            } catch (_: Exception) {
                // A failed next page is requested again by the next scroll.
                if (currentPage > 1) currentPage--
                Toast.makeText(
                    this@TransactionHistoryActivity,
                    "Gagal memuat riwayat transaksi",
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                // This also runs when a stale answer is dropped by the early return, so the
                // loading flag and both spinners are reset in that case too.
                isLoading = false
                progressBar.visibility = View.GONE
                swipeRefresh.isRefreshing = false
            }
        }
    }

    // ─── Adapter ────────────────────────────────────────────────────────────────

    class TransactionAdapter(
        private val items: List<Map<String, Any?>>
    ) : RecyclerView.Adapter<TransactionAdapter.ViewHolder>() {

        /**
         * Looks up each row's views once at inflation, so binding only sets their content.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvInvoiceNumber: TextView    = view.findViewById(R.id.tvInvoiceNumber)
            val tvPlanName: TextView         = view.findViewById(R.id.tvPlanName)
            val tvDate: TextView             = view.findViewById(R.id.tvDate)
            val tvAmount: TextView           = view.findViewById(R.id.tvAmount)
            val llBadge: View                = view.findViewById(R.id.llBadge)
            val ivBadgeIcon: ImageView       = view.findViewById(R.id.ivBadgeIcon)
            val tvBadgeStatus: TextView      = view.findViewById(R.id.tvBadgeStatus)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_transaction, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item          = items[position]
            val invoiceNumber = item["invoice_number"]?.toString() ?: ""
            val status        = item["status"]?.toString() ?: "pending"
            val paidAt        = item["paid_at"]?.toString()
            val createdAt     = item["created_at"]?.toString() ?: ""
            // A numeric amount is cut to a whole number (49999.9 becomes 49999); a non-numeric
            // value is printed as it is.
            val amount        = (item["amount"] as? Number)?.toLong() ?: item["amount"] ?: "0"
            @Suppress("UNCHECKED_CAST")
            val premPlan      = item["premium_plan"] as? Map<String, Any?>
            val planName      = premPlan?.get("name")?.toString() ?: "Premium"

            holder.tvInvoiceNumber.text = invoiceNumber
            holder.tvPlanName.text      = planName
            // A numeric amount is shown as a whole number with no other formatting. A missing amount
            // shows "Rp 0".
            holder.tvAmount.text        = "Rp $amount"

            // Prefers the payment time over the creation time and keeps its first ten characters,
            // for example the date part of a timestamp written as yyyy-MM-ddTHH:mm:ss.
            val displayDate = paidAt?.take(10) ?: createdAt.take(10)
            holder.tvDate.text = displayDate

            // Badge style berdasarkan status
            val ctx = holder.itemView.context
            // Status matching ignores case; a missing status counts as pending and shows
            // "Menunggu", and any status other than paid, selesai or pending shows "Dibatalkan".
            if (status.equals("paid", true) || status.equals("selesai", true)) {
                holder.llBadge.background = ContextCompat.getDrawable(ctx, R.drawable.bg_badge_success)
                holder.ivBadgeIcon.setImageResource(R.drawable.ic_check_circle)
                holder.ivBadgeIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.prilafen_primary_container))
                holder.tvBadgeStatus.text = "Selesai"
                holder.tvBadgeStatus.setTextColor(ContextCompat.getColor(ctx, R.color.prilafen_primary_container))
            } else {
                holder.llBadge.background = ContextCompat.getDrawable(ctx, R.drawable.bg_badge_error)
                holder.ivBadgeIcon.setImageResource(R.drawable.ic_cancel)
                holder.ivBadgeIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.prilafen_error))
                holder.tvBadgeStatus.text = if (status.equals("pending", true)) "Menunggu" else "Dibatalkan"
                holder.tvBadgeStatus.setTextColor(ContextCompat.getColor(ctx, R.color.prilafen_error))
            }
        }

        override fun getItemCount(): Int = items.size
    }
}
