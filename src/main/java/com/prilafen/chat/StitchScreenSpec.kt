/*
 * An immutable record that pairs a screen identifier with its surface and endpoints.
 */
package com.prilafen.chat

data class StitchScreenSpec(
    val title: String,
    val stitchScreenId: String,
    val androidSurface: String,
    val apiPaths: List<String> = emptyList(),
)
