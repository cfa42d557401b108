/*
 * Loads the signed-in user's notifications from the API and shows them as a list whose rows are
 * styled and routed by notification type. onCreate reads the stored token, shows a spinner while a
 * coroutine fetches, then shows either the empty state or the list through NotificationAdapter.
 * The adapter binds text, time, an unread dot and an icon for each row. Tapping an unread row
 * sends a background mark-read request and, at the same time, opens the screen that matches its
 * type, using ids taken from the item's data map.
 */
package com.prilafen.chat

import android.content.Intent
import android.net.Uri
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
import com.prilafen.chat.network.NotificationPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.launch

class NotificationsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        val btnBack = findViewById<View>(R.id.btnBack)
        val rvNotifications = findViewById<RecyclerView>(R.id.rvNotifications)
        val pbLoading = findViewById<View>(R.id.pbLoading)
        val llEmptyState = findViewById<View>(R.id.llEmptyState)

        btnBack.setOnClickListener { finish() }
        rvNotifications.layoutManager = LinearLayoutManager(this)

        // With no stored token the screen closes at once, so the fetch below is never started.
        val token = TokenStore.read(this) ?: return finish()

        lifecycleScope.launch {
            try {
                // Both the list and the empty state are hidden first, so only the spinner shows
                // while the request runs.
                rvNotifications.visibility = View.GONE
                llEmptyState.visibility = View.GONE
                pbLoading.visibility = View.VISIBLE
                
                val api = PrilafenApiClient.create(token = token)
                val response = api.notifications()
                // A null data field counts as an empty list and falls into the empty-state branch.
                val items = response.data ?: emptyList()
                
                pbLoading.visibility = View.GONE
                
                if (items.isEmpty()) {
                    llEmptyState.visibility = View.VISIBLE
                    rvNotifications.visibility = View.GONE
                } else {
                    llEmptyState.visibility = View.GONE
                    rvNotifications.visibility = View.VISIBLE
                    // A new adapter is built for each successful load and keeps that fixed list;
                    // rows are never added or removed afterwards.
                    rvNotifications.adapter = NotificationAdapter(items)
                }
            } catch (e: Exception) {
                // Any failure in creating the client or fetching ends here: the spinner hides and
                // a toast appears, while the list and the empty state both stay hidden.
                e.printStackTrace()
                pbLoading.visibility = View.GONE
                Toast.makeText(this@NotificationsActivity, "Gagal memuat notifikasi", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Binds each NotificationPayload to an item_notification row and attaches that row's click
     * behaviour.
     */
    class NotificationAdapter(
        private val items: List<NotificationPayload>
    ) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

        /**
         * Looks up each child view once per inflated row, so rebinding a recycled row does not
         * search the view tree again.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvTitle: TextView = view.findViewById(R.id.tvTitle)
            val tvBody: TextView = view.findViewById(R.id.tvBody)
            val tvTime: TextView = view.findViewById(R.id.tvTime)
            val vUnreadDot: View = view.findViewById(R.id.vUnreadDot)
            val flIconBg: View = view.findViewById(R.id.flIconBg)
            val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because RecyclerView attaches the row to the parent itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.tvTitle.text = item.title
            holder.tvBody.text = item.body
            
            val createdAt = item.created_at ?: ""
            // A non-empty created_at shows only its first 10 characters, so a 25-character
            // timestamp is cut to 10. A null or empty value shows the fixed fallback text instead.
            holder.tvTime.text = if (createdAt.length > 0) createdAt.take(10) else "Baru saja"

            // A null read_at marks the row unread. INVISIBLE is used rather than GONE, so the dot
            // keeps its space and the row layout does not shift.
            if (item.read_at == null) {
                holder.vUnreadDot.visibility = View.VISIBLE
            } else {
                holder.vUnreadDot.visibility = View.INVISIBLE
            }

            val context = holder.itemView.context
            // Only "post_like" gets the error-coloured heart. Every other type, including unknown
            // ones, gets the chat icon.
            if (item.type == "post_like") {
                holder.flIconBg.background = ContextCompat.getDrawable(context, R.drawable.bg_badge_error)
                holder.ivIcon.setImageResource(R.drawable.ic_favorite)
                holder.ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.prilafen_error))
            } else {
                holder.flIconBg.background = ContextCompat.getDrawable(context, R.drawable.bg_circle_icon_primary)
                holder.ivIcon.setImageResource(R.drawable.ic_chat)
                holder.ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.prilafen_primary_container))
            }

            // The listener captures this bind's item and holder. The same item decides both the
            // mark-read call and where navigation goes.
            holder.itemView.setOnClickListener {
                if (item.read_at == null) {
                    // The request runs in the hosting activity's lifecycleScope, and only when the
                    // context is an AppCompatActivity. Errors are swallowed and the dot is hidden
                    // whether or not the call succeeded.
                    val token = TokenStore.read(context)
                    if (token != null) {
                        val activity = context as? AppCompatActivity
                        activity?.lifecycleScope?.launch {
                            try {
                                val api = PrilafenApiClient.create(token = token)
                                api.markNotificationRead(item.id)
                            } catch (_: Throwable) {}
                            holder.vUnreadDot.visibility = View.INVISIBLE
                        }
                    }
                }

                // Navigation starts right away and does not wait for the mark-read request. Types
                // not listed here open nothing.
                when (item.type) {
                    "payment_success" -> {
                        context.startActivity(Intent(context, TransactionHistoryActivity::class.java))
                    }
                    "pending_payment" -> {
                        // The invoice is opened through ACTION_VIEW with whatever app handles the
                        // URL. Nothing happens if invoice_url is missing or is not a String.
                        val invoiceUrl = item.data?.get("invoice_url") as? String
                        if (invoiceUrl != null) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(invoiceUrl))
                            context.startActivity(intent)
                        }
                    }
                    "post_comment", "post_comment_thread", "post_like" -> {
                        // Any Number type is accepted and converted with toInt, so 12.0 becomes
                        // 12. Without a post_id, the main screen opens with NAVIGATE_TO set to
                        // "post".
                        val postId = (item.data?.get("post_id") as? Number)?.toInt()
                        if (postId != null) {
                            val intent = Intent(context, PostDetailActivity::class.java)
                            intent.putExtra("post_id", postId)
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, MainActivity::class.java)
                            intent.putExtra("NAVIGATE_TO", "post")
                            context.startActivity(intent)
                        }
                    }
                    "chat_message", "new_message" -> {
                        val chatId = (item.data?.get("chat_id") as? Number)?.toInt()
                        val userId = (item.data?.get("user_id") as? Number)?.toInt()
                        // CHAT_ID is required to open the chat room. USER_ID is added only when
                        // present, and USER_NAME falls back to a fixed label. Without a chat_id,
                        // the main screen opens on its chat section.
                        if (chatId != null) {
                            val intent = Intent(context, ChatRoomActivity::class.java)
                            intent.putExtra("CHAT_ID", chatId)
                            if (userId != null) intent.putExtra("USER_ID", userId)
                            intent.putExtra("USER_NAME", item.data?.get("user_name") as? String ?: "Obrolan")
                            context.startActivity(intent)
                        } else {
                            val intent = Intent(context, MainActivity::class.java)
                            intent.putExtra("NAVIGATE_TO", "chat")
                            context.startActivity(intent)
                        }
                    }
                }
            }
        }

        override fun getItemCount() = items.size
    }
}
