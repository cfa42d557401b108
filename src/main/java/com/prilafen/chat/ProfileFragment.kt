/*
 * Builds the profile tab: buttons that open other screens or log out, and a header filled from one
 * profile request. onViewCreated attaches every click listener first. If no token is stored it
 * returns there. Otherwise it shows a progress bar and fetches the profile in the fragment's
 * lifecycleScope. Each header field falls back to a fixed default when the response lacks it. The
 * premium cards change only for premium users. The progress bar is hidden in finally on every
 * outcome.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import kotlinx.coroutines.launch

class ProfileFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Settings
        view.findViewById<View>(R.id.btnSettings)?.setOnClickListener {
            startActivity(Intent(requireContext(), SettingsActivity::class.java))
        }

        // Edit Profile
        view.findViewById<View>(R.id.btnEditProfile)?.setOnClickListener {
            startActivity(Intent(requireContext(), CompleteProfileActivity::class.java))
        }


        // Privacy settings (Coming Soon)
        view.findViewById<View>(R.id.btnPrivacySettings)?.setOnClickListener {
            Toast.makeText(requireContext(), "Akan Segera Hadir", Toast.LENGTH_SHORT).show()
        }

        // Premium & Status
        view.findViewById<View>(R.id.btnPremium)?.setOnClickListener {
            startActivity(Intent(requireContext(), PremiumInfoActivity::class.java))
        }
        view.findViewById<View>(R.id.btnTransactions)?.setOnClickListener {
            startActivity(Intent(requireContext(), TransactionHistoryActivity::class.java))
        }

        // Support
        view.findViewById<View>(R.id.btnFaq)?.setOnClickListener {
            startActivity(Intent(requireContext(), FaqActivity::class.java))
        }
        view.findViewById<View>(R.id.btnContactUs)?.setOnClickListener {
            startActivity(Intent(requireContext(), ContactUsActivity::class.java))
        }

        // Legal & App Info
        view.findViewById<View>(R.id.btnAbout)?.setOnClickListener {
            startActivity(Intent(requireContext(), AboutAppActivity::class.java))
        }
        view.findViewById<View>(R.id.btnLegal)?.setOnClickListener {
            startActivity(Intent(requireContext(), LegalPolicyActivity::class.java))
        }

        // Danger Zone (Delete Account)
        view.findViewById<View>(R.id.btnDeleteAccount)?.setOnClickListener {
            startActivity(Intent(requireContext(), DeleteAccountActivity::class.java))
        }

        // Logout
        view.findViewById<View>(R.id.btnLogout)?.setOnClickListener {
            // The token is cleared before the login screen starts. NEW_TASK with CLEAR_TASK
            // replaces the existing task, so back navigation cannot return to signed-in screens.
            // Finishing the host activity also ends it explicitly.
            TokenStore(requireContext()).clearToken()
            val intent = Intent(requireContext(), LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            requireActivity().finish()
        }

        // These views are looked up once and captured by the coroutine below. Each is accessed
        // null-safely, so a missing id just skips that field.
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val tvUsername = view.findViewById<TextView>(R.id.tvUsername)
        val tvBio = view.findViewById<TextView>(R.id.tvBio)
        val tvPostsCount = view.findViewById<TextView>(R.id.tvPostsCount)
        val tvFriendsCount = view.findViewById<TextView>(R.id.tvFriendsCount)
        val tvLikesCount = view.findViewById<TextView>(R.id.tvLikesCount)
        val ivAvatar = view.findViewById<ImageView>(R.id.ivAvatar)
        val pbProfileLoading = view.findViewById<ProgressBar>(R.id.pbProfileLoading)

        // Without a token the progress bar is never shown, and the header keeps its layout
        // defaults.
        val token = TokenStore(requireContext()).getToken() ?: return

        pbProfileLoading?.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                val profile = PrilafenApiClient.create(token = token).profile()
                val p = profile.profile
                
                // Precedence is the nested name, then the nested display name, then the top-level
                // name, then a fixed default.
                tvName?.text = p?.name ?: p?.display_name ?: profile.name ?: "Pengguna"
                
                // Without a username, the top-level name is used with spaces removed and
                // lowercased; for example, "Blue Fox" becomes "@bluefox".
                val uname = profile.username ?: profile.name?.replace(" ", "")?.lowercase() ?: "user"
                tvUsername?.text = "@${uname}"
                
                tvBio?.text = p?.bio ?: "Belum ada bio."
                tvPostsCount?.text = profile.posts_count.toString()
                tvFriendsCount?.text = profile.friends_count.toString()
                
                val likes = profile.likes_count
                // Counts of 1000 or more are shown in thousands with one decimal. For example,
                // 1500 gives 1500 / 1000.0 = 1.5, shown as "1.5K". The decimal separator follows
                // the default locale.
                tvLikesCount?.text = if (likes >= 1000) {
                    String.format("%.1fK", likes / 1000.0)
                } else {
                    likes.toString()
                }

                // The nested avatar URL wins over the top-level one. A value starting with "/" is
                // treated as a server-relative path and prefixed with the app host.
                var avatarUrl = p?.avatar_url ?: profile.avatar_url
                if (avatarUrl?.startsWith("/") == true) {
                    avatarUrl = "https://app-host.example$avatarUrl"
                }
                // Glide is called only for a non-blank URL, and the placeholder shows while the
                // image loads.
                if (!avatarUrl.isNullOrBlank()) {
                    ivAvatar?.let {
                        Glide.with(requireContext())
                            .load(avatarUrl)
                            .placeholder(R.drawable.ic_person)
                            .into(it)
                    }
                }

                // Only the premium case touches these views; for other users they keep their
                // layout visibility.
                if (profile.is_premium) {
                    view.findViewById<View>(R.id.cardKelolaPremium)?.visibility = View.GONE
                    view.findViewById<View>(R.id.cardPremiumStatus)?.visibility = View.VISIBLE
                    view.findViewById<View>(R.id.flPremiumBadge)?.visibility = View.VISIBLE
                    val tvExpiry = view.findViewById<TextView>(R.id.tvPremiumExpiryProfile)
                    // Keeps the text before the first "T", which is the date part of a timestamp.
                    // A value without "T" is kept whole, and a missing expiry shows a fixed active
                    // label.
                    val exp = profile.premium_until?.substringBefore("T") ?: "Aktif"
                    tvExpiry?.text = "Masa Aktif s.d: $exp"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // isAdded guards requireContext, which throws once the fragment is no longer
                // attached.
                if (isAdded) {
                    Toast.makeText(requireContext(), "Gagal memuat profil: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // This runs after success, failure or cancellation alike, so the spinner never
                // stays visible after the request ends.
                pbProfileLoading?.visibility = View.GONE
            }
        }
    }
}
