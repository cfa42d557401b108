/*
 * Asks for a reason and a checkbox confirmation, then deletes the account through the API. On
 * success it clears the stored token and replaces the whole task with LoginActivity. On failure it
 * restores the button and shows the parsed error. The chosen reason is only checked for and is not
 * passed to deleteAccount.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.parseApiError
import com.prilafen.chat.utils.setLoadingState
import kotlinx.coroutines.launch

class DeleteAccountActivity : AppCompatActivity() {
    // The first entry is a prompt, not a reason.
    private val reasons = listOf(
        "Pilih alasan",
        "Saya tidak lagi menggunakan aplikasi ini",
        "Saya memiliki akun lain",
        "Saya khawatir dengan privasi saya",
        "Saya menemukan aplikasi lain yang lebih baik",
        "Lainnya",
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        val spinnerReason = findViewById<Spinner>(R.id.spinnerReason)
        val cbConfirm = findViewById<CheckBox>(R.id.cbConfirm)
        spinnerReason.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, reasons)

        findViewById<View>(R.id.btnDelete).setOnClickListener { btn ->
            if (spinnerReason.selectedItemPosition <= 0) {
                Toast.makeText(this, "Pilih alasan menghapus akun", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (!cbConfirm.isChecked) {
                Toast.makeText(this, "Centang konfirmasi terlebih dahulu", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button stays in its loading state on success, because the activity is finished.
            btn.setLoadingState(true, "Hapus Akun")
            lifecycleScope.launch {
                runCatching { PrilafenApiClient.create(token = TokenStore.read(this@DeleteAccountActivity)).deleteAccount() }
                    .onSuccess {
                        // The token is cleared before navigating, so the login screen starts with
                        // no stored session.
                        TokenStore.clear(this@DeleteAccountActivity)
                        Toast.makeText(this@DeleteAccountActivity, "Akun Anda telah dihapus", Toast.LENGTH_SHORT).show()
                        startActivity(Intent(this@DeleteAccountActivity, LoginActivity::class.java).apply {
                            // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back
                            // cannot reach screens of the deleted account.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        })
                        finish()
                    }
                    .onFailure {
                        btn.setLoadingState(false, "Hapus Akun")
                        Toast.makeText(this@DeleteAccountActivity, "Gagal menghapus akun: ${parseApiError(it)}", Toast.LENGTH_LONG).show()
                    }
            }
        }
    }
}
