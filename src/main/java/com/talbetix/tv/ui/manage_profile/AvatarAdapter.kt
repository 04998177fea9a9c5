/*
 * Shows avatars as square, padded image views and tracks one chosen index. AsyncListDiffer diffs
 * each submitted list, treating avatars with the same id as the same item. Each bound view loads
 * its avatar's url and is marked selected when its position equals selectedIndex. A click moves
 * that index and rebinds only the old and new positions.
 */
package com.talbetix.tv.ui.manage_profile

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.talbetix.domain.model.Avatar
import com.talbetix.tv.R

/** The avatars in a row; a click chooses one, which is shown selected. */
class AvatarAdapter : RecyclerView.Adapter<AvatarAdapter.Holder>() {

    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<Avatar>() {
        override fun areItemsTheSame(oldItem: Avatar, newItem: Avatar) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Avatar, newItem: Avatar) = oldItem == newItem
    })

    /**
     * -1 means no avatar is chosen; refreshItem skips negative indexes, so that value redraws
     * nothing.
     */
    var selectedIndex = -1

    fun submitList(list: List<Avatar>) = differ.submitList(list)

    fun refreshItem(index: Int) {
        if (index >= 0) notifyItemChanged(index)
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun getItemCount() = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.getDimensionPixelSize(R.dimen.dp_80)
        val padding = parent.resources.getDimensionPixelSize(R.dimen.dp_8)
        return Holder(ImageView(parent.context, null, 0, R.style.MenuItem).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            setPadding(padding, padding, padding, padding)
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.image.load(differ.currentList[position].url)
        holder.image.isSelected = position == selectedIndex
        holder.image.setOnClickListener {
            val previous = selectedIndex
            // The position is read when the click happens, not when the view was bound, because
            // the holder may have moved since then. If the item is gone it reads as -1
            // (RecyclerView.NO_POSITION), which leaves nothing selected.
            selectedIndex = holder.bindingAdapterPosition
            // The old position is redrawn so its view drops the selected state. The new one is
            // redrawn so its view gains it.
            refreshItem(previous)
            refreshItem(selectedIndex)
        }
    }
}
