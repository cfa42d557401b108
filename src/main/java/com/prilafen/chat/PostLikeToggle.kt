/*
 * Sends a like or unlike request for one post; if the request throws, it puts the saved post back
 * at its list position, redraws that row and shows a short error toast.
 */
package com.prilafen.chat

import android.widget.Toast
import com.prilafen.chat.network.PostPayload
import com.prilafen.chat.network.PrilafenApiService

class PostLikeToggle(private val isCurrentlyLiked: Boolean, private val adapter: HomeFragment.HomePostAdapter, private val postId: Int, private val position: Int, private val post: PostPayload, private val holder: HomeFragment.HomePostAdapter.ViewHolder) {
    suspend fun run() {
        val res = runCatching {
            // The current liked state picks the call: a liked post is unliked, an unliked post is
            // liked.
            if (isCurrentlyLiked) adapter.api.unlikePost(postId)
            else adapter.api.likePost(postId)
        }
        if (res.isFailure) {
            // Put the original post back
            adapter.items[position] = post
            adapter.notifyItemChanged(position)
            Toast.makeText(holder.itemView.context, "Gagal menyukai postingan", Toast.LENGTH_SHORT).show()
        }
    }
}
