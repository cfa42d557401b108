/*
 * Presents a menu of legal documents and a back button that closes it. Each of the four document
 * buttons opens LegalContentActivity with a fixed slug and a title. The slug selects which
 * document is fetched, and the title becomes that screen's header.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class LegalPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_policy)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        findViewById<View>(R.id.btnPrivacyPolicy).setOnClickListener {
            openLegalContent("privacy", "Kebijakan Privasi")
        }

        findViewById<View>(R.id.btnTerms).setOnClickListener {
            openLegalContent("terms", "Syarat & Ketentuan")
        }

        findViewById<View>(R.id.btnPaymentPolicy).setOnClickListener {
            openLegalContent("payment", "Kebijakan Pembayaran")
        }

        findViewById<View>(R.id.btnRefundPolicy).setOnClickListener {
            openLegalContent("refund", "Kebijakan Refund")
        }
    }

    /**
     * These extra keys must match the ones LegalContentActivity reads; a mismatched key would
     * silently show its terms fallback instead.
     */
    private fun openLegalContent(slug: String, title: String) {
        val intent = Intent(this, LegalContentActivity::class.java)
        intent.putExtra("slug", slug)
        intent.putExtra("title", title)
        startActivity(intent)
    }
}
