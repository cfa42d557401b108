/*
 * Receives a broadcast carrying an unread-notification count and passes it, with the badge holder
 * and views it was built with, to HomeFragment.updateBadge.
 */
package com.prilafen.chat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.badge.BadgeDrawable
import kotlin.jvm.internal.Ref

class CountsReceiver(private val badgeDrawable: Ref.ObjectRef<BadgeDrawable?>, private val fragment: HomeFragment, private val btnNotifications: View, private val appBar: FrameLayout) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without this extra is treated as 0 unread notifications.
        val unreadNotifs = intent.getIntExtra("unread_notifications", 0)
        HomeFragment.updateBadge(badgeDrawable, fragment, btnNotifications, appBar, unreadNotifs)
    }
}
