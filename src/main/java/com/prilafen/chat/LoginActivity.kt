/*
 * Signs a user in with an email or username plus a password, stores the returned token, then
 * routes them onward. On success the steps run in a fixed order: save the token, run AdManager
 * setup, re-fetch the profile, then open onboarding or the main screen while clearing the back
 * stack. A failed request either sends an unverified account to verification or shows the parsed
 * error. A response without a token restores the button and reports the server message.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.AuthRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.AdManager
import com.prilafen.chat.utils.parseApiError
import com.prilafen.chat.utils.setLoadingState
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    /**
     * Flipped by the eye icon; true means the plain-text transformation is applied.
     */
    private var isPasswordVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_login)
        
        val etPassword = findViewById<EditText>(R.id.etPassword)
        val ivVisibilityToggle = findViewById<ImageView>(R.id.ivVisibilityToggle)
        
        ivVisibilityToggle.setOnClickListener {
            isPasswordVisible = !isPasswordVisible
            if (isPasswordVisible) {
                etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivVisibilityToggle.setImageResource(R.drawable.ic_visibility)
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                ivVisibilityToggle.setImageResource(R.drawable.ic_visibility_off)
            }
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            etPassword.setSelection(etPassword.text.length)
        }

        findViewById<View>(R.id.tvForgotPassword).setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }

        findViewById<View>(R.id.tvRegister).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
        
        findViewById<View>(R.id.btnLogin).setOnClickListener { btn ->
            val email = findViewById<EditText>(R.id.etEmail).text?.toString().orEmpty()
            val password = etPassword.text?.toString().orEmpty()
            // Only emptiness is checked here, so any non-empty pair is sent to the server as
            // typed.
            if (email.isNotEmpty() && password.isNotEmpty()) {
                // The button is restored only on the two failure paths below; on success it stays
                // loading until navigation finishes this screen.
                btn.setLoadingState(true, "Masuk")
                lifecycleScope.launch { 
                    // The login field accepts either an email or a username
                    val isEmail = email.contains("@")
                    val authRequest = AuthRequest(
                        email = if (isEmail) email else null,
                        username = if (!isEmail) email else null,
                        password = password
                    )
                    runCatching { PrilafenApiClient.create().login(authRequest) }
                        .onSuccess { response ->
                            val token = response.resolvedToken
                            // A call that succeeds can still return no token; a blank token is
                            // treated as missing and goes to the else branch.
                            if (!token.isNullOrBlank()) {
                                // The token is persisted before the follow-up calls; the profile
                                // request below passes it explicitly instead of reading it back.
                                TokenStore.save(this@LoginActivity, token)
                                Toast.makeText(this@LoginActivity, "Login berhasil", Toast.LENGTH_SHORT).show()

                                // This login-time user serves as a fallback for city and bio if
                                // the re-fetch fails, and it also gates onboarding.
                                val initialUser = response.resolvedUser

                                // Fetch ad config before routing the user onward
                                AdManager.initAndFetchConfig(
                                    this@LoginActivity, token
                                ) {
                                    // Re-fetch the full profile to decide where to go next
                                    lifecycleScope.launch {
                                        // A failure here becomes null, so routing still goes ahead
                                        // using the data from the login response.
                                        val freshUser = runCatching {
                                            PrilafenApiClient.create(token = token).profile()
                                        }.getOrNull()

                                        // The first non-null value wins: fresh nested profile,
                                        // then fresh top-level field, then the same two from
                                        // login. An empty string stops the chain and then counts
                                        // as missing below.
                                        val city = freshUser?.profile?.city
                                            ?: freshUser?.city
                                            ?: initialUser?.profile?.city
                                            ?: initialUser?.city
                                        val bio = freshUser?.profile?.bio
                                            ?: freshUser?.bio
                                            ?: initialUser?.profile?.bio
                                            ?: initialUser?.bio

                                        // Onboarding is skipped when login returned no user. For
                                        // example, a user with city "Bandung" and an empty bio is
                                        // sent to onboarding.
                                        val needsOnboarding = initialUser != null &&
                                            (city.isNullOrEmpty() || bio.isNullOrEmpty())

                                        if (needsOnboarding) {
                                            // NEW_TASK together with CLEAR_TASK drops this screen
                                            // and everything beneath it, so Back cannot return to
                                            // login.
                                            startActivity(
                                                Intent(this@LoginActivity, CompleteProfileActivity::class.java)
                                                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
                                            )
                                        } else {
                                            startActivity(
                                                Intent(this@LoginActivity, MainActivity::class.java)
                                                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
                                            )
                                        }
                                        finish()
                                    }
                                }
                            } else {
                                // Restores the button so the user can try again.
                                btn.setLoadingState(false, "Masuk")
                                val msg = response.message ?: "Unknown"
                                Log.e("PrilafenAuth", "Token tidak valid (NULL)! Pesan dari server: $msg \nRaw Response: $response")
                                Toast.makeText(this@LoginActivity, "Token tidak valid (Msg: $msg)", Toast.LENGTH_LONG).show()
                            }
                        }
                        .onFailure { 
                            btn.setLoadingState(false, "Masuk")
                            // The same parsed message is used both for the keyword match and for
                            // the toast shown to the user.
                            val errorMsg = parseApiError(it)
                            // This is a case-insensitive substring match, so any error text
                            // containing one of the three words is treated as an unverified
                            // account.
                            if (errorMsg.contains("unverified", true) || errorMsg.contains("verifikasi", true) || errorMsg.contains("verify", true)) {
                                Toast.makeText(this@LoginActivity, "Silakan verifikasi akun Anda", Toast.LENGTH_LONG).show()
                                startActivity(Intent(this@LoginActivity, VerificationActivity::class.java).apply {
                                    // The typed identifier is passed under the email key,
                                    // whichever form the user entered.
                                    putExtra("email", email)
                                })
                            } else {
                                Toast.makeText(this@LoginActivity, "Gagal login: $errorMsg", Toast.LENGTH_LONG).show()
                            }
                        }
                }
            } else {
                Toast.makeText(this, "Email dan password harus diisi", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
