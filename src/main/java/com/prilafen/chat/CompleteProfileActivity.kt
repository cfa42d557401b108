/*
 * Lets the user fill in name, bio, city, birth date, interests, gender and avatar, then saves them
 * to the API before entering the main screen. onCreate wires the views, and loadProfile then fills
 * the fields from the server. A picked image is scaled down and kept as a base64 data URI in
 * avatarBase64 until saveProfile sends it with the rest. saveProfile requires city and bio, builds
 * a ProfilePayload from the current field values and, on success, replaces the task with
 * MainActivity.
 */
package com.prilafen.chat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.util.Base64
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.prilafen.chat.databinding.ActivityCompleteProfileBinding
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.ProfilePayload
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.parseApiError
import com.prilafen.chat.utils.setLoadingState
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

class CompleteProfileActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCompleteProfileBinding
    /**
     * Stays null until an image is picked and encoded, then holds that encoding for the next save.
     */
    private var avatarBase64: String? = null

    // Spinner positions map to these API values: "Laki-laki" -> male, "Perempuan" -> female.
    private val genders = listOf("male", "female")

    /**
     * This is registered as a property because result launchers must be registered before the
     * activity starts. A null uri means the picker was closed without a choice, so the previous
     * avatar and its encoding stay.
     */
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            avatarBase64 = encodeImage(uri)
            Glide.with(this).load(uri).into(binding.ivAvatar)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompleteProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The labels line up by position with genders, which loadProfile and saveProfile both
        // index by spinner position.
        binding.spGender.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item, listOf("Laki-laki", "Perempuan")
        )
        binding.etBio.filters = arrayOf(InputFilter.LengthFilter(BIO_MAX))
        // Shows the current length against the cap, for example 42/150. With the length filter
        // above, the count cannot pass BIO_MAX.
        binding.etBio.doAfterTextChanged { binding.tvBioCounter.text = "${it?.length ?: 0}/$BIO_MAX" }
        binding.btnEditAvatar.setOnClickListener {
            pickAvatar.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        binding.btnSaveProfile.setOnClickListener { saveProfile() }

        // Runs after the listeners are set, so a bio that arrives from the server also updates the
        // counter through doAfterTextChanged.
        loadProfile()
    }

    private fun loadProfile() {
        binding.pbProfileLoading.visibility = View.VISIBLE
        lifecycleScope.launch {
            runCatching { PrilafenApiClient.create(token = TokenStore.read(this@CompleteProfileActivity)).profile() }
                .onSuccess { profile ->
                    // The nested profile wins over the top-level fields, as at login.
                    binding.etName.setText(profile.name ?: profile.profile?.display_name)
                    binding.etBio.setText(profile.profile?.bio ?: profile.bio)
                    binding.etCity.setText(profile.profile?.city ?: profile.city)
                    binding.etBirthDate.setText(profile.birth_date)
                    binding.etInterests.setText(profile.interests?.joinToString(", "))
                    // A missing or unknown gender gives index -1, which is raised to 0, so the
                    // spinner falls back to its first entry.
                    binding.spGender.setSelection(genders.indexOf(profile.gender).coerceAtLeast(0))
                    val avatarUrl = profile.profile?.avatar_url ?: profile.avatar_url
                    // A blank or absent URL leaves whatever image the layout already shows.
                    if (!avatarUrl.isNullOrBlank()) {
                        Glide.with(this@CompleteProfileActivity).load(avatarUrl)
                            .placeholder(R.drawable.ic_person).into(binding.ivAvatar)
                    }
                    binding.flPremiumBadge.visibility = if (profile.is_premium) View.VISIBLE else View.GONE
                }
                .onFailure {
                    Toast.makeText(this@CompleteProfileActivity, "Gagal memuat profil: ${parseApiError(it)}", Toast.LENGTH_SHORT).show()
                }
            // Reached after either branch, because runCatching keeps the failure inside the Result
            // instead of throwing.
            binding.pbProfileLoading.visibility = View.GONE
        }
    }

    private fun saveProfile() {
        // Trimmed, so a city or bio of only spaces counts as empty and fails the check below.
        val city = binding.etCity.text?.toString()?.trim().orEmpty()
        val bio = binding.etBio.text?.toString()?.trim().orEmpty()
        // Splash and login send the user here while city or bio is empty, so both are required.
        if (city.isEmpty() || bio.isEmpty()) {
            Toast.makeText(this, "Kota dan bio harus diisi", Toast.LENGTH_SHORT).show()
            return
        }
        val payload = ProfilePayload(
            name = binding.etName.text?.toString()?.trim(),
            bio = bio,
            city = city,
            gender = genders[binding.spGender.selectedItemPosition],
            birth_date = binding.etBirthDate.text?.toString()?.trim()?.ifEmpty { null },
            interests = binding.etInterests.text?.toString().orEmpty()
                .split(",").map { it.trim() }.filter { it.isNotEmpty() },
            avatar_base64 = avatarBase64,
        )
        // The button is restored only on failure, because on success the screen finishes.
        binding.btnSaveProfile.setLoadingState(true, "Simpan Profil")
        lifecycleScope.launch {
            runCatching { PrilafenApiClient.create(token = TokenStore.read(this@CompleteProfileActivity)).updateProfile(payload) }
                .onSuccess {
                    Toast.makeText(this@CompleteProfileActivity, "Profil berhasil disimpan", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@CompleteProfileActivity, MainActivity::class.java).apply {
                        // Clears the back stack so that Back from MainActivity cannot return to
                        // this screen.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    })
                    finish()
                }
                .onFailure {
                    binding.btnSaveProfile.setLoadingState(false, "Simpan Profil")
                    Toast.makeText(this@CompleteProfileActivity, "Gagal menyimpan profil: ${parseApiError(it)}", Toast.LENGTH_LONG).show()
                }
        }
    }

    /** Scales the picked image to at most 512 px and returns it as a JPEG data URI, or null. */
    private fun encodeImage(uri: Uri): String? = runCatching {
        // use closes the stream. If the stream cannot be opened or decoded, the width access below
        // fails and runCatching turns that failure into null.
        val original = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        // Example: a 2048x1024 image gives 512/2048 = 0.25 and becomes 512x256. A 300x200 image
        // gives a value above 1, which is capped at 1, so the size is unchanged.
        val scale = minOf(1f, 512f / maxOf(original.width, original.height))
        val bitmap = Bitmap.createScaledBitmap(
            original, (original.width * scale).toInt(), (original.height * scale).toInt(), true
        )
        val out = ByteArrayOutputStream()
        // The image is compressed as JPEG at quality 80. NO_WRAP below keeps the base64 text on
        // one line, so the data URI holds no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }.getOrNull()

    companion object {
        private const val BIO_MAX = 150
    }
}
