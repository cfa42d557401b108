package com.prilafen.chat.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children

/** Disables the button and shows a loading text on it (or on its TextView child) until done. */
fun View.setLoadingState(isLoading: Boolean, text: String) {
    isEnabled = !isLoading
    // The view itself when it is a TextView, else its first direct TextView child, else no label
    // changes.
    val label = this as? TextView ?: (this as? ViewGroup)?.children?.filterIsInstance<TextView>()?.firstOrNull()
    label?.text = if (isLoading) "Memuat..." else text
}

@JvmName("setLoadingStateOf")
fun setLoadingState(view: View, isLoading: Boolean, text: String) = view.setLoadingState(isLoading, text)
