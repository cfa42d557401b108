/*
 * Sends a password reset request for the entered email, using a client created without a token. An
 * empty email is rejected before any request is made. On success it shows the server's message, or
 * a default text when there is none, and closes the screen. On failure it restores the button and
 * shows the parsed error.
 */
package com.prilafen.chat

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.AuthRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.utils.parseApiError
import com.prilafen.chat.utils.setLoadingState
import kotlinx.coroutines.launch

class ForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        findViewById<View>(R.id.btnSubmit).setOnClickListener { btn ->
            val email = findViewById<EditText>(R.id.etEmail).text?.toString()?.trim().orEmpty()
            // The email was trimmed above, so an email of only spaces counts as empty.
            if (email.isEmpty()) {
                Toast.makeText(this, "Email harus diisi", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button stays in its loading state on success, because finish follows.
            btn.setLoadingState(true, "Kirim Link Reset")
            lifecycleScope.launch {
                runCatching { PrilafenApiClient.create().forgotPassword(AuthRequest(email = email)) }
                    .onSuccess { response ->
                        Toast.makeText(
                            this@ForgotPasswordActivity,
                            response.message ?: "Link reset password telah dikirim ke email Anda",
                            Toast.LENGTH_LONG
                        ).show()
                        finish()
                    }
                    .onFailure {
                        btn.setLoadingState(false, "Kirim Link Reset")
                        Toast.makeText(this@ForgotPasswordActivity, "Gagal: ${parseApiError(it)}", Toast.LENGTH_LONG).show()
                    }
            }
        }
    }
}
