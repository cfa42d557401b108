/*
 * Shows one legal document fetched from the server. It reads a slug and a title from the launching
 * intent and sets the title as the header. It then loads the body in a lifecycle-bound coroutine
 * and renders it as HTML, hiding the progress bar once the load either succeeds or fails.
 */
package com.prilafen.chat

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.PrilafenApiClient
import kotlinx.coroutines.launch

class LegalContentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_content)

        // These defaults are used when the activity is started without extras; openLegalContent in
        // LegalPolicyActivity sets both keys.
        val slug = intent.getStringExtra("slug") ?: "terms"
        val title = intent.getStringExtra("title") ?: "Syarat & Ketentuan"

        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val tvContent = findViewById<TextView>(R.id.tvContent)

        lifecycleScope.launch {
            try {
                val response = PrilafenApiClient.create().legal(slug)
                // A missing or non-string content value falls back to placeholder text instead of
                // throwing on the cast.
                val content = response["content"] as? String ?: "Konten tidak tersedia."
                tvContent.text = Html.fromHtml(content)
            } catch (e: Exception) {
                Toast.makeText(this@LegalContentActivity, "Gagal memuat: ${e.message}", Toast.LENGTH_SHORT).show()
                tvContent.text = "Gagal memuat konten."
            } finally {
                // This runs in finally so the spinner stops on both the success path and the error
                // path.
                progressBar.visibility = View.GONE
            }
        }
    }
}
