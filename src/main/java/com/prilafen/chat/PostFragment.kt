/*
 * Lets a signed-in user write a post with text and an optional image, then publish it.
 * PostFragment inflates the layout, fills the author header from the profile request, and wires up
 * the pick, publish and close buttons. Picking an image runs compressAndEncodeImage, whose data
 * URI is kept in selectedImageBase64 and sent along with the text in a PostPayload. A successful
 * post or the close button clears that field and rebuilds the placeholder's default icon and
 * label. Network calls run in lifecycleScope and stop early when TokenStore returns no token.
 */
package com.prilafen.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.setLoadingState

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.launch

class PostFragment : Fragment() {

    private lateinit var photoUploadPlaceholder: LinearLayout
    private lateinit var etPostContent: EditText
    /**
     * Holds the data URI from the last successful pick, or null when no image is attached; the
     * publish check and the payload both read it, and both reset paths set it back to null.
     */
    private var selectedImageBase64: String? = null

    // Image picker; the picked image is encoded and shown as preview
    private val pickMedia: ActivityResultLauncher<PickVisualMediaRequest> = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // Compress and convert to base64
            val base64String = compressAndEncodeImage(uri)
            // A failed decode or encode returns null, so any earlier image and its preview stay as
            // they were.
            if (base64String != null) {
                selectedImageBase64 = base64String
                
                // Show preview in placeholder
                photoUploadPlaceholder.removeAllViews()
                val ivPreview = ImageView(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // The preview loads from the original uri, so it shows the full image while
                    // the payload carries the downscaled JPEG.
                    setImageURI(uri)
                }
                photoUploadPlaceholder.addView(ivPreview)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bind views
        photoUploadPlaceholder = view.findViewById(R.id.photoUploadPlaceholder)
        etPostContent = view.findViewById(R.id.etPostContent)
        
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)

        // Load Profile User data
        lifecycleScope.launch {
            // Without a saved token no request is made and the header keeps whatever the layout
            // shows.
            val token = TokenStore.read(requireContext()) ?: return@launch
            // Only onSuccess is handled, so a failed profile request leaves the header unchanged
            // with no message.
            runCatching {
                PrilafenApiClient.create(token = token).profile()
            }.onSuccess { payload ->
                val profile = payload.profile
                // The name falls back from the profile's display_name to the top-level name and
                // then to the fixed "Pengguna".
                tvName?.text = profile?.display_name ?: payload.name ?: "Pengguna"
                
                val avatarUrl = profile?.avatar_url ?: payload.avatar_url
                // Glide is only called for a non-blank URL, so a missing avatar leaves the
                // layout's image in place.
                if (!avatarUrl.isNullOrBlank() && ivAvatar != null) {
                    Glide.with(requireContext())
                        .load(avatarUrl)
                        .placeholder(R.drawable.ic_person)
                        .into(ivAvatar)
                }
            }
        }

        // Setup Pick Photo Action
        view.findViewById<View>(R.id.btnAttachImage)?.setOnClickListener {
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        photoUploadPlaceholder.setOnClickListener {
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        // Setup Publish Action
        view.findViewById<View>(R.id.btnCreatePost)?.setOnClickListener { v ->
            val content = etPostContent.text?.toString() ?: ""
            // Only an empty string counts as no content, so text made of spaces alone passes this
            // check.
            if (content.isEmpty() && selectedImageBase64 == null) {
                Toast.makeText(requireContext(), "Isi postingan atau gambar tidak boleh kosong", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            (v as? FrameLayout)?.let { setLoadingState(it, true, "Posting") }
            lifecycleScope.launch {
                // The loading state must be cleared here as well, since returning without it would
                // leave the button stuck in its loading look.
                val token = TokenStore.read(requireContext()) ?: run {
                    (v as? FrameLayout)?.let { setLoadingState(it, false, "Posting") }
                    return@launch
                }
                runCatching {
                    val api = PrilafenApiClient.create(token = token)
                    api.createPost(
                        PostPayload(
                            content = content,
                            image_base64 = selectedImageBase64
                        )
                    )
                }.onSuccess {
                    Toast.makeText(requireContext(), "Postingan berhasil dibuat", Toast.LENGTH_SHORT).show()
                    etPostContent.setText("")
                    selectedImageBase64 = null
                    
                    // Reset image area
                    photoUploadPlaceholder.removeAllViews()
                    // The preview step removed the layout's original children, so the default icon
                    // and label are rebuilt by hand; the close button builds the same pair.
                    // LayoutParams and setPadding take raw pixels, so 120 and 24 do not scale with
                    // screen density.
                    val ivIcon = ImageView(requireContext()).apply {
                        setImageResource(R.drawable.ic_add_photo_alternate)
                        layoutParams = LinearLayout.LayoutParams(120, 120)
                    }
                    val tvText = TextView(requireContext()).apply {
                        text = "Tambahkan Foto"
                        setPadding(0, 24, 0, 0)
                    }
                    photoUploadPlaceholder.addView(ivIcon)
                    photoUploadPlaceholder.addView(tvText)
                    
                    (v as? FrameLayout)?.let { setLoadingState(it, false, "Posting") }
                }.onFailure { error ->
                    (v as? FrameLayout)?.let { setLoadingState(it, false, "Posting") }
                    // The exception's own message is shown, so a null message appears as the text
                    // "null".
                    Toast.makeText(requireContext(), "Gagal: ${error.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Close button: reset the form and return to home
        view.findViewById<View>(R.id.btnClosePost)?.setOnClickListener {
            // Reset form
            etPostContent.setText("")
            selectedImageBase64 = null
            photoUploadPlaceholder.removeAllViews()
            val ivIcon = ImageView(requireContext()).apply {
                setImageResource(R.drawable.ic_add_photo_alternate)
                layoutParams = LinearLayout.LayoutParams(120, 120)
            }
            val tvText = TextView(requireContext()).apply {
                text = "Tambahkan Foto"
                setPadding(0, 24, 0, 0)
            }
            photoUploadPlaceholder.addView(ivIcon)
            photoUploadPlaceholder.addView(tvText)
            
            // Go back to home
            val activity = activity
            // Returning home is done by changing the bottom navigation's selected item, and only
            // when the host activity is a MainActivity.
            if (activity is MainActivity) {
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)?.selectedItemId = R.id.nav_home
            }
        }
    }

    /**
     * Decodes the image behind uri, shrinks it to fit within 1080 pixels on each side, compresses
     * it to JPEG at quality 75 and returns a "data:image/jpeg;base64," URI; an unopenable or
     * undecodable stream or any exception yields null.
     */
    private fun compressAndEncodeImage(uri: Uri): String? {
        return try {
            val inputStream = requireContext().contentResolver.openInputStream(uri) ?: return null
            val originalBitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            
            // decodeStream returns null for data it cannot read as an image, which ends the pick
            // with no change.
            if (originalBitmap == null) return null

            val maxDimension = 1080
            // The smaller of the two ratios keeps the aspect ratio: a 4000x3000 photo gives
            // min(0.27, 0.36) = 0.27 and becomes about 1080x810.
            val scale = minOf(
                maxDimension.toFloat() / originalBitmap.width,
                maxDimension.toFloat() / originalBitmap.height
            )
            
            // A scale of 1 or more means both sides already fit, so the bitmap is kept as is and
            // never enlarged.
            val scaledBitmap = if (scale < 1f) {
                val newWidth = (originalBitmap.width * scale).toInt()
                val newHeight = (originalBitmap.height * scale).toInt()
                Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true)
            } else {
                originalBitmap
            }

            val outputStream = ByteArrayOutputStream()
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream)
            val bytes = outputStream.toByteArray()
            
            // Base64.DEFAULT wraps its output with line breaks, so the returned string carries
            // newlines inside the encoded part.
            val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
            "data:image/jpeg;base64,$base64"
        } catch (e: Exception) {
            // The error is only logged, and the caller treats the null result as "no image
            // picked".
            e.printStackTrace()
            null
        }
    }
}
