/*
 * Records any uncaught crash and reports it to the server on the next start. init installs a
 * process-wide handler that writes the device model, OS release, app version, exception class and
 * stack trace to private preferences, then passes the crash on to the handler that was installed
 * before it. The same init call checks whether an earlier run stored a stack trace and, if so,
 * posts it on an IO coroutine. The stored values are cleared only after the send succeeds, so a
 * failed send keeps them for the next start.
 */
package com.prilafen.chat.utils

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.prilafen.chat.network.CrashLogPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Keeps an uncaught crash on disk and sends it to app/crash-logs on the next start. */
object CrashReportManager {
    private const val PREFS = "prilafen_crash"

    fun init(application: Application) {
        val prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val appVersion = application.packageManager.getPackageInfo(application.packageName, 0).versionName
        // The earlier handler is kept so that the crash still reaches it after it has been
        // recorded here.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            // commit(), not apply(): the process dies right after this handler.
            prefs.edit()
                .putString("device_model", Build.MODEL)
                .putString("os_version", Build.VERSION.RELEASE)
                .putString("app_version", appVersion)
                .putString("exception_type", e.javaClass.name)
                .putString("stack_trace", Log.getStackTraceString(e))
                .commit()
            previous?.uncaughtException(thread, e)
        }

        // A stored stack_trace marks a pending report; if there is none, nothing is sent.
        if (!prefs.contains("stack_trace")) return
        val payload = CrashLogPayload(
            prefs.getString("device_model", null),
            prefs.getString("os_version", null),
            prefs.getString("app_version", null),
            prefs.getString("exception_type", null),
            prefs.getString("stack_trace", null)
        )
        CoroutineScope(Dispatchers.IO).launch {
            // Any failure, whether building the client or sending, is caught by runCatching, so
            // the preferences are kept for another try.
            runCatching { PrilafenApiClient.create(token = TokenStore.read(application)).sendCrashLog(payload) }
                .onSuccess { prefs.edit().clear().apply() }
        }
    }
}
