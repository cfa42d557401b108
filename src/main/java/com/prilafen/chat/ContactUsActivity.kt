/*
 * Collects a name, email and message, checks that none is empty, then sends them to the backend in
 * a coroutine while the submit button shows a loading state. The support views open external apps
 * through implicit intents. On success the screen closes; on failure the button is restored and
 * the error is shown so the user can retry.
 */
package com.prilafen.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.ContactMessageRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.setLoadingState
import kotlinx.coroutines.launch

/**
 * Halaman Contact Us: form (Nama, Email, Pesan), kontak support
 * (WhatsApp + email) dan tombol Kirim Pesan yang mengirim pesan ke backend.
 */
class ContactUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        // Kontak support — klik membuka WhatsApp/email lewat intent.
        findViewById<View?>(R.id.tvSupportPhone)?.setOnClickListener {
            // ACTION_VIEW lets the system pick any installed app that handles the link.
            val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("https://wa.me/620000000000") }
            startActivity(intent)
        }
        findViewById<View?>(R.id.tvSupportEmail)?.setOnClickListener {
            // ACTION_SENDTO with a mailto URI restricts the choice to apps that handle email.
            val intent = Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse("mailto:support@mail.example") }
            startActivity(intent)
        }

        findViewById<View>(R.id.btnSubmit).setOnClickListener { btn ->
            val name = findViewById<EditText>(R.id.etName).text?.toString().orEmpty()
            val email = findViewById<EditText>(R.id.etEmail).text?.toString().orEmpty()
            val message = findViewById<EditText>(R.id.etMessage).text?.toString().orEmpty()
            // Only emptiness is checked, so a value made of spaces counts as filled.
            if (name.isEmpty() || email.isEmpty() || message.isEmpty()) {
                Toast.makeText(this, "Mohon lengkapi semua form", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            btn.setLoadingState(true, "Kirim Pesan")
            lifecycleScope.launch {
                // The token is read and a new client is built on every submit, so each request
                // uses the token stored at that moment.
                val token = TokenStore.read(this@ContactUsActivity)
                // Any exception from building the client or sending the message goes to onFailure
                // instead of escaping the coroutine.
                runCatching {
                    PrilafenApiClient.create(token = token).sendContactMessage(
                        ContactMessageRequest(name, email, message),
                    )
                }
                    .onSuccess {
                        btn.setLoadingState(false, "Kirim Pesan")
                        Toast.makeText(this@ContactUsActivity, "Pesan terkirim. Terima kasih!", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    .onFailure { e ->
                        btn.setLoadingState(false, "Kirim Pesan")
                        // A null exception message renders as "Gagal: null" through the string
                        // template.
                        Toast.makeText(this@ContactUsActivity, "Gagal: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
            }
        }
    }
}
