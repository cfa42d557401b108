/*
 * Shows the about screen with the layout's static text, then fetches a map from the backend in a
 * coroutine and overwrites the version and description views only where string values come back.
 */
package com.prilafen.chat

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.PrilafenApiClient
import kotlinx.coroutines.launch

/**
 * Halaman About App. Versi + description diambil dari backend; bila gagal,
 * konten statis dari layout tetap tampil.
 */
class AboutAppActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        val api = PrilafenApiClient.create()
        // lifecycleScope cancels the request when the activity is destroyed; any exception is
        // swallowed, so the static text stays.
        lifecycleScope.launch {
            try {
                val map = api.about()
                // as? yields null for a missing key or a non-string value, which skips that view's
                // update.
                val version = map["version"] as? String
                val description = map["description"] as? String
                if (version != null) {
                    findViewById<TextView>(R.id.tvVersion).text = "Versi $version"
                }
                if (description != null) {
                    findViewById<TextView>(R.id.tvDescription).text = description
                }
            } catch (e: Exception) {
                // diamkan, layout statis tetap tampil
            }
        }
    }
}
