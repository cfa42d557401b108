/*
 * Stores the application context in a static field when the process starts, then installs the
 * global crash handler before any activity runs.
 */
package com.prilafen.chat

import android.app.Application
import android.content.Context
import com.prilafen.chat.utils.CrashReportManager

class PrilafenApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        // Install the global crash handler
        CrashReportManager.init(this)
    }

    companion object {
        lateinit var appContext: Context
    }
}
