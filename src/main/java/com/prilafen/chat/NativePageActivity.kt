package com.prilafen.chat

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * A simple native page: a title bar with a back button. Subclasses may override [pageTitle];
 * by default it is the intent's "title" extra.
 */
open class NativePageActivity : AppCompatActivity() {
    /**
     * Without the extra, the title is empty.
     */
    open val pageTitle: String
        get() = intent.getStringExtra("title").orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secondary_page)

        findViewById<TextView>(R.id.tvPageTitle).text = pageTitle
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
    }
}
