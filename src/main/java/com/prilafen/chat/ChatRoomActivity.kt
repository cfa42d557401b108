/*
 * Shows a one-to-one chat screen. It reads the chat and peer details from the launching intent,
 * loads the message list through the API client into a RecyclerView, and sends text, a compressed
 * image or a location link. When only a peer user id arrives, it first starts a chat to get a chat
 * id and then loads messages; with neither id it closes. Gallery and camera results both pass
 * through processImageUri, which holds a pending base64 image in selectedImageBase64 until the
 * send button posts it with the text. ChatAdapter draws each message as an own or peer bubble and
 * turns bodies with the location prefix into a map preview with a tap-to-open link.
 */
package com.prilafen.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilafen.chat.network.MessagePayload
import com.prilafen.chat.network.StartChatRequest
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.launch
import java.io.File

/**
 * Its mutable state (token, chatId, the pending image and photoUri) is shared by click handlers,
 * result callbacks and coroutines in lifecycleScope. That scope is cancelled when the activity is
 * destroyed, so a late network reply does not touch dead views.
 */
class ChatRoomActivity : AppCompatActivity() {
    private lateinit var rvMessages: RecyclerView
    private lateinit var etMessage: EditText
    private lateinit var adapter: ChatAdapter
    /**
     * Read once in onCreate from TokenStore. While it is null, loading, sending and location posts
     * all return early without a request.
     */
    private var token: String? = null
    /**
     * -1 means no chat yet. It is set from the intent or, later, from the startChat response, and
     * every message call checks it first.
     */
    private var chatId: Int = -1
    /**
     * Used only to start a new chat when the intent carries no chat id.
     */
    private var userId: Int = -1

    /**
     * A data-URI string ready to send. While it is non-null, a blank text body may still be sent.
     * It is cleared after a successful send or when the preview is closed.
     */
    private var selectedImageBase64: String? = null

    /**
     * The callback gets a map from permission name to granted. Either fine or coarse location is
     * enough to go on.
     */
    private val requestLocationPermission = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        // Cek apakah izin (Fine atau Coarse Location) telah diberikan
        val fineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
        // Comparing with true treats a missing key (null) as not granted.
        val coarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true

        if (fineLocationGranted || coarseLocationGranted) {
            // The location is fetched and posted at once after the grant, with no second
            // confirmation dialog.
            shareLocation()
        } else {
            Toast.makeText(this, "Izin lokasi diperlukan", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * GetContent yields null when the user backs out of the picker, so only a real selection
     * reaches processing.
     */
    private val pickImage = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null) {
            // Gallery images take the same downscale, compress and preview path as camera photos.
            processImageUri(uri)
        }
    }

    /**
     * TakePicture reports only success or failure, so the callback reads the target URI from here.
     * It must be set before launching and is restored after recreation through
     * onSaveInstanceState.
     */
    private var photoUri: Uri? = null
    private val takePicture = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.TakePicture()
    ) { success ->
        val uri = photoUri
        // A cancelled capture (success false), or a URI lost across recreation, ends in the
        // failure toast.
        if (success && uri != null) {
            processImageUri(uri)
        } else {
            Toast.makeText(this, "Gagal mengambil foto", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Decodes the image, shrinks it to fit 1024 px, compresses it as JPEG, stores it as a base64
     * data URI and shows the preview. An undecodable stream makes decodeStream return null, and
     * the width access then throws into the catch, so nothing is stored.
     */
    private fun processImageUri(uri: Uri) {
        try {
            val inputStream = contentResolver.openInputStream(uri)
            // use closes the stream after decoding, even when decoding throws.
            val originalBitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            
            // Downscale bitmap if width/height > 1024
            val maxDimension = 1024
            // Taking the smaller ratio makes the longer side fit. Example: 4000x3000 gives
            // min(0.256, 0.341) = 0.256, so the result is 1024x768. An 800x600 image gives 1.28,
            // above 1, so it is kept as it is.
            val scale = minOf(maxDimension.toFloat() / originalBitmap.width, maxDimension.toFloat() / originalBitmap.height)
            // Only downscaling happens. Images already within 1024 px are never enlarged.
            val resizedBitmap = if (scale < 1.0f) {
                Bitmap.createScaledBitmap(
                    originalBitmap,
                    (originalBitmap.width * scale).toInt(),
                    (originalBitmap.height * scale).toInt(),
                    true
                )
            } else {
                originalBitmap
            }
            
            // The whole JPEG is held in memory before encoding.
            val byteArrayOutputStream = java.io.ByteArrayOutputStream()
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream) // Quality of 60% for compression
            val byteArray = byteArrayOutputStream.toByteArray()
            // The DEFAULT flag wraps the base64 output with line breaks. The stored string is the
            // prefix followed by that wrapped text.
            selectedImageBase64 = "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT)
            
            // Update UI
            findViewById<View>(R.id.flImagePreviewContainer).visibility = View.VISIBLE
            // The preview shows the resized bitmap, the same pixels that were encoded for sending.
            val ivPreview = findViewById<ImageView>(R.id.ivPreview)
            ivPreview.setImageBitmap(resizedBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Gagal memproses gambar", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses only cached last-known fixes from the enabled providers and does not request a fresh
     * fix. The most accurate fix is turned into a map link message and posted to the current chat.
     */
    private fun shareLocation() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Mencoba mendapatkan lokasi terakhir dengan penyedia mana pun
        val providers = locationManager.getProviders(true)
        // Stays null when no enabled provider has a cached fix, which leads to the not-found
        // toast.
        var bestLocation: Location? = null
        for (provider in providers) {
            @Suppress("MissingPermission")
            val l = locationManager.getLastKnownLocation(provider) ?: continue
            // accuracy is a radius in metres, so smaller is better. Example: fixes of 5 m and 30 m
            // keep the 5 m one.
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                bestLocation = l
            }
        }

        if (bestLocation != null) {
            val lat = bestLocation.latitude
            val lng = bestLocation.longitude
            // The label prefix and the "lat,lng" query must match what ChatAdapter checks with
            // startsWith and splits on a comma, or the message shows as plain text.
            val msgText = "📍 Lokasi Saya: https://maps.google.com/?q=$lat,$lng"
            
            // Without a token or chat id the location is dropped without any toast.
            if (token == null || chatId == -1) return
            
            lifecycleScope.launch {
                runCatching {
                    // A new client is built per request with the current token.
                    val api = PrilafenApiClient.create(token = token)
                    api.sendMessage(chatId, MessagePayload(body = msgText, image_url = null))
                }.onSuccess { payload ->
                    adapter.addMessage(payload)
                    // The new message is last, so its index is itemCount - 1.
                    rvMessages.scrollToPosition(adapter.itemCount - 1)
                }.onFailure {
                    Toast.makeText(this@ChatRoomActivity, "Gagal mengirim lokasi", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            Toast.makeText(this, "Tidak dapat menemukan lokasi Anda saat ini", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Creates a uniquely named empty file under the cache directory and exposes it as a content
     * URI the camera app can write to. FileProvider throws if no provider with this authority is
     * configured.
     */
    private fun createPhotoUri(): Uri {
        val cameraDir = File(cacheDir, "camera_images")
        // mkdirs is a no-op when the folder already exists.
        cameraDir.mkdirs()
        val photoFile = File.createTempFile("IMG_", ".jpg", cameraDir)
        return FileProvider.getUriForFile(this, "$packageName.fileprovider", photoFile)
    }

    /**
     * Keeps the pending camera target, so a capture that finishes after recreation still finds its
     * file.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photo_uri", photoUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_room)
        // A camera capture outlives a recreated activity; its result is written to this URI.
        photoUri = savedInstanceState?.getParcelable("photo_uri")

        // Closes the screen and returns to the previous one.
        findViewById<View>(R.id.btnBack).setOnClickListener {
            finish()
        }

        // Two key spellings are accepted. The upper-case extra wins, the other is the fallback,
        // and -1 if both are absent.
        chatId = intent.getIntExtra("CHAT_ID", intent.getIntExtra("chatId", -1))
        userId = intent.getIntExtra("USER_ID", intent.getIntExtra("user_id", -1))
        val tokenStore = TokenStore(this)
        token = tokenStore.getToken()

        // The elvis fallback applies only when the first key is missing. Blank values are treated
        // later as absent.
        val userName = intent.getStringExtra("USER_NAME") ?: intent.getStringExtra("user_name")
        val avatarUrl = intent.getStringExtra("USER_AVATAR") ?: intent.getStringExtra("avatar_url")
        // An absent flag reads as offline. Later code uses hasExtra to tell "absent" from "false"
        // before letting server data override it.
        val isOnline = intent.getBooleanExtra("USER_IS_ONLINE", false)

        if (!userName.isNullOrBlank()) {
            findViewById<TextView>(R.id.tvName).text = userName
        }

        val tvOnlineStatus = findViewById<TextView>(R.id.tvOnlineStatus)
        if (isOnline) {
            tvOnlineStatus.text = "Online"
            // Online uses the app's primary colour and offline a fixed ARGB value. toInt is needed
            // because that literal exceeds Int.MAX_VALUE and is typed as Long.
            tvOnlineStatus.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.prilafen_primary))
        } else {
            tvOnlineStatus.text = "Offline"
            tvOnlineStatus.setTextColor(0xFF888888.toInt())
        }

        if (!avatarUrl.isNullOrBlank()) {
            val ivAvatar = findViewById<ImageView>(R.id.ivAvatar)
            // Paths starting with "/" are relative to the backend host and get it prefixed.
            // Anything else is loaded as given.
            val fullAvatarUrl = if (avatarUrl.startsWith("/")) {
                "https://chat-backend.example$avatarUrl"
            } else {
                avatarUrl
            }
            Glide.with(this)
                .load(fullAvatarUrl)
                .placeholder(R.drawable.ic_person)
                .into(ivAvatar)
        }

        rvMessages = findViewById(R.id.rvMessages)
        rvMessages.layoutManager = LinearLayoutManager(this).apply {
            // Anchors a short list to the bottom, next to the input, as chat screens usually do.
            stackFromEnd = true
        }
        // Starts empty. loadMessages replaces its contents, and sends append to it.
        adapter = ChatAdapter(mutableListOf())
        rvMessages.adapter = adapter

        val swipeRefresh = findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener {
            // isRefresh true skips setting the spinner, which the pull gesture already shows, and
            // adds a success toast.
            loadMessages(isRefresh = true, swipeRefresh = swipeRefresh)
        }

        // There are three starts. With only a user id, a chat is created first. With a chat id,
        // messages load directly. With neither, the screen closes.
        if (chatId == -1 && userId != -1) {
            lifecycleScope.launch {
                // A missing token ends here without a message and leaves the screen empty.
                if (token == null) return@launch
                runCatching {
                    val api = PrilafenApiClient.create(token = token)
                    api.startChat(StartChatRequest(user_id = userId))
                }.onSuccess { chatResponse ->
                    chatId = chatResponse.id
                    chatResponse.participant?.let { participant ->
                        if (userName.isNullOrBlank()) {
                            findViewById<TextView>(R.id.tvName).text = participant.name ?: participant.display_name ?: "Pengguna"
                        }
                        if (avatarUrl.isNullOrBlank()) {
                            participant.avatar_url?.let { url ->
                                if (url.isNotBlank()) {
                                    val ivAvatar = findViewById<ImageView>(R.id.ivAvatar)
                                    val fullUrl = if (url.startsWith("/")) "https://chat-backend.example$url" else url
                                    Glide.with(this@ChatRoomActivity)
                                        .load(fullUrl)
                                        .placeholder(R.drawable.ic_person)
                                        .into(ivAvatar)
                                }
                            }
                        }
                        // A status passed explicitly in the intent, even false, is kept.
                        if (!intent.hasExtra("USER_IS_ONLINE")) {
                            if (participant.is_online) {
                                tvOnlineStatus.text = "Online"
                                tvOnlineStatus.setTextColor(androidx.core.content.ContextCompat.getColor(this@ChatRoomActivity, R.color.prilafen_primary))
                            } else {
                                tvOnlineStatus.text = "Offline"
                                tvOnlineStatus.setTextColor(0xFF888888.toInt())
                            }
                        }
                    }
                    // Passing false makes the spinner show during this first load.
                    loadMessages(isRefresh = false, swipeRefresh = swipeRefresh)
                }.onFailure {
                    Toast.makeText(this@ChatRoomActivity, "Gagal memulai chat", Toast.LENGTH_SHORT).show()
                    // Failing to create the chat leaves nothing to show, so the screen closes.
                    finish()
                }
            }
        } else if (chatId != -1) {
            loadMessages(isRefresh = false, swipeRefresh = swipeRefresh)
        } else {
            // No chat and no user to start one with.
            finish()
        }

        etMessage = findViewById(R.id.etMessage)
        val layoutAttachmentMenu = findViewById<View>(R.id.layoutAttachmentMenu)

        // The safe call tolerates layouts without this button. The toggle flips the menu between
        // shown and gone.
        findViewById<View>(R.id.btnAddAttachment)?.setOnClickListener {
            if (layoutAttachmentMenu.visibility == View.VISIBLE) {
                layoutAttachmentMenu.visibility = View.GONE
            } else {
                layoutAttachmentMenu.visibility = View.VISIBLE
            }
        }

        // Every menu action hides the menu first.
        findViewById<View>(R.id.btnMenuGallery)?.setOnClickListener {
            layoutAttachmentMenu.visibility = View.GONE
            pickImage.launch("image/*")
        }

        findViewById<View>(R.id.btnMenuCamera)?.setOnClickListener {
            layoutAttachmentMenu.visibility = View.GONE
            // A fresh temp file per capture. It is stored before launch so the result callback and
            // a recreated activity can find it.
            val uri = createPhotoUri()
            photoUri = uri
            takePicture.launch(uri)
        }

        findViewById<View>(R.id.btnMenuLocation)?.setOnClickListener {
            layoutAttachmentMenu.visibility = View.GONE
            AlertDialog.Builder(this)
                .setTitle("Kirim Lokasi")
                .setMessage("Apakah Anda yakin ingin membagikan lokasi Anda saat ini?")
                .setPositiveButton("Ya") { _, _ ->
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        shareLocation()
                    } else {
                        requestLocationPermission.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                    }
                }
                .setNegativeButton("Batal", null)
                .show()
        }

        // Tapping the text field closes the attachment menu.
        etMessage.setOnClickListener {
            layoutAttachmentMenu.visibility = View.GONE
        }

        // Drops the pending image without sending anything.
        findViewById<View>(R.id.btnClosePreview)?.setOnClickListener {
            selectedImageBase64 = null
            findViewById<View>(R.id.flImagePreviewContainer).visibility = View.GONE
            findViewById<ImageView>(R.id.ivPreview).setImageDrawable(null)
        }


        findViewById<android.view.View>(R.id.btnSend).setOnClickListener { btnSend ->
            val body = etMessage.text?.toString().orEmpty()
            // Needs some text or a pending image, plus a token and chat id. Otherwise the tap is
            // ignored.
            if ((body.isBlank() && selectedImageBase64 == null) || token == null || chatId == -1) return@setOnClickListener
            
            // Disable button while sending
            btnSend.isEnabled = false
            // Disabled while the request runs, so repeated taps cannot post the same message
            // twice.
            btnSend.alpha = 0.5f
            
            lifecycleScope.launch {
                runCatching {
                    val api = PrilafenApiClient.create(token = token)
                    // body was captured at tap time. The image field is read when the coroutine
                    // runs.
                    api.sendMessage(chatId, MessagePayload(body = body, image_url = selectedImageBase64))
                }.onSuccess { payload ->
                    etMessage.text.clear()
                    // Cleared only on success. On failure the text and image stay in place, so a
                    // retry resends them.
                    selectedImageBase64 = null
                    findViewById<View>(R.id.flImagePreviewContainer).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivPreview).setImageDrawable(null)
                    
                    // Re-enable button
                    btnSend.isEnabled = true
                    btnSend.alpha = 1.0f
                    
                    // The server's returned message is appended, so it carries the server's fields
                    // such as created_at.
                    adapter.addMessage(payload)
                    rvMessages.scrollToPosition(adapter.itemCount - 1)
                }.onFailure {
                    // Re-enable button on failure too
                    btnSend.isEnabled = true
                    btnSend.alpha = 1.0f
                    Toast.makeText(this@ChatRoomActivity, "Gagal mengirim pesan", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Fetches the whole message list, replaces the adapter contents, refreshes the header from
     * participant data and scrolls to the end. The spinner is stopped whatever the result.
     */
    private fun loadMessages(isRefresh: Boolean, swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        if (token == null || chatId == -1) return
        if (!isRefresh) {
            // On first load the spinner is shown by code. During a pull-to-refresh the layout
            // already shows it.
            swipeRefresh.isRefreshing = true
        }
        
        lifecycleScope.launch {
            runCatching {
                val api = PrilafenApiClient.create(token = token)
                api.messages(chatId)
            }.onSuccess { response ->
                if (isRefresh) {
                    Toast.makeText(this@ChatRoomActivity, "Berhasil diperbarui", Toast.LENGTH_SHORT).show()
                }
                // Replaces the whole list, so messages added locally are swapped for the server's
                // copies.
                adapter.setMessages(response.items)
                
                // Update participant info if available
                response.participant?.let { participant ->
                    val tvName = findViewById<TextView>(R.id.tvName)
                    val ivAvatar = findViewById<ImageView>(R.id.ivAvatar)
                    val tvOnlineStatus = findViewById<TextView>(R.id.tvOnlineStatus)

                    // Only update if it's currently a placeholder
                    if (tvName.text == "Name" || tvName.text == "Obrolan") {
                        // Any other text, such as a name from the intent, is kept. Only the two
                        // placeholder values are replaced.
                        tvName.text = participant.name ?: participant.display_name ?: "Pengguna"
                    }
                    // Unlike the name, the avatar is reloaded whenever the server sends a
                    // non-blank URL.
                    participant.avatar_url?.let { url ->
                        if (url.isNotBlank()) {
                            val fullAvatarUrl = if (url.startsWith("/")) {
                                "https://chat-backend.example$url"
                            } else {
                                url
                            }
                            Glide.with(this@ChatRoomActivity)
                                .load(fullAvatarUrl)
                                .placeholder(R.drawable.ic_person)
                                .into(ivAvatar)
                        }
                    }
                    // Online status is always overwritten here, even when the intent supplied it.
                    if (participant.is_online) {
                        tvOnlineStatus.text = "Online"
                        tvOnlineStatus.setTextColor(androidx.core.content.ContextCompat.getColor(this@ChatRoomActivity, R.color.prilafen_primary))
                    } else {
                        tvOnlineStatus.text = "Offline"
                        tvOnlineStatus.setTextColor(0xFF888888.toInt())
                    }
                }
                // Skips the scroll on an empty list, where the index would be -1.
                if (adapter.itemCount > 0) {
                    rvMessages.scrollToPosition(adapter.itemCount - 1)
                }
            }.onFailure {
                Toast.makeText(this@ChatRoomActivity, "Gagal memuat pesan", Toast.LENGTH_SHORT).show()
            }
            // Runs after runCatching on both success and failure, so the spinner always stops.
            swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Owns its message list. setMessages replaces the list and addMessage appends to it. Each row
     * has views for both sides, and binding shows one side based on is_me.
     */
    class ChatAdapter(private val items: MutableList<MessagePayload>) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {
        fun setMessages(newItems: List<MessagePayload>) {
            items.clear()
            items.addAll(newItems)
            // The list was replaced wholesale, so no finer change notification applies.
            notifyDataSetChanged()
        }

        fun addMessage(msg: MessagePayload) {
            items.add(msg)
            // Only the new last position is announced, which lets the RecyclerView animate the
            // insert.
            notifyItemInserted(items.size - 1)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
            return ViewHolder(view)
        }

        /**
         * Holders are recycled, so every branch resets visibility and click listeners on the views
         * it does not use. Otherwise a row could show an earlier message's state.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val msg = items[position]
            val timeText = formatTime(msg.created_at)
            
            if (msg.is_me) {
                holder.layoutMe.visibility = View.VISIBLE
                holder.layoutOther.visibility = View.GONE
                
                if (!msg.body.isNullOrBlank()) {
                    // Detection relies on the exact prefix that shareLocation writes. Any other
                    // body is shown as plain text.
                    if (msg.body.startsWith("📍 Lokasi Saya: https://maps.google.com/?q=")) {
                        holder.flMeLocation.visibility = View.VISIBLE
                        holder.tvMeMessage.visibility = View.VISIBLE
                        holder.tvMeMessage.text = "Lihat Lokasi"
                        
                        // urlStr is the whole map link after the label. The coords split uses the
                        // text after "?q=", so "?q=-6.2,106.8" gives ["-6.2", "106.8"].
                        val urlStr = msg.body.substringAfter("📍 Lokasi Saya: ")
                        val coords = urlStr.substringAfter("?q=").split(",")
                        // Any other count skips the web preview, but the link stays tappable.
                        if (coords.size == 2) {
                            try {
                                // Non-numeric parts throw NumberFormatException, which the catch
                                // swallows, leaving the preview unloaded.
                                val lat = coords[0].toDouble()
                                val lng = coords[1].toDouble()
                                // The millisecond timestamp makes every preview URL distinct.
                                // Together with LOAD_NO_CACHE, each bind fetches the page again.
                                val previewUrl = "https://chat-backend.example/map-preview?lat=$lat&lng=$lng&t=${System.currentTimeMillis()}"
                                holder.wvMeLocationPreview.settings.javaScriptEnabled = true
                                // Returning true consumes every touch, so the page cannot be
                                // scrolled or tapped. The click listener on the frame opens the
                                // map instead.
                                holder.wvMeLocationPreview.setOnTouchListener { _, _ -> true }
                                // Disable caching for the preview page
                                holder.wvMeLocationPreview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                                holder.wvMeLocationPreview.loadUrl(previewUrl)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        
                        val openMapListener = View.OnClickListener {
                            // ACTION_VIEW with the map link lets the system choose a map app or
                            // browser.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
                            holder.itemView.context.startActivity(intent)
                        }
                        holder.flMeLocation.setOnClickListener(openMapListener)
                        holder.tvMeMessage.setOnClickListener(openMapListener)
                    } else {
                        holder.flMeLocation.visibility = View.GONE
                        holder.tvMeMessage.visibility = View.VISIBLE
                        holder.tvMeMessage.text = msg.body
                        holder.flMeLocation.setOnClickListener(null)
                        holder.tvMeMessage.setOnClickListener(null)
                        // Blanks the WebView so a recycled row cannot keep showing an earlier
                        // location preview.
                        holder.wvMeLocationPreview.loadUrl("about:blank")
                    }
                } else {
                    // An empty body means an image-only message, so both text and location views
                    // are hidden.
                    holder.tvMeMessage.visibility = View.GONE
                    holder.flMeLocation.visibility = View.GONE
                }
                
                // Blank when formatTime cannot parse created_at.
                holder.tvMeTime.text = timeText

                if (!msg.image_url.isNullOrBlank()) {
                    holder.ivMeImage.visibility = View.VISIBLE
                    // Same relative-path rule as the avatars. A leading "/" gets the backend host
                    // prefixed.
                    val fullImageUrl = if (msg.image_url.startsWith("/")) {
                        "https://chat-backend.example${msg.image_url}"
                    } else {
                        msg.image_url
                    }
                    Glide.with(holder.itemView)
                        .load(fullImageUrl)
                        .into(holder.ivMeImage)
                    
                    holder.ivMeImage.setOnClickListener {
                        // The cast fails quietly when the context is not this activity, and then
                        // the tap does nothing.
                        val activity = holder.itemView.context as? ChatRoomActivity
                        activity?.showFullScreenImage(fullImageUrl)
                    }
                } else {
                    holder.ivMeImage.visibility = View.GONE
                    // Removes a listener a recycled row may still carry from an earlier image
                    // message.
                    holder.ivMeImage.setOnClickListener(null)
                }
            } else {
                // Peer messages repeat the own-message steps with the other set of views, and also
                // load the sender's avatar.
                holder.layoutMe.visibility = View.GONE
                holder.layoutOther.visibility = View.VISIBLE
                
                if (!msg.body.isNullOrBlank()) {
                    if (msg.body.startsWith("📍 Lokasi Saya: https://maps.google.com/?q=")) {
                        // The prefix check is the same as for own messages, so a peer's shared
                        // location also gets a preview.
                        holder.flOtherLocation.visibility = View.VISIBLE
                        holder.tvOtherMessage.visibility = View.VISIBLE
                        holder.tvOtherMessage.text = "Lihat Lokasi"
                        
                        val urlStr = msg.body.substringAfter("📍 Lokasi Saya: ")
                        val coords = urlStr.substringAfter("?q=").split(",")
                        if (coords.size == 2) {
                            try {
                                val lat = coords[0].toDouble()
                                val lng = coords[1].toDouble()
                                val previewUrl = "https://chat-backend.example/map-preview?lat=$lat&lng=$lng&t=${System.currentTimeMillis()}"
                                holder.wvOtherLocationPreview.settings.javaScriptEnabled = true
                                holder.wvOtherLocationPreview.setOnTouchListener { _, _ -> true }
                                // Disable caching for the preview page
                                holder.wvOtherLocationPreview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                                holder.wvOtherLocationPreview.loadUrl(previewUrl)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        
                        val openMapListener = View.OnClickListener {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
                            holder.itemView.context.startActivity(intent)
                        }
                        holder.flOtherLocation.setOnClickListener(openMapListener)
                        holder.tvOtherMessage.setOnClickListener(openMapListener)
                    } else {
                        holder.flOtherLocation.visibility = View.GONE
                        holder.tvOtherMessage.visibility = View.VISIBLE
                        holder.tvOtherMessage.text = msg.body
                        holder.flOtherLocation.setOnClickListener(null)
                        holder.tvOtherMessage.setOnClickListener(null)
                        // Clears any preview left in a recycled peer row.
                        holder.wvOtherLocationPreview.loadUrl("about:blank")
                    }
                } else {
                    holder.tvOtherMessage.visibility = View.GONE
                    holder.flOtherLocation.visibility = View.GONE
                }
                
                holder.tvOtherTime.text = timeText

                // Peer images open full-screen the same way as own images.
                if (!msg.image_url.isNullOrBlank()) {
                    holder.ivOtherImage.visibility = View.VISIBLE
                    val fullImageUrl = if (msg.image_url.startsWith("/")) {
                        "https://chat-backend.example${msg.image_url}"
                    } else {
                        msg.image_url
                    }
                    Glide.with(holder.itemView)
                        .load(fullImageUrl)
                        .into(holder.ivOtherImage)
                        
                    holder.ivOtherImage.setOnClickListener {
                        val activity = holder.itemView.context as? ChatRoomActivity
                        activity?.showFullScreenImage(fullImageUrl)
                    }
                } else {
                    holder.ivOtherImage.visibility = View.GONE
                    holder.ivOtherImage.setOnClickListener(null)
                }

                // The avatar is loaded only when a sender with a non-null avatar_url is present.
                // The placeholder shows while it loads.
                msg.sender?.let { sender ->
                    if (sender.avatar_url != null) {
                        val fullAvatarUrl = if (sender.avatar_url.startsWith("/")) {
                            "https://chat-backend.example${sender.avatar_url}"
                        } else {
                            sender.avatar_url
                        }
                        Glide.with(holder.itemView)
                            .load(fullAvatarUrl)
                            .placeholder(R.drawable.ic_person)
                            .into(holder.ivOtherAvatar)
                    }
                }
            }
        }

        /**
         * Turns a UTC ISO-like timestamp into local "HH:mm". It first tries a pattern with a
         * fraction, then one with whole seconds, and returns an empty string for null, blank or
         * unparseable input.
         */
        private fun formatTime(dateStr: String?): String {
            if (dateStr.isNullOrBlank()) return ""
            return try {
                // UTC timestamp with a fraction, falling back to whole seconds. SimpleDateFormat
                // reads all fraction digits as milliseconds, so microseconds are cut to three.
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.getDefault())
                sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                // The regex keeps the first three fraction digits and drops the rest, so
                // ".123456Z" becomes ".123Z". A three-digit fraction is left unchanged.
                val date = sdf.parse(dateStr.replace(Regex("(\\.\\d{3})\\d+"), "$1"))
                // The output formatter uses the device's default time zone, so the UTC time is
                // shown as local time. A null parse result returns an empty string.
                java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(date ?: return "")
            } catch (e: Exception) {
                try {
                    // Reached when the first parse throws, for example for timestamps with no
                    // fraction such as "...:45Z".
                    val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.getDefault())
                    sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                    val date = sdf.parse(dateStr)
                    java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(date ?: return "")
                } catch (e2: Exception) {
                    ""
                }
            }
        }

        /**
         * Counts every message, with no headers or extra rows.
         */
        override fun getItemCount() = items.size

        /**
         * Looks up every view once per inflated row. Both own and peer views exist in each row,
         * and binding toggles them.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val layoutMe: View = view.findViewById(R.id.layoutMe)
            val layoutOther: View = view.findViewById(R.id.layoutOther)
            val tvMeMessage: TextView = view.findViewById(R.id.tvMeMessage)
            val tvMeTime: TextView = view.findViewById(R.id.tvMeTime)
            val ivMeImage: ImageView = view.findViewById(R.id.ivMeImage)
            val flMeLocation: View = view.findViewById(R.id.flMeLocation)
            val wvMeLocationPreview: WebView = view.findViewById(R.id.wvMeLocationPreview)
            val tvOtherMessage: TextView = view.findViewById(R.id.tvOtherMessage)
            val tvOtherTime: TextView = view.findViewById(R.id.tvOtherTime)
            val ivOtherImage: ImageView = view.findViewById(R.id.ivOtherImage)
            val flOtherLocation: View = view.findViewById(R.id.flOtherLocation)
            val wvOtherLocationPreview: WebView = view.findViewById(R.id.wvOtherLocationPreview)
            val ivOtherAvatar: ImageView = view.findViewById(R.id.ivOtherAvatar)
        }
    }

    /**
     * Opens the image in a full-screen black dialog, scaled to fit. A tap anywhere on it closes
     * the dialog.
     */
    fun showFullScreenImage(url: String) {
        // A plain Dialog with a fullscreen system theme, so there is no title bar and the image
        // fills the screen.
        val dialog = android.app.Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val imageView = ImageView(this)
        imageView.layoutParams = android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        
        Glide.with(this)
            .load(url)
            .into(imageView)
            
        // The ImageView is the dialog's whole content, so its click listener covers the entire
        // screen.
        dialog.setContentView(imageView)
        imageView.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}
