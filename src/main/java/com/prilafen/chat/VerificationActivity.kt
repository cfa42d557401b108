/*
 * Collects a six-digit one-time code across six single-character fields, submits it with the email
 * or phone passed in the launching intent, and routes the user on from there. On a successful
 * verify with a token, it saves the token and waits for AdManager's callback. Inside that callback
 * it fetches the profile and opens either the main screen or the profile-completion screen,
 * clearing the task. A 60-second countdown gates resending, and resendOtp restarts that countdown
 * after a successful resend. The countdown callbacks and the resend click listener share
 * countDownTimer and isResendEnabled.
 */
package com.prilafen.chat

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.AuthRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.AdManager
import com.prilafen.chat.utils.parseApiError
import com.prilafen.chat.utils.setLoadingState
import kotlinx.coroutines.launch

class VerificationActivity : AppCompatActivity() {
    /**
     * Holds the one active countdown so that a restart or onDestroy can cancel it; it stays null
     * until startResendTimer first runs.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Only the timer's onFinish sets this to true, and each timer start resets it to false; while
     * it is false, taps on the resend text do nothing.
     */
    private var isResendEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)

        findViewById<View>(R.id.btnBack).setOnClickListener {
            finish()
        }

        val etOtp1 = findViewById<EditText>(R.id.etOtp1)
        val etOtp2 = findViewById<EditText>(R.id.etOtp2)
        val etOtp3 = findViewById<EditText>(R.id.etOtp3)
        val etOtp4 = findViewById<EditText>(R.id.etOtp4)
        val etOtp5 = findViewById<EditText>(R.id.etOtp5)
        val etOtp6 = findViewById<EditText>(R.id.etOtp6)
        // The order of this list sets both the digit order of the joined code and the forward and
        // backward focus moves in setupOtpInputs.
        val otpInputs = listOf(etOtp1, etOtp2, etOtp3, etOtp4, etOtp5, etOtp6)

        setupOtpInputs(otpInputs)

        findViewById<View>(R.id.btnVerify).setOnClickListener { btn ->
            val otp = otpInputs.joinToString("") { it.text?.toString() ?: "" }
            if (otp.length < 6) {
                Toast.makeText(this, "Kode OTP belum lengkap", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Only onFailure restores the button; the success paths finish the activity instead.
            btn.setLoadingState(true, "Verifikasi Akun")
            lifecycleScope.launch {
                // One extra carries either an email or a phone number, and the presence of "@"
                // picks which request field is filled while the other is sent as null; a missing
                // extra becomes "" and is sent as phone.
                val emailStr = intent.getStringExtra("email") ?: ""
                val isEmail = emailStr.contains("@")
                
                val request = AuthRequest(
                    email = if (isEmail) emailStr else null,
                    phone = if (!isEmail) emailStr else null,
                    otp = otp
                )
                
                // Exceptions thrown by the request end up in onFailure rather than crashing the
                // coroutine.
                runCatching {
                    PrilafenApiClient.create().verifyOtp(request)
                }.onSuccess { response ->
                    val token = response.resolvedToken
                    // A blank token is treated the same as a missing one and takes the else
                    // branch.
                    if (!token.isNullOrBlank()) {
                        TokenStore.save(this@VerificationActivity, token)

                        val returnedUser = response.resolvedUser

                        // Toast, profile fetch and navigation happen only inside this callback, so
                        // the screen stays open with the button loading until AdManager invokes
                        // it.
                        AdManager.initAndFetchConfig(this@VerificationActivity, token) {
                            // The callback is a plain lambda, so the profile request runs in a new
                            // coroutine on the activity's lifecycle scope.
                            lifecycleScope.launch {
                                Toast.makeText(this@VerificationActivity, "Verifikasi berhasil", Toast.LENGTH_SHORT).show()

                                // Fetch the latest profile; null if the request fails
                                val freshUser = runCatching {
                                    // Unlike the verify call, this client is created with the
                                    // token just received.
                                    PrilafenApiClient.create(token = token).profile()
                                }.getOrNull()

                                // Combine data (Priority: Fresh Profile > Returned User) with fallback logic
                                val finalCity = freshUser?.profile?.city ?: freshUser?.city ?: returnedUser?.profile?.city ?: returnedUser?.city
                                val finalBio = freshUser?.profile?.bio ?: freshUser?.bio ?: returnedUser?.profile?.bio ?: returnedUser?.bio

                                // MainActivity opens when both city and bio were found. Otherwise
                                // CompleteProfileActivity opens.
                                if (!finalCity.isNullOrEmpty() && !finalBio.isNullOrEmpty()) {
                                    val intent = Intent(this@VerificationActivity, MainActivity::class.java)
                                    // Clearing the task means Back cannot return to this
                                    // verification screen.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(this@VerificationActivity, CompleteProfileActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    startActivity(intent)
                                }
                                finish()
                            }
                        }
                    } else {
                        // A null message from the server is shown as "Unknown".
                        val errorMsg = response.message ?: "Unknown"
                        Toast.makeText(this@VerificationActivity, "Verifikasi berhasil, tetapi token tidak ditemukan (Msg: $errorMsg)", Toast.LENGTH_LONG).show()
                        // Without a token nothing is saved to TokenStore, yet the user is still
                        // sent on to profile completion.
                        val intent = Intent(this@VerificationActivity, CompleteProfileActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    }
                }.onFailure { throwable ->
                    btn.setLoadingState(false, "Verifikasi Akun")
                    val errorMsg = parseApiError(throwable)
                    Toast.makeText(this@VerificationActivity, "Gagal: $errorMsg", Toast.LENGTH_LONG).show()
                }
            }
        }

        // The timer starts when the screen is created, so resending is locked for the first 60
        // seconds.
        startResendTimer()

        val tvResendTimer = findViewById<TextView>(R.id.tvResendTimer)
        tvResendTimer.setOnClickListener {
            if (isResendEnabled) {
                resendOtp()
            }
        }
    }

    private fun startResendTimer() {
        val tvResendTimer = findViewById<TextView>(R.id.tvResendTimer)
        isResendEnabled = false
        tvResendTimer.setTextColor(Color.parseColor("#717680"))
        countDownTimer?.cancel()
        // The timer runs for 60000 ms with a tick every 1000 ms; a tick at 42500 ms gives 42
        // seconds, shown as "00:42".
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                tvResendTimer.text = "Kirim ulang dalam 00:${String.format("%02d", seconds)}"
            }

            override fun onFinish() {
                isResendEnabled = true
                tvResendTimer.text = "Kirim ulang sekarang"
                tvResendTimer.setTextColor(Color.parseColor("#5A52FF"))
            }
        }.start()
    }

    private fun resendOtp() {
        lifecycleScope.launch {
            val emailStr = intent.getStringExtra("email") ?: ""
            val isEmail = emailStr.contains("@")
            // The request carries no otp, but the email-or-phone choice is the same as in the
            // verify request.
            val request = AuthRequest(
                email = if (isEmail) emailStr else null,
                phone = if (!isEmail) emailStr else null
            )
            runCatching {
                PrilafenApiClient.create().resendOtp(request)
            }.onSuccess {
                Toast.makeText(this@VerificationActivity, "Kode OTP telah dikirim ulang", Toast.LENGTH_SHORT).show()
                // The timer restarts only on success; after a failure isResendEnabled stays true,
                // so another tap retries at once.
                startResendTimer()
            }.onFailure { throwable ->
                val errorMsg = parseApiError(throwable)
                Toast.makeText(this@VerificationActivity, "Gagal: $errorMsg", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from updating the views of a destroyed activity.
        countDownTimer?.cancel()
    }

    private fun setupOtpInputs(inputs: List<EditText>) {
        inputs.forEachIndexed { index, editText ->
            editText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Moves the caret to the end so that typing or deleting acts after any
                    // existing character.
                    editText.setSelection(editText.text?.length ?: 0)
                }
            }

            // Delete on an empty field moves focus to the previous field and consumes the key; on
            // a non-empty field the key passes through and the deletion reaches afterTextChanged.
            editText.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                    if (editText.text.isNullOrEmpty() && index > 0) {
                        inputs[index - 1].requestFocus()
                        inputs[index - 1].setSelection(inputs[index - 1].text?.length ?: 0)
                        return@setOnKeyListener true
                    }
                }
                false
            }

            editText.addTextChangedListener(object : TextWatcher {
                // Recorded before each edit so afterTextChanged can tell a field emptied by this
                // edit from one that was already empty.
                private var beforeLength = 0

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    beforeLength = s?.length ?: 0
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    val sLength = s?.length ?: 0
                    // A field that reaches one character passes focus forward, except the last
                    // field, which keeps focus.
                    if (sLength == 1 && index < inputs.lastIndex) {
                        inputs[index + 1].requestFocus()
                        inputs[index + 1].setSelection(inputs[index + 1].text?.length ?: 0)
                    } else if (sLength == 0 && beforeLength == 1 && index > 0) {
                        inputs[index - 1].requestFocus()
                        inputs[index - 1].setSelection(inputs[index - 1].text?.length ?: 0)
                    }
                }
            })
        }
    }
}
