/*
 * Hosts the five bottom navigation tabs as fragments that stay alive together and are switched by
 * show and hide. onCreate builds the tab map and adds the fragments on a fresh start. It also
 * starts NotificationPoller and, on Android 13 and later, asks for the notification permission.
 * handleNavigation routes NAVIGATE_TO extras on first creation and through onNewIntent. Each
 * onResume pings the API, then stores and broadcasts the unread notification count.
 */
package com.prilafen.chat

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    private lateinit var bottomNavigation: BottomNavigationView
    /**
     * Maps each menu item id to its fragment. The tag "tab_<id>" ties each entry to the fragment
     * held by the fragment manager.
     */
    private lateinit var tabs: Map<Int, Fragment>

    // NotificationPoller checks the permission before each notification, so the answer needs no
    // handling here.
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNavigation = findViewById(R.id.bottomNavigation)

        // All tabs are added once and switched by show/hide. After a recreation the fragment
        // manager has restored them, so they are looked up by tag.
        tabs = mapOf(
            R.id.nav_home to HomeFragment(),
            R.id.nav_nearby to NearbyFragment(),
            R.id.nav_post to PostFragment(),
            R.id.nav_chat to ChatListFragment(),
            R.id.nav_profile to ProfileFragment(),
        ).mapValues { (id, fragment) -> supportFragmentManager.findFragmentByTag("tab_$id") ?: fragment }
        // Runs only on a fresh start. After recreation, the restored fragments already carry their
        // own shown or hidden state.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            tabs.forEach { (id, fragment) ->
                transaction.add(R.id.fragmentContainer, fragment, "tab_$id")
                // Home is the only tab visible at first.
                if (id != R.id.nav_home) transaction.hide(fragment)
            }
            transaction.commit()
        }

        // Shows the chosen tab's fragment and hides all the others in one transaction. Returning
        // true marks the item as selected.
        bottomNavigation.setOnItemSelectedListener { item ->
            val transaction = supportFragmentManager.beginTransaction()
            tabs.forEach { (id, fragment) ->
                if (id == item.itemId) transaction.show(fragment) else transaction.hide(fragment)
            }
            transaction.commit()
            true
        }

        NotificationPoller.start(this)
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Skipped on recreation, so the same intent does not open its target screen a second time.
        if (savedInstanceState == null) handleNavigation(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNavigation(intent)
    }

    override fun onResume() {
        super.onResume()
        // The fragments' bell badges read this count from prefs and refresh on the broadcast.
        lifecycleScope.launch {
            runCatching { PrilafenApiClient.create(token = TokenStore.read(this@MainActivity)).ping() }
                .onSuccess { response ->
                    val count = response.data?.unread_notifications ?: 0
                    getSharedPreferences("prilafen_prefs", MODE_PRIVATE).edit()
                        .putInt("unread_notifications", count).apply()
                    // setPackage limits the broadcast to this app's own receivers.
                    sendBroadcast(
                        Intent("com.prilafen.chat.COUNTS_UPDATED").setPackage(packageName)
                            .putExtra("unread_notifications", count)
                    )
                }
        }
    }

    /** Routes the NAVIGATE_TO extra put by NotificationPoller and NotificationsActivity. */
    private fun handleNavigation(intent: Intent) {
        // A missing or unknown value does nothing. For the chat_room and post_detail routes, a
        // missing id arrives as -1.
        when (intent.getStringExtra("NAVIGATE_TO")) {
            "post" -> bottomNavigation.selectedItemId = R.id.nav_post
            "chat" -> bottomNavigation.selectedItemId = R.id.nav_chat
            "chat_room" -> startActivity(
                Intent(this, ChatRoomActivity::class.java).putExtra("CHAT_ID", intent.getIntExtra("chat_id", -1))
            )
            "post_detail" -> startActivity(
                Intent(this, PostDetailActivity::class.java).putExtra("post_id", intent.getIntExtra("post_id", -1))
            )
            "notifications" -> startActivity(Intent(this, NotificationsActivity::class.java))
        }
    }
}
