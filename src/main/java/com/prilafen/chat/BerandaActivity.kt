package com.prilafen.chat

/**
 * Halaman Beranda; seluruh tampilan ditangani oleh [NativePageActivity].
 */
class BerandaActivity : NativePageActivity() {
    /**
     * The only override here; NativePageActivity builds the page around this title.
     */
    override val pageTitle: String = "Beranda"
}
