/*
 * Lets the user compose a post from text, a picked image, or both. A picked image is compressed
 * into a JPEG data URI, kept in selectedImageBase64, and previewed inside the placeholder. The
 * post button combines that field with the text, sends both with a token-bearing client in a
 * coroutine, and finishes on success or restores the button on failure.
 */
package com.prilafen.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.setLoadingState
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlinx.coroutines.launch

class CreatePostActivity : AppCompatActivity() {

    /**
     * Null means no image, and null is what the payload then sends; a later pick whose encoding
     * fails keeps the previous value.
     */
    private var selectedImageBase64: String? = null
    /**
     * Assigned in onCreate before any picker can run, because the result callback writes into it.
     */
    private lateinit var photoUploadPlaceholder: LinearLayout

    /**
     * Declared as a field so the launcher is registered before the activity starts, as activity
     * result APIs require; a cancelled pick delivers a null uri and changes nothing.
     */
    private val pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // Kompres lalu encode gambar ke base64
            val base64 = compressAndEncodeImage(uri)
            if (base64 != null) {
                selectedImageBase64 = base64
                // Update UI untuk menunjukkan gambar terpilih
                photoUploadPlaceholder.removeAllViews()
                // The preview loads from the original uri, not the compressed bitmap, filling the
                // container with a center crop.
                val ivPreview = ImageView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setImageURI(uri)
                }
                photoUploadPlaceholder.addView(ivPreview)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_post)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        photoUploadPlaceholder = findViewById<LinearLayout?>(R.id.photoUploadPlaceholder) ?: findViewById(R.id.postContentScroll) // fallback

        // Area klik pemilih gambar: tombol lampiran, atau area foto bila tombol tidak ada
        val area = findViewById<View?>(R.id.btnAttachImage) ?: findViewById<View?>(R.id.photoUploadPlaceholder)

        // If area is the placeholder itself, the next setOnClickListener replaces this listener;
        // both launch the same image-only picker.
        area?.setOnClickListener {
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        // Also bind photo placeholder click
        photoUploadPlaceholder.setOnClickListener {
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        findViewById<View>(R.id.btnPost).setOnClickListener { btn ->
            val etContent = findViewById<EditText>(R.id.etPostContent)
            val content = etContent.text?.toString() ?: ""
            
            // A post with an image and empty text is allowed; whitespace-only text counts as
            // content.
            if (content.isEmpty() && selectedImageBase64 == null) {
                Toast.makeText(this, "Isi postingan atau gambar tidak boleh kosong", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The loading state is not cleared on success because the activity finishes right
            // after.
            btn.setLoadingState(true, "Posting")
            lifecycleScope.launch {
                val token = TokenStore.read(this@CreatePostActivity)
                runCatching {
                    PrilafenApiClient.create(token = token).createPost(
                        PostPayload(
                            content = content,
                            image_base64 = selectedImageBase64
                        )
                    )
                }
                    .onSuccess {
                        Toast.makeText(this@CreatePostActivity, "Postingan berhasil dibuat", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    .onFailure { e ->
                        btn.setLoadingState(false, "Posting")
                        Toast.makeText(this@CreatePostActivity, "Gagal: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
            }
        }
    }

    /**
     * Kompres kualitas + dimensi gambar sebelum upload.
     * Sisi terpanjang maksimal 1080px, JPEG kualitas 75%, hasil berupa data URI base64.
     */
    private fun compressAndEncodeImage(uri: Uri): String? {
        try {
            val input: InputStream? = contentResolver.openInputStream(uri)
            // use closes the stream after decoding; data that cannot be decoded gives a null
            // bitmap and the function returns null.
            val original = input.use { BitmapFactory.decodeStream(it) } ?: return null

            // Resize agar max lebar/tinggi 1080px
            val maxDim = 1080
            // The smaller ratio keeps both sides within 1080: 4000x3000 gives min(0.27, 0.36) =
            // 0.27 and becomes 1080x810, while 800x600 gives ratios above 1 and stays unscaled.
            val scale = minOf(maxDim.toFloat() / original.width, maxDim.toFloat() / original.height)
            val resized = if (scale < 1f) {
                Bitmap.createScaledBitmap(
                    original,
                    (original.width * scale).toInt(),
                    (original.height * scale).toInt(),
                    true
                )
            } else original

            val baos = ByteArrayOutputStream()
            resized.compress(Bitmap.CompressFormat.JPEG, 75, baos) // 75% quality
            val bytes = baos.toByteArray()
            val encoded = Base64.encodeToString(bytes, Base64.DEFAULT)
            // The data URI prefix marks the base64 text as JPEG for the receiver.
            return "data:image/jpeg;base64,$encoded"
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions from opening, decoding or compressing are printed and mapped to null, so
            // the picker callback leaves the current selection unchanged.
            return null
        }
    }
}
