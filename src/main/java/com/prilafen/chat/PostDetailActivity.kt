/*
 * Shows one post, chosen by an integer intent extra, with its comments, and lets the user add a
 * comment with an optional image. onCreate reads the post id and wires the views, then starts
 * loadPostDetails and loadComments. Each of these builds an API client from the stored token and
 * updates views from a lifecycleScope coroutine. A picked image is scaled and encoded by
 * compressAndEncodeImage into attachedImageBase64, which the send button passes to sendComment.
 * sendComment adds a pending entry to CommentAdapter's list, then reloads the list on success or
 * strips the pending entry on failure.
 */
package com.prilafen.chat

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.prilafen.chat.network.CommentPayload
import com.prilafen.chat.network.ProfilePayload
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.parseApiError

import java.io.ByteArrayOutputStream
import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All network work runs in lifecycleScope, so each coroutine is cancelled with the activity, and
 * view updates after a suspend call happen on the main thread.
 */
class PostDetailActivity : AppCompatActivity() {

    /**
     * These are assigned in onCreate only after a valid post id is found. Code that touches them
     * must not run before that point.
     */
    private lateinit var rvComments: RecyclerView
    private lateinit var etComment: EditText
    private lateinit var ivAttachment: ImageView
    private lateinit var layoutAttachmentPreview: LinearLayout
    private lateinit var adapter: CommentAdapter
    
    /**
     * -1 means the intent carried no post id; onCreate closes the screen on that value.
     */
    private var postId: Int = -1
    /**
     * Holds the full data URI string ("data:image/jpeg;base64,..."), not raw base64. Both
     * sendComment and the adapter rely on that prefix.
     */
    private var attachedImageBase64: String? = null
    /**
     * The coroutine currently encoding a picked image, kept so a later pick or removal can cancel
     * it.
     */
    private var encodeJob: Job? = null

    /**
     * Registered as a field initializer so the launcher exists before the activity starts. The
     * callback receives null when the user closes the picker without choosing.
     */
    private val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            layoutAttachmentPreview.visibility = View.VISIBLE
            Glide.with(this).load(uri).into(ivAttachment)
            // The preview shows at once, but attachedImageBase64 stays null until encoding
            // finishes. Until then the send guard ignores the attachment. On failure the preview
            // is removed again. Removing the attachment, sending or a new pick cancels this
            // encoding, so a discarded image is never attached later.
            encodeJob?.cancel()
            // Launched on the main dispatcher; only compressAndEncodeImage moves to IO, so the
            // field is written on the main thread.
            encodeJob = lifecycleScope.launch {
                val base64 = compressAndEncodeImage(uri)
                if (base64 != null) {
                    attachedImageBase64 = base64
                } else {
                    Toast.makeText(this@PostDetailActivity, "Gagal memproses gambar", Toast.LENGTH_SHORT).show()
                    removeAttachment()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)

        // "post_id" must match the key used by whatever starts this activity.
        postId = intent.getIntExtra("post_id", -1)
        if (postId == -1) {
            Toast.makeText(this, "Postingan tidak ditemukan", Toast.LENGTH_SHORT).show()
            // finish only schedules closing, so the return is needed to keep the rest of setup
            // from running with a missing id.
            finish()
            return
        }

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        rvComments = findViewById(R.id.rvComments)
        etComment = findViewById(R.id.etComment)
        ivAttachment = findViewById(R.id.ivAttachment)
        layoutAttachmentPreview = findViewById(R.id.layoutAttachmentPreview)
        
        rvComments.layoutManager = LinearLayoutManager(this)
        // Starts empty; loadComments later replaces the items list as a whole.
        adapter = CommentAdapter(emptyList())
        rvComments.adapter = adapter
        
        findViewById<View>(R.id.btnRemoveAttachment).setOnClickListener {
            removeAttachment()
        }
        
        findViewById<View>(R.id.btnAttachImage).setOnClickListener {
            // ImageOnly limits the system picker to images; the result arrives in
            // imagePickerLauncher's callback.
            imagePickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        val btnSendComment = findViewById<ImageView>(R.id.btnSendComment)
        val pbSendLoading = findViewById<View>(R.id.pbSendLoading)
        
        btnSendComment.setOnClickListener {
            val body = etComment.text.toString()
            // Sends only when the text has non-whitespace content or an attachment exists. For
            // example, "  " with no attachment does nothing.
            if (body.isNotBlank() || !attachedImageBase64.isNullOrEmpty()) {
                sendComment(body, attachedImageBase64, btnSendComment, pbSendLoading)
            }
        }

        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // A pull refresh reloads both parts. With isRefresh true, loadComments leaves the spinner
        // to the gesture, skips the auto-scroll and shows a success toast.
        swipeRefresh.setOnRefreshListener {
            loadPostDetails()
            loadComments(isRefresh = true)
        }

        loadPostDetails()
        loadComments()
    }

    private fun loadPostDetails() {
        // With no stored token the method returns quietly and the header stays hidden.
        val token = TokenStore.read(this) ?: return
        val api = PrilafenApiClient.create(token = token)
        
        lifecycleScope.launch {
            // Any failure, network or parsing, is only printed; the header keeps its earlier
            // state.
            runCatching { api.getPost(postId) }
                .onSuccess { payload ->
                    val layoutPostHeader = findViewById<View>(R.id.layoutPostHeader)
                    layoutPostHeader.visibility = View.VISIBLE
                    
                    val tvAuthorName = layoutPostHeader.findViewById<TextView>(R.id.tvAuthorName)
                    val tvPostTime = layoutPostHeader.findViewById<TextView>(R.id.tvPostTime)
                    val tvPostContent = layoutPostHeader.findViewById<TextView>(R.id.tvPostContent)
                    val ivAvatar = layoutPostHeader.findViewById<ImageView>(R.id.ivAuthorAvatar)
                    val ivPostImage = layoutPostHeader.findViewById<ImageView>(R.id.ivPostImage)
                    val tvLikeCount = layoutPostHeader.findViewById<TextView>(R.id.tvLikeCount)
                    val tvCommentCount = layoutPostHeader.findViewById<TextView>(R.id.tvCommentCount)
                    val ivLike = layoutPostHeader.findViewById<ImageView>(R.id.ivLike)
                    val flPremiumBadge = layoutPostHeader.findViewById<View>(R.id.flPremiumBadge)

                    // Each text falls back through the shown payload fields: time_ago before
                    // created_at, body before content, and a fixed label when the user or value is
                    // missing.
                    tvAuthorName.text = payload.user?.name ?: "Pengguna"
                    tvPostTime.text = payload.time_ago ?: payload.created_at ?: ""
                    tvPostContent.text = payload.body ?: payload.content ?: ""
                    tvLikeCount.text = payload.likes_count.toString()
                    tvCommentCount.text = payload.comments_count.toString()

                    // Both branches set the same drawable; only the tint tells liked from not
                    // liked.
                    if (payload.is_liked) {
                        ivLike.setImageResource(R.drawable.ic_favorite)
                        ivLike.setColorFilter(Color.parseColor("#BA1A1A"))
                    } else {
                        ivLike.setImageResource(R.drawable.ic_favorite)
                        ivLike.setColorFilter(Color.parseColor("#8E98A8"))
                    }

                    if (payload.user?.is_premium == true) {
                        flPremiumBadge.visibility = View.VISIBLE
                    } else {
                        flPremiumBadge.visibility = View.GONE
                    }

                    // The profile's avatar wins over the user-level one.
                    val avatarUrl = payload.user?.profile?.avatar_url ?: payload.user?.avatar_url
                    // A value starting with "/" is a server-relative path and gets the server base
                    // prefixed, e.g. "/a.jpg" becomes base + "/a.jpg". Full URLs pass through
                    // unchanged.
                    val finalUrl = if (avatarUrl?.startsWith("/") == true) "https://app-server.example$avatarUrl" else avatarUrl
                    if (!finalUrl.isNullOrBlank()) {
                        Glide.with(this@PostDetailActivity).load(finalUrl).placeholder(R.drawable.ic_person).into(ivAvatar)
                    } else {
                        ivAvatar.setImageResource(R.drawable.ic_person)
                    }

                    // image_base64 is preferred over the first media path. Whichever is chosen
                    // goes through the same leading-slash rule.
                    val imageUrl = payload.image_base64 ?: payload.media?.firstOrNull()?.path
                    val finalImageUrl = if (imageUrl?.startsWith("/") == true) "https://app-server.example$imageUrl" else imageUrl
                    if (!finalImageUrl.isNullOrBlank()) {
                        ivPostImage.visibility = View.VISIBLE
                        Glide.with(this@PostDetailActivity).load(finalImageUrl).into(ivPostImage)
                    } else {
                        ivPostImage.visibility = View.GONE
                    }

                    // The listener captures this payload's is_liked. Each successful reload
                    // installs a new listener, so the next tap toggles from the latest loaded
                    // state. A failed like or unlike is ignored.
                    layoutPostHeader.findViewById<View>(R.id.btnLike).setOnClickListener {
                        lifecycleScope.launch {
                            runCatching {
                                if (payload.is_liked) api.unlikePost(postId) else api.likePost(postId)
                            }.onSuccess {
                                loadPostDetails()
                            }
                        }
                    }
                }
                .onFailure { it.printStackTrace() }
        }
    }

    /**
     * Called by the remove button, by a failed encode and by sendComment after the payload is
     * built. That payload keeps its own copy of the string, so clearing the field here does not
     * change it.
     */
    private fun removeAttachment() {
        encodeJob?.cancel()
        attachedImageBase64 = null
        layoutAttachmentPreview.visibility = View.GONE
        ivAttachment.setImageDrawable(null)
    }

    /**
     * isRefresh is true only for the swipe gesture; the first load and the reload after a send use
     * the default.
     */
    private fun loadComments(isRefresh: Boolean = false) {
        val token = TokenStore.read(this) ?: return
        val api = PrilafenApiClient.create(token = token)
        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        
        // The spinner doubles as the loading indicator on the first load; during a swipe it is
        // already showing.
        if (!isRefresh) swipeRefresh.isRefreshing = true
        
        lifecycleScope.launch {
            runCatching { api.getComments(postId) }
                .onSuccess { envelope ->
                    adapter.items = envelope.data ?: emptyList()
                    adapter.notifyDataSetChanged()
                    
                    val tvEmpty = findViewById<TextView>(R.id.tvEmptyComments)
                    if (adapter.items.isEmpty()) {
                        tvEmpty.visibility = View.VISIBLE
                    } else {
                        tvEmpty.visibility = View.GONE
                        if (!isRefresh) {
                            // Jumps to the newest comment, e.g. 5 items scroll to position 4. A
                            // refresh keeps the user's scroll position.
                            rvComments.scrollToPosition(adapter.items.size - 1)
                        }
                    }
                    if (isRefresh) {
                        Toast.makeText(this@PostDetailActivity, "Berhasil diperbarui", Toast.LENGTH_SHORT).show()
                    }
                }
                .onFailure { e ->
                    Toast.makeText(this@PostDetailActivity, "Gagal memuat komentar", Toast.LENGTH_SHORT).show()
                }
            // Runs after either branch, so the spinner stops on success and on failure.
            swipeRefresh.isRefreshing = false
        }
    }

    /**
     * The button and progress view are passed in because they are local to onCreate, not fields.
     */
    private fun sendComment(body: String, imageBase64: String?, btnSend: ImageView, pbLoading: View) {
        val token = TokenStore.read(this) ?: return
        val api = PrilafenApiClient.create(token = token)
        // ifBlank turns whitespace-only text into "", e.g. "   " is sent as an empty body next to
        // an image.
        val payload = CommentPayload(body = body.ifBlank { "" }, image_base64 = imageBase64)
        
        // Shown right away as a pending comment; id -1 marks it until the list is reloaded
        val tempComment = CommentPayload(
            id = -1,
            user = ProfilePayload(name = "Anda"),
            body = payload.body,
            image_url = imageBase64,
            time_ago = "Baru saja"
        )
        
        // The list is copied rather than changed in place, and the pending entry goes last. Its
        // image_url holds the data URI, so the adapter decodes it inline.
        val currentList = adapter.items.toMutableList()
        currentList.add(tempComment)
        adapter.items = currentList
        adapter.notifyDataSetChanged()
        rvComments.scrollToPosition(adapter.items.size - 1)
        
        // Input and attachment are cleared only after payload already holds the text and image.
        etComment.text.clear()
        removeAttachment()
        
        // Sending is blocked until the request ends; the icon is blanked while the progress view
        // shows.
        btnSend.isEnabled = false
        btnSend.setImageResource(android.R.color.transparent)
        pbLoading.visibility = View.VISIBLE

        lifecycleScope.launch {
            runCatching { api.postComment(postId, payload) }
                .onSuccess {
                    // The reload replaces the whole list with server data, which drops the pending
                    // entry. It also scrolls to the end.
                    loadComments()
                }
                .onFailure { e ->
                    val msg = parseApiError(e)
                    Toast.makeText(this@PostDetailActivity, "Gagal mengirim komentar: $msg", Toast.LENGTH_SHORT).show()
                    val list = adapter.items.toMutableList()
                    // Removes every entry with id -1, not only the one from this send.
                    list.removeAll { it.id == -1 }
                    adapter.items = list
                    adapter.notifyDataSetChanged()
                }
            
            // Runs after either outcome, so the button is always restored.
            btnSend.isEnabled = true
            btnSend.setImageResource(R.drawable.ic_send)
            pbLoading.visibility = View.GONE
        }
    }

    /**
     * Runs on the IO dispatcher. It returns null when the stream cannot be opened or any step
     * throws.
     */
    private suspend fun compressAndEncodeImage(uri: Uri): String? = withContext(Dispatchers.IO) {
        try {
            val inputStream = contentResolver.openInputStream(uri) ?: return@withContext null
            // If the data cannot be decoded, the null bitmap fails at the width access below and
            // ends in the catch, returning null.
            val originalBitmap = BitmapFactory.decodeStream(inputStream)
            inputStream.close()

            val maxDim = 800
            // Scales down so the longer side is at most 800 while keeping the aspect ratio. For
            // example, 1600x1200 gives min(0.5, 0.667) = 0.5, so 800x600. Images already within
            // 800 keep their size.
            val ratio = minOf(maxDim.toFloat() / originalBitmap.width, maxDim.toFloat() / originalBitmap.height)
            val finalBitmap = if (ratio < 1f) {
                val width = (originalBitmap.width * ratio).toInt()
                val height = (originalBitmap.height * ratio).toInt()
                Bitmap.createScaledBitmap(originalBitmap, width, height, true)
            } else {
                originalBitmap
            }

            val byteArrayOutputStream = ByteArrayOutputStream()
            // JPEG at quality 70 is used whatever the source format was.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            // NO_WRAP keeps the base64 on one line, and the "data:image" prefix is what the
            // adapter checks to decode it inline.
            val base64 = Base64.encodeToString(byteArray, Base64.NO_WRAP)
            return@withContext "data:image/jpeg;base64,$base64"
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext null
        }
    }

    /**
     * Holds comments in server order plus any pending entries. The activity swaps items as a whole
     * and calls notifyDataSetChanged.
     */
    private class CommentAdapter(var items: List<CommentPayload>) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvAuthor: TextView = view.findViewById(R.id.tvCommentAuthor)
            val tvTime: TextView = view.findViewById(R.id.tvCommentTime)
            val tvBody: TextView = view.findViewById(R.id.tvCommentBody)
            val ivAvatar: ImageView = view.findViewById(R.id.ivCommentAvatar)
            val ivImage: ImageView = view.findViewById(R.id.ivCommentImage)
            /**
             * Nullable and used with safe calls, so binding works whether or not the item layout
             * has this view.
             */
            val tvSendingStatus: TextView? = view.findViewById(R.id.tvSendingStatus)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.tvAuthor.text = item.user?.name ?: "Pengguna"
            holder.tvTime.text = item.time_ago ?: item.created_at ?: ""
            
            // A blank body hides the text view, so image-only comments show no empty line.
            if (!item.body.isNullOrBlank()) {
                holder.tvBody.visibility = View.VISIBLE
                holder.tvBody.text = item.body
            } else {
                holder.tvBody.visibility = View.GONE
            }
            
            // Both branches set every alpha and the status visibility, because a recycled holder
            // may have shown a pending entry before.
            if (item.id == -1) {
                holder.tvSendingStatus?.visibility = View.VISIBLE
                holder.tvTime.alpha = 0.5f
                holder.itemView.alpha = 0.7f
            } else {
                holder.tvSendingStatus?.visibility = View.GONE
                holder.tvTime.alpha = 1.0f
                holder.itemView.alpha = 1.0f
            }
            
            val imageUrl = item.image_url
            val finalImageUrl = if (imageUrl?.startsWith("/") == true) "https://app-server.example$imageUrl" else imageUrl
            
            if (!finalImageUrl.isNullOrBlank()) {
                holder.ivImage.visibility = View.VISIBLE
                // Data URIs are decoded here to bytes for Glide. A decode failure is printed and
                // nothing new is loaded.
                if (finalImageUrl.startsWith("data:image")) {
                    try {
                        val base64String = finalImageUrl.substringAfter("base64,")
                        val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
                        Glide.with(holder.itemView).load(imageBytes).into(holder.ivImage)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Glide.with(holder.itemView).load(finalImageUrl).into(holder.ivImage)
                }
                
                // Opens the same image in a full-screen dialog, decoded the same way. Tapping the
                // image closes it.
                holder.ivImage.setOnClickListener {
                    val dialog = Dialog(holder.itemView.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    val imageView = ImageView(holder.itemView.context)
                    imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    
                    if (finalImageUrl.startsWith("data:image")) {
                        try {
                            val base64String = finalImageUrl.substringAfter("base64,")
                            val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
                            Glide.with(holder.itemView.context).load(imageBytes).into(imageView)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Glide.with(holder.itemView.context).load(finalImageUrl).into(imageView)
                    }
                    
                    imageView.setOnClickListener { dialog.dismiss() }
                    dialog.setContentView(imageView)
                    dialog.show()
                }
            } else {
                // A comment without an image hides the view entirely.
                holder.ivImage.visibility = View.GONE
            }
            
            // Same avatar preference and leading-slash rule as the post header.
            val avatarUrl = item.user?.profile?.avatar_url ?: item.user?.avatar_url
            val finalAvatarUrl = if (avatarUrl?.startsWith("/") == true) "https://app-server.example$avatarUrl" else avatarUrl
            if (!finalAvatarUrl.isNullOrBlank()) {
                Glide.with(holder.itemView).load(finalAvatarUrl).placeholder(R.drawable.ic_person).into(holder.ivAvatar)
            } else {
                holder.ivAvatar.setImageResource(R.drawable.ic_person)
            }

            // The cast picks putExtra's Serializable overload so a nullable id can be passed; the
            // id is null when the comment has no user.
            val openProfile: () -> Unit = {
                val intent = Intent(holder.itemView.context, UserProfileActivity::class.java)
                intent.putExtra("user_id", item.user?.id as Serializable?)
                holder.itemView.context.startActivity(intent)
            }

            // Both the avatar and the name open the author's profile.
            holder.ivAvatar.setOnClickListener { openProfile() }
            holder.tvAuthor.setOnClickListener { openProfile() }
        }

        override fun getItemCount(): Int = items.size
    }
}
