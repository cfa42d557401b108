/*
 * Edits account details and, optionally, the password. onCreate fills name, username, email and
 * phone from the profile endpoint and adds show/hide toggles to the three password fields. On save
 * it sends a ProfilePayload built from the fields. The three password values are included only
 * when a new password is typed and matches its confirmation. On success the screen closes; on
 * failure the button is restored and the error is shown.
 */
package com.prilafen.chat

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.ProfilePayload
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.parseApiError
import com.prilafen.chat.utils.setLoadingState
import kotlinx.coroutines.launch

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val etName = findViewById<EditText>(R.id.etName)
        val etUsername = findViewById<EditText>(R.id.etUsername)
        val etEmail = findViewById<EditText>(R.id.etEmail)
        val etWhatsApp = findViewById<EditText>(R.id.etWhatsApp)
        val etCurrentPassword = findViewById<EditText>(R.id.etCurrentPassword)
        val etNewPassword = findViewById<EditText>(R.id.etNewPassword)
        val etConfirmPassword = findViewById<EditText>(R.id.etConfirmPassword)
        val pbSettingsLoading = findViewById<View>(R.id.pbSettingsLoading)

        setupVisibilityToggle(etCurrentPassword, findViewById(R.id.ivToggleCurrentPassword))
        setupVisibilityToggle(etNewPassword, findViewById(R.id.ivToggleNewPassword))
        setupVisibilityToggle(etConfirmPassword, findViewById(R.id.ivToggleConfirmPassword))

        findViewById<View>(R.id.btnCancel).setOnClickListener { finish() }

        // Read once and shared by the load request and the save request.
        val token = TokenStore.read(this)
        pbSettingsLoading.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching { PrilafenApiClient.create(token = token).profile() }
                .onSuccess { profile ->
                    etName.setText(profile.name)
                    etUsername.setText(profile.username)
                    etEmail.setText(profile.email)
                    etWhatsApp.setText(profile.phone)
                }
                .onFailure {
                    Toast.makeText(this@SettingsActivity, "Gagal memuat akun: ${parseApiError(it)}", Toast.LENGTH_SHORT).show()
                }
            // Hidden after success and failure alike.
            pbSettingsLoading.visibility = View.GONE
        }

        findViewById<View>(R.id.btnSave).setOnClickListener { btn ->
            val newPassword = etNewPassword.text?.toString().orEmpty()
            val confirmPassword = etConfirmPassword.text?.toString().orEmpty()
            // An empty new password skips the match check, so a stray confirmation is ignored.
            // Example: new "abc" with confirmation "abd" stops here.
            if (newPassword.isNotEmpty() && newPassword != confirmPassword) {
                Toast.makeText(this, "Konfirmasi password tidak cocok", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The password fields are sent only when a new password is typed. interests is left
            // null so the account save does not send an empty list over the user's interests.
            val changePassword = newPassword.isNotEmpty()
            // The name, username, email and phone are always sent trimmed, even as empty strings
            // when a field has been cleared.
            val payload = ProfilePayload(
                name = etName.text?.toString()?.trim(),
                username = etUsername.text?.toString()?.trim(),
                email = etEmail.text?.toString()?.trim(),
                phone = etWhatsApp.text?.toString()?.trim(),
                current_password = etCurrentPassword.text?.toString().takeIf { changePassword },
                new_password = newPassword.takeIf { changePassword },
                new_password_confirmation = confirmPassword.takeIf { changePassword },
                interests = null,
            )
            // Only the failure branch restores the button, because success finishes the screen.
            btn.setLoadingState(true, "Simpan")
            pbSettingsLoading.visibility = View.VISIBLE
            lifecycleScope.launch {
                runCatching { PrilafenApiClient.create(token = token).updateProfile(payload) }
                    .onSuccess {
                        Toast.makeText(this@SettingsActivity, "Pengaturan berhasil disimpan", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    .onFailure {
                        btn.setLoadingState(false, "Simpan")
                        Toast.makeText(this@SettingsActivity, "Gagal menyimpan: ${parseApiError(it)}", Toast.LENGTH_LONG).show()
                    }
                // Runs after either outcome, because runCatching does not rethrow.
                pbSettingsLoading.visibility = View.GONE
            }
        }
    }

    /** Shows or hides the password of [field], as the login screen does. */
    private fun setupVisibilityToggle(field: EditText, toggle: ImageView) {
        // Each toggle keeps its own flag, captured by its click listener. false means the text is
        // masked, so the first tap reveals it.
        var visible = false
        toggle.setOnClickListener {
            visible = !visible
            field.transformationMethod = if (visible) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            toggle.setImageResource(if (visible) R.drawable.ic_visibility else R.drawable.ic_visibility_off)
            // Keeps the cursor at the end of the text after the transformation changes.
            field.setSelection(field.text.length)
        }
    }
}
