/*
 * Polls the server for notifications on a main-thread timer and posts each new one as a system
 * notification that opens MainActivity on a screen chosen by the notification type. start()
 * creates the channel and schedules the first poll after one second. Each poll runs its request on
 * an IO coroutine and then schedules the next poll itself, so polling is a self-rescheduling
 * chain. The highest seen id is kept in SharedPreferences as a watermark so only newer items are
 * shown, and the first poll only seeds it. stop() clears pending callbacks and bumps a generation
 * counter so a request already in flight does not restart the chain.
 */
package com.prilafen.chat

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.prilafen.chat.network.NotificationPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object NotificationPoller {
    private const val PREFS_NAME = "prilafen_notifications_prefs"
    private const val KEY_LATEST_ID = "latest_notification_id"
    private const val CHANNEL_ID = "prilafen_notifications"
    private const val DEFAULT_DELAY_MS = 10_000L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val handler = Handler(Looper.getMainLooper())

    private var running = false
    // Raised by stop(), so a poll still in flight from before does not start a second chain.
    @Volatile private var generation = 0

    /**
     * Returns -1 when nothing has been stored, which poll() reads as an unseeded watermark.
     */
    private fun getLatestId(context: Context): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_LATEST_ID, -1)

    private fun saveLatestId(context: Context, id: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_LATEST_ID, id).apply()
    }

    fun start(context: Context) {
        if (running) return
        running = true
        // Every scheduled callback captures this application context, so the chain never holds the
        // caller's own context.
        val appContext = context.applicationContext
        createChannel(appContext)
        schedule(appContext, 1_000L)
    }

    fun stop() {
        running = false
        generation++
        handler.removeCallbacksAndMessages(null)
    }

    private fun schedule(context: Context, delayMs: Long) {
        handler.postDelayed({ poll(context) }, delayMs)
    }

    private fun poll(context: Context) {
        val token = TokenStore.read(context)
        // No request is made without a token, but the chain keeps retrying every 10 seconds while
        // running.
        if (token.isNullOrBlank()) {
            if (running) schedule(context, DEFAULT_DELAY_MS)
            return
        }

        // Captured before launching so the reschedule check after the request can tell whether
        // stop() ran meanwhile.
        val pollGeneration = generation
        scope.launch {
            val delayMs = try {
                // -1 means the watermark was never seeded; it is sent as null. After the first poll
                // it is at least 0, even for an account with no notifications yet.
                val afterId = getLatestId(context)
                val response = PrilafenApiClient.create(token = token)
                    .pollNotifications(sinceId = afterId.takeIf { it >= 0 })

                // Skip notifications on the first poll (before watermark is seeded)
                if (afterId >= 0) {
                    // With afterId 40 and items 39, 41 and 42, only 41 and 42 are shown.
                    response.items
                        .filter { it.id > afterId }
                        .forEach { show(context, it) }
                }

                val latestId = response.latest_id ?: afterId
                // The watermark never moves back. With afterId -1 and latest_id null, 0 is saved.
                // With afterId 40 and latest_id 38, it stays 40 and nothing is written.
                val newWatermark = maxOf(afterId, latestId, 0)
                if (newWatermark > afterId) {
                    saveLatestId(context, newWatermark)
                }

                // The server's hint is clamped, so 2 becomes 5 seconds and 60 becomes 30 seconds.
                response.poll_after_seconds.coerceIn(5, 30) * 1_000L
            } catch (_: Throwable) {
                // Any failure, including network or parsing errors, leaves the watermark untouched
                // and retries after 10 seconds.
                DEFAULT_DELAY_MS
            }

            // The next poll is posted through the handler, so the token check always happens on
            // the main thread.
            if (running && pollGeneration == generation) schedule(context, delayMs)
        }
    }

    private fun show(context: Context, notification: NotificationPayload) {
        // On Android 13 and later, the item is dropped if notification permission is missing. The
        // watermark still advances, so it is never shown later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) return

        // Build navigation intent
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TASK rebuilds the task, so tapping starts MainActivity fresh rather than
            // reusing an existing stack.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val screen = when (notification.type) {
                "new_message", "chat_message" -> "chat_room"
                "post_comment", "post_comment_thread", "post_like" -> "post_detail"
                else -> "notifications"
            }
            putExtra("NAVIGATE_TO", screen)
            notification.data?.let { payload ->
                if (payload.containsKey("chat_id")) {
                    // A missing or non-numeric value is sent as -1.
                    putExtra("chat_id", (payload["chat_id"] as? Number)?.toInt() ?: -1)
                }
                if (payload.containsKey("post_id")) {
                    putExtra("post_id", (payload["post_id"] as? Number)?.toInt() ?: -1)
                }
            }
        }

        // Use notification.id as request code so each notification gets its own
        // PendingIntent instance (Intent.filterEquals ignores extras)
        val pendingIntent = PendingIntent.getActivity(
            context,
            notification.id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builtNotification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // The same id is used as the request code, so reposting an id replaces the earlier
        // notification.
        NotificationManagerCompat.from(context).notify(notification.id, builtNotification)
    }

    private fun createChannel(context: Context) {
        // Channels exist only from API 26. Calling this on every start() re-registers the same
        // channel id rather than adding a second one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = context.getString(R.string.notification_channel_description)
        }
        (context.getSystemService(NotificationManager::class.java))
            .createNotificationChannel(channel)
    }
}
