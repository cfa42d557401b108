/*
 * Runs the sign-up screen. It reads five text fields and a terms checkbox, validates them locally,
 * then sends one register request through PrilafenApiClient inside lifecycleScope. The checks run
 * in a fixed order: no field may be empty, then both passwords must match, then the terms box must
 * be ticked, and the first failure shows a toast and stops. On success it opens
 * VerificationActivity with the entered fourth field and finishes itself; on failure it restores
 * the button and shows the text from parseApiError. Two boolean fields back the separate show/hide
 * toggles of the two password inputs.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.AuthRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.utils.parseApiError
import com.prilafen.chat.utils.setLoadingState
import kotlinx.coroutines.launch

class RegisterActivity : AppCompatActivity() {

    /**
     * Whether the password field shows plain text; it starts false on each creation and only its
     * toggle listener flips it, which keeps the icon and the transformation in step.
     */
    private var isPasswordVisible = false
    private var isConfirmPasswordVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }

        val etPassword = findViewById<EditText>(R.id.etPassword)
        val ivVisibilityToggle = findViewById<ImageView>(R.id.ivVisibilityToggle)
        val etConfirmPassword = findViewById<EditText>(R.id.etPasswordConfirm)
        val ivVisibilityToggleConfirm = findViewById<ImageView>(R.id.ivVisibilityToggleConfirm)

        // Toggle Password Visibility
        ivVisibilityToggle.setOnClickListener {
            isPasswordVisible = !isPasswordVisible
            if (isPasswordVisible) {
                // HideReturnsTransformationMethod shows the characters as typed, while
                // PasswordTransformationMethod in the other branch masks them.
                etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ivVisibilityToggle.setImageResource(R.drawable.ic_visibility)
            } else {
                etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                ivVisibilityToggle.setImageResource(R.drawable.ic_visibility_off)
            }
            // Places the caret after the last character once the transformation is swapped, so
            // further typing appends to the end.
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

        // Terms link
        findViewById<View>(R.id.tvTermsLink).setOnClickListener {
            val intent = Intent(this, LegalContentActivity::class.java).apply {
                putExtra("slug", "terms")
            }
            startActivity(intent)
        }

        // Register button
        findViewById<View>(R.id.btnRegister).setOnClickListener {
            // A null text becomes the empty string, while whitespace-only input is kept as is and
            // later counts as filled.
            val name = findViewById<EditText>(R.id.etName).text?.toString() ?: ""
            val username = findViewById<EditText>(R.id.etUsername).text?.toString() ?: ""
            val email = findViewById<EditText>(R.id.etEmail).text?.toString() ?: ""
            val password = etPassword.text?.toString() ?: ""
            val passwordConfirm = etConfirmPassword.text?.toString() ?: ""
            val terms = findViewById<CheckBox>(R.id.cbTerms).isChecked

            // All five text fields must be non-empty before anything else is checked, so with an
            // empty field and an unticked box only the empty-field toast appears.
            if (name.isNotEmpty() && username.isNotEmpty() && email.isNotEmpty() && password.isNotEmpty() && passwordConfirm.isNotEmpty()) {
                if (password != passwordConfirm) {
                    Toast.makeText(this, "Password tidak cocok", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                if (!terms) {
                    Toast.makeText(this, "Anda harus menyetujui syarat & ketentuan", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // The clicked view is kept so both coroutine callbacks can act on the same button.
                val registerBtn = it
                setLoadingState(registerBtn, true, "Daftar Sekarang")
                
                // The request runs in lifecycleScope, so it is cancelled with the activity instead
                // of outliving it.
                lifecycleScope.launch {
                    runCatching {
                        // A new client is created for every register attempt.
                        val api = PrilafenApiClient.create()
                        api.register(
                            AuthRequest(
                                email = if (email.contains("@")) email else null,
                                phone = if (!email.contains("@")) email else null,
                                name = name,
                                username = username,
                                password = password,
                                password_confirmation = passwordConfirm
                            )
                        )
                    }.onSuccess {
                        Toast.makeText(this@RegisterActivity, "Pendaftaran berhasil, silakan verifikasi OTP", Toast.LENGTH_LONG).show()
                        val intent = Intent(this@RegisterActivity, VerificationActivity::class.java).apply {
                            // The raw fourth-field value is passed on as it was entered, even when
                            // it had no "@" and was sent as phone.
                            putExtra("email", email)
                        }
                        startActivity(intent)
                        // Finishing removes this screen, so going back from verification does not
                        // return to the filled form.
                        finish()
                    }.onFailure {
                        // The button is restored only here; on success the activity finishes
                        // instead.
                        setLoadingState(registerBtn, false, "Daftar Sekarang")
                        val errorMsg = parseApiError(it)
                        Toast.makeText(this@RegisterActivity, "Pendaftaran gagal: $errorMsg", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                Toast.makeText(this, "Semua field harus diisi", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
