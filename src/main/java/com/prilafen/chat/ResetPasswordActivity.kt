/*
 * Sets a new password from a reset link. When launched with an ACTION_VIEW intent it reads the
 * email and code query parameters from the URI. The submit button then checks the two password
 * fields and the code before sending resetPassword through PrilafenApiClient in lifecycleScope.
 * The code lives in the currentCode field, while the email is a local captured by the submit
 * listener, and both are read once in onCreate. Success clears the task and opens LoginActivity;
 * failure restores the button and shows the throwable's message.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.AuthRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.utils.setLoadingState
import kotlinx.coroutines.launch

class ResetPasswordActivity : AppCompatActivity() {

    private var isPasswordVisible = false
    private var isConfirmPasswordVisible = false
    /**
     * Reset code from the link; it stays empty unless the launching URI carries a code parameter,
     * and submit refuses to send while it is empty.
     */
    private var currentCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        val etPassword = findViewById<EditText>(R.id.etPassword)
        val ivVisibilityToggle = findViewById<ImageView>(R.id.btnTogglePassword)
        val etConfirmPassword = findViewById<EditText>(R.id.etPasswordConfirm)
        val ivVisibilityToggleConfirm = findViewById<ImageView>(R.id.btnTogglePasswordConfirm)

        // Captured by the submit listener and sent unchanged, so it remains the empty string when
        // there was no link or no email parameter.
        var email = ""

        // Only view intents are parsed; any other launch leaves both values empty, and submit then
        // stops at the code check.
        if (Intent.ACTION_VIEW == intent?.action) {
            val uri = intent?.data
            if (uri != null) {
                email = uri.getQueryParameter("email") ?: ""
                currentCode = uri.getQueryParameter("code") ?: ""
            }
        }

        // Toggle Password Visibility
        ivVisibilityToggle.setOnClickListener {
            isPasswordVisible = !isPasswordVisible
            if (isPasswordVisible) {
                etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivVisibilityToggle.setImageResource(R.drawable.ic_visibility)
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                ivVisibilityToggle.setImageResource(R.drawable.ic_visibility_off)
            }
            // Keeps the caret at the end after the transformation changes.
            etPassword.setSelection(etPassword.text.length)
        }

        // Toggle Confirm Password Visibility
        ivVisibilityToggleConfirm.setOnClickListener {
            isConfirmPasswordVisible = !isConfirmPasswordVisible
            if (isConfirmPasswordVisible) {
                etConfirmPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivVisibilityToggleConfirm.setImageResource(R.drawable.ic_visibility)
            } else {
                etConfirmPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                ivVisibilityToggleConfirm.setImageResource(R.drawable.ic_visibility_off)
            }
            etConfirmPassword.setSelection(etConfirmPassword.text.length)
        }

        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            val code = currentCode
            val password = etPassword.text?.toString() ?: ""
            val passwordConfirm = etConfirmPassword.text?.toString() ?: ""

            // Runs before the code check, and two empty fields count as matching, so they pass
            // this step.
            if (password != passwordConfirm) {
                Toast.makeText(this, "Password tidak cocok", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (code.isEmpty()) {
                Toast.makeText(this, "Kode reset (dari link email) tidak valid", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val btnSubmit = it
            setLoadingState(btnSubmit, true, "Simpan Kata Sandi")
            
            lifecycleScope.launch {
                runCatching {
                    val api = PrilafenApiClient.create()
                    api.resetPassword(
                        AuthRequest(
                            email = email,
                            password = password,
                            password_confirmation = passwordConfirm,
                            code = code
                        )
                    )
                }.onSuccess {
                    Toast.makeText(this@ResetPasswordActivity, "Password berhasil diubah", Toast.LENGTH_LONG).show()
                    val intent = Intent(this@ResetPasswordActivity, LoginActivity::class.java).apply {
                        // NEW_TASK with CLEAR_TASK drops every activity in the task, leaving
                        // LoginActivity alone so back cannot reach this screen.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    startActivity(intent)
                    finish()
                }.onFailure {
                    setLoadingState(btnSubmit, false, "Simpan Kata Sandi")
                    // Shows the throwable's own message directly, without a separate parsing step.
                    Toast.makeText(this@ResetPasswordActivity, "Gagal mengubah password: ${it.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
