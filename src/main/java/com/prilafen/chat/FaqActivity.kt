/*
 * Loads the FAQ list from the API and shows it as expandable question cards, narrowed by a search
 * box. The fetched entries are kept in allItems. filter derives the visible list from them and
 * hands it to FaqAdapter, whose setter redraws everything. Each FaqItem carries its own expanded
 * flag, so a card stays open across searches for as long as allItems holds that item.
 */
package com.prilafen.chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilafen.chat.databinding.ItemFaqBinding
import com.prilafen.chat.network.PrilafenApiClient
import com.prilafen.chat.network.TokenStore
import com.prilafen.chat.utils.parseApiError
import kotlinx.coroutines.launch

class FaqActivity : AppCompatActivity() {
    /**
     * Holds the full list from the server. It stays empty if the fetch fails, so every search then
     * shows nothing.
     */
    private var allItems: List<FaqItem> = emptyList()
    private val adapter = FaqAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnContactCS).setOnClickListener {
            startActivity(Intent(this, ContactUsActivity::class.java))
        }

        val rvFaq = findViewById<RecyclerView>(R.id.rvFaq)
        rvFaq.layoutManager = LinearLayoutManager(this)
        rvFaq.adapter = adapter

        val etSearchFaq = findViewById<EditText>(R.id.etSearchFaq)
        // Runs on each edit. Before the fetch finishes, this filters the still-empty list.
        etSearchFaq.doAfterTextChanged { filter(it?.toString().orEmpty()) }

        lifecycleScope.launch {
            runCatching { PrilafenApiClient.create(token = TokenStore.read(this@FaqActivity)).faq() }
                .onSuccess { list ->
                    allItems = list.map { FaqItem(it["question"] as? String ?: "", it["answer"] as? String ?: "") }
                    // Applies whatever the user typed while the request was running.
                    filter(etSearchFaq.text?.toString().orEmpty())
                }
                .onFailure {
                    Toast.makeText(this@FaqActivity, "Gagal memuat FAQ: ${parseApiError(it)}", Toast.LENGTH_SHORT).show()
                }
        }
    }

    /** Keeps the items whose question or answer contains [query], ignoring case. */
    private fun filter(query: String) {
        // An empty or blank query trims to "", which every string contains, so all items are
        // shown.
        val q = query.trim()
        adapter.items = allItems.filter { it.question.contains(q, true) || it.answer.contains(q, true) }
    }

    class FaqItem(val question: String, val answer: String, var expanded: Boolean = false)

    class FaqAdapter : RecyclerView.Adapter<FaqAdapter.ViewHolder>() {
        var items: List<FaqItem> = emptyList()
            set(value) {
                field = value
                // Refreshes the whole list, because one filter pass can add and drop many items at
                // once.
                notifyDataSetChanged()
            }

        class ViewHolder(val binding: ItemFaqBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(ItemFaqBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.binding.tvQuestion.text = item.question
            holder.binding.tvAnswer.text = item.answer
            holder.binding.llContent.visibility = if (item.expanded) View.VISIBLE else View.GONE
            holder.binding.ivExpand.rotation = if (item.expanded) 180f else 0f
            holder.binding.llHeader.setOnClickListener {
                // The flag lives on the item, not on the holder, so a recycled view rebinds with
                // the right state.
                item.expanded = !item.expanded
                // The position is read at click time, because the position passed to
                // onBindViewHolder can be out of date once the list has changed.
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }

        override fun getItemCount() = items.size
    }
}
