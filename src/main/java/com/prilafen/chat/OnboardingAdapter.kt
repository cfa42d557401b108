/*
 * Binds a fixed list of onboarding slides into one slide view per position, each slide showing an
 * image resource, a title and a description. The list is passed in at construction and never
 * changes, so the adapter sends no change notifications.
 */
package com.prilafen.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prilafen.chat.databinding.ItemOnboardingSlideBinding

data class OnboardingItem(val imageRes: Int, val title: String, val description: String)

class OnboardingAdapter(private val items: List<OnboardingItem>) :
    RecyclerView.Adapter<OnboardingAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemOnboardingSlideBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemOnboardingSlideBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.ivIllustration.setImageResource(item.imageRes)
        holder.binding.tvHeadline.text = item.title
        holder.binding.tvBody.text = item.description
    }

    override fun getItemCount() = items.size
}
