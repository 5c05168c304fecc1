/*
 * Shows a list of Slot rows in a RecyclerView, using a header layout or an option layout for each
 * row depending on its type. The caller replaces the whole list with setConfigOptions, or a single
 * row with updatePosition. Both change the adapter's own list and then notify the view. Taps on
 * option rows go to itemClickListener when the slot is enabled; otherwise a toast is shown.
 */
package com.melmenia.manager.complication

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melmenia.manager.R
import com.melmenia.manager.core.RepeatSafeToast

class SlotAdapter
    : RecyclerView.Adapter<SlotAdapter.ConfigHolder>() {

    interface ItemClickListener<T> {
        fun onItemClick(position: Int, item: T)
    }

    // The adapter owns this list. setConfigOptions copies the entries into it, so later adds or
    // removes on the caller's list are not seen here.
    private val dataset = ArrayList<Slot>()
    var itemClickListener: ItemClickListener<Slot>? = null

    fun setConfigOptions(options: ArrayList<Slot>) {
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }

    // position must be inside the current list, or the indexed set throws.
    fun updatePosition(position: Int, config: Slot) {
        dataset[position] = config
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = dataset.size

    // The layout resource id also serves as the view type. This lets onCreateViewHolder inflate it
    // directly and choose the holder class from it.
    override fun getItemViewType(position: Int) =
            if (dataset[position].type == TYPE_ITEM) R.layout.layout_item_config else R.layout.item_config_header

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_config_header -> TitleViewHolder(view)
            else -> {
                ConfigViewHolder(view).apply {
                    // The listener is attached once per holder and reused across binds. It
                    // therefore reads adapterPosition at click time instead of capturing a fixed
                    // position.
                    itemLayout.setOnClickListener {
                        if (dataset[adapterPosition].type == TYPE_ITEM) {
                            // Disabled options never reach itemClickListener; the user sees the
                            // toast instead.
                            if(dataset[adapterPosition].enabled)
                            itemClickListener?.onItemClick(adapterPosition, dataset[adapterPosition])
                            else
                            RepeatSafeToast.show(parent.context, "Buy premium to unlock")
                        }
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ConfigHolder, position: Int) {
        holder.bind(dataset[position])
    }

    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(slot: Slot)
    }

    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)

        override fun bind(slot: Slot) {
            titleView.text = slot.slotName
        }
    }

    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {
        val itemLayout: View = itemView.findViewById(R.id.itemLayout)
        private val iconView: AppCompatImageView = itemView.findViewById(R.id.configIcon)
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitleView)

        override fun bind(slot: Slot) {
            // A bgColor of zero removes the icon's space (GONE). A nonzero bgColor with no image
            // keeps the space but leaves it blank (INVISIBLE), so the titles stay aligned.
            if(slot.bgColor != 0){
                iconView.visibility = View.VISIBLE
                if (slot.imageId != 0) {
                    iconView.setImageResource(slot.imageId)
                    iconView.visibility = View.VISIBLE
                } else {
                    iconView.visibility = View.INVISIBLE
                }
            }else iconView.visibility = View.GONE
            titleView.text = slot.slotName
            // A null subtitle hides the line. Any non-null subtitle is shown, even an empty one.
            slot.subtitle?.let {
                subtitleView.text = it
                subtitleView.visibility = View.VISIBLE
            } ?: run { subtitleView.visibility = View.GONE }
            // Rows that are disabled or read-only are drawn in gray; all others are white.
            titleView.setTextColor(
                    if (slot.enabled && !slot.readOnly) Color.WHITE else Color.GRAY
            )
            subtitleView.setTextColor(
                    if (slot.enabled && !slot.readOnly) Color.WHITE else Color.GRAY
            )
        }
    }
}
