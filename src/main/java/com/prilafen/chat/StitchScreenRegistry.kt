/*
 * Holds a fixed catalogue that maps each design screen title and identifier to the Android surface
 * that implements it and the HTTP endpoints it uses. Each endpoint is written as "METHOD path",
 * and braced segments such as {chatId} stay as literal placeholders that nothing here fills in. A
 * surface can name two alternatives joined by " / ". The list is built once and never changes.
 */
package com.prilafen.chat

/**
 * As a Kotlin object it is a single instance, created the first time it is accessed.
 */
object StitchScreenRegistry {
    /**
     * listOf returns a read-only list that keeps the order written here. It holds 24 entries, from
     * the splash screen to the about screen. The splash and onboarding entries give no endpoints
     * and fall back to the empty default. The other entries give between one and three endpoint
     * strings each.
     */
    val mobileScreens = listOf(
        StitchScreenSpec("Splash Screen", "845d0e3365eb4a118e053745d4f12482", "SplashActivity"),
        StitchScreenSpec("Onboarding Slider Prilafen", "8cfaec52bf834a96abc3665b495c5b7f", "OnboardingActivity"),
        StitchScreenSpec("Login Screen", "13142a5ba27c476f86448c638d1cda01", "LoginActivity", listOf("POST /api/auth/login")),
        StitchScreenSpec("Daftar Akun Prilafen", "e5f2f7ab09804ae1b697c434497992c8", "RegisterActivity", listOf("POST /api/auth/register")),
        StitchScreenSpec("Verifikasi Akun Prilafen", "97e195def0894d8681b5ad7decd911d4", "VerificationActivity", listOf("POST /api/auth/verify-otp")),
        StitchScreenSpec("Lupa Password Prilafen", "de8ddb82679b836d0f5b019c251b5689", "ForgotPasswordActivity", listOf("POST /api/auth/forgot-password")),
        StitchScreenSpec("Reset Password Prilafen", "af447477dc16247ee3f127247ccf1251", "ResetPasswordActivity", listOf("POST /api/auth/reset-password")),
        StitchScreenSpec("Lengkapi Profil Prilafen", "901f12877192492c8da5ecf66ba3fc80", "CompleteProfileActivity", listOf("GET /api/profile", "PUT /api/profile")),
        StitchScreenSpec("Beranda", "6f9af0b9c22a44fb9f0adc83f44030a2", "HomeFragment / BerandaActivity", listOf("GET /api/app/bootstrap", "GET /api/posts")),
        StitchScreenSpec("Pengguna Terdekat Prilafen", "5bb0d3def8cc45e8ae186e1b012635ca", "NearbyFragment / NearbyUsersActivity", listOf("GET /api/nearby-users")),
        StitchScreenSpec("Pesan Prilafen", "1f64cc6be7f546d585f7585b02925d35", "ChatListFragment / MessagesActivity", listOf("GET /api/chats")),
        StitchScreenSpec("Chat Room Prilafen", "a83425f6d43d4f41ae02697499c6473e", "ChatRoomActivity", listOf("GET /api/chats/{chatId}/messages", "POST /api/chats/{chatId}/messages")),
        StitchScreenSpec("Buat Postingan Prilafen", "f220feb9067d43f1afc38b6abd54b9ab", "PostFragment / CreatePostActivity", listOf("POST /api/posts")),
        StitchScreenSpec("Profil Saya Prilafen", "9ffbf81dd75a4469b440949a3aed8253", "ProfileFragment / MyProfileActivity", listOf("GET /api/profile", "PUT /api/profile")),
        StitchScreenSpec("Profil Pengguna Prilafen", "f4d510f84ebe4cc8a1985507d0e23752", "UserProfileActivity", listOf("GET /api/users/{userId}")),
        StitchScreenSpec("Notifikasi Prilafen", "d657a6f8bbca4de3a9bab7d25d26e0e3", "NotificationsActivity", listOf("GET /api/notifications", "GET /api/notifications/poll", "POST /api/notifications/{notificationId}/read")),
        StitchScreenSpec("Pengaturan Akun Prilafen", "a1f0d3c239804177bb9e965e041718f7", "SettingsActivity", listOf("GET /api/settings", "PUT /api/settings")),
        StitchScreenSpec("Info Premium Prilafen", "38eda2320f564dfe93e28d7d9509d6e0", "PremiumInfoActivity", listOf("GET /api/premium/plans", "POST /api/premium/checkout")),
        StitchScreenSpec("Bantuan & FAQ Prilafen", "6038526eb38e4aeab7d45c4e1f6bab86", "FaqActivity", listOf("GET /api/support/faq")),
        StitchScreenSpec("Hubungi Kami Prilafen", "5da8331265f748e09ba9da7507d3ec9f", "ContactUsActivity", listOf("GET /api/support/contact-info", "POST /api/support/contact-messages")),
        StitchScreenSpec("Hapus Akun Prilafen", "f1baf7201d8343f685f8f8ed15dd2696", "DeleteAccountActivity", listOf("DELETE /api/account")),
        StitchScreenSpec("Legal & Kebijakan Prilafen", "3863f16f5da5438b88e6c326f6bf47e5", "LegalPolicyActivity", listOf("GET /api/legal/{slug}")),
        StitchScreenSpec("Riwayat Transaksi Prilafen", "abc1ad11009d46a4af265bb6114821f4", "TransactionHistoryActivity", listOf("GET /api/transactions")),
        StitchScreenSpec("Tentang Aplikasi Prilafen", "784a2b51364c4f208439c114e1cc6571", "AboutAppActivity", listOf("GET /api/app/about")),
    )
}
