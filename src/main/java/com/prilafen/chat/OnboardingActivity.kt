/*
 * Entry screen that goes straight to MainActivity when a non-empty token is stored. Otherwise it
 * shows a three-page ViewPager2 with a dot indicator. The next button and the skip link both end
 * at LoginActivity, and this activity finishes so Back does not return to it.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.prilafen.chat.network.TokenStore

class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val existingToken = TokenStore.read(this)
        // The token is checked before setContentView, so a signed-in user never inflates the
        // onboarding layout.
        if (!existingToken.isNullOrEmpty()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_onboarding)

        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val dot1 = findViewById<View>(R.id.dot1)
        val dot2 = findViewById<View>(R.id.dot2)
        val dot3 = findViewById<View>(R.id.dot3)

        val onboardingItems = listOf(
            OnboardingItem(
                imageRes = R.drawable.img_onboarding_1,
                title = "Cari Teman Terdekat",
                description = "Temukan orang-orang baru di sekitar\nAnda dengan fitur lokasi yang akurat."
            ),
            OnboardingItem(
                imageRes = R.drawable.img_onboarding_2,
                title = "Obrolan Real-Time",
                description = "Kirim pesan secara instan tanpa\nbatasan, kapan saja dan di mana saja."
            ),
            OnboardingItem(
                imageRes = R.drawable.img_onboarding_3,
                title = "Privasi Terjaga",
                description = "Kontrol penuh atas privasi Anda dengan\npengaturan keamanan yang canggih."
            )
        )

        viewPager.adapter = OnboardingAdapter(onboardingItems)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The selected dot is widened to 24dp and the others shrink to 8dp. The indicator is
            // fixed at three dots, matching the three pages above. requestLayout is needed because
            // changing layoutParams.width in place does not trigger a relayout by itself.
            override fun onPageSelected(position: Int) {
                dot1.isSelected = position == 0
                dot1.layoutParams.width = if (position == 0) dpToPx(24) else dpToPx(8)
                dot1.requestLayout()
                
                dot2.isSelected = position == 1
                dot2.layoutParams.width = if (position == 1) dpToPx(24) else dpToPx(8)
                dot2.requestLayout()
                
                dot3.isSelected = position == 2
                dot3.layoutParams.width = if (position == 2) dpToPx(24) else dpToPx(8)
                dot3.requestLayout()
            }
        })

        val btnNext = findViewById<View>(R.id.btnNext)
        // findViewById returns null when the layout lacks this view, and the button is then simply
        // not wired.
        if (btnNext != null) {
            btnNext.setOnClickListener {
                // The button advances until the last index, which is size - 1 = 2. For example,
                // from page 1 it moves to page 2, and from page 2 it opens login.
                if (viewPager.currentItem < onboardingItems.size - 1) {
                    viewPager.currentItem += 1
                } else {
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }

        val tvSkip = findViewById<View>(R.id.tvSkip)
        if (tvSkip != null) {
            tvSkip.setOnClickListener {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
    }

    /**
     * The dp value is multiplied by screen density and truncated. For example, at density 2.75,
     * 24dp becomes 66px and 8dp becomes 22px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }
}
