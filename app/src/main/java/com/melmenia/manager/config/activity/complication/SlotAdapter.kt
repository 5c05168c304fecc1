/*
 * Feeds a RecyclerView from a list of Slot entries and draws each one either as a tappable config
 * row or as a plain header row. The layout resource id also serves as the view type, so
 * getItemViewType picks the layout and onCreateViewHolder both inflates it and chooses the holder
 * from it. Callers fill the list with setConfigOptions or replace one entry with updatePosition.
 * Taps on enabled item rows go to itemClickListener, while taps on disabled ones only show a
 * toast.
 */
package com.melmenia.manager.config.activity.complication

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melmenia.manager.R
import com.melmenia.manager.complication.TYPE_ITEM
import com.melmenia.manager.complication.data.Slot
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.core.widget.CircledImageView

class SlotAdapter : RecyclerView.Adapter<SlotAdapter.ConfigHolder>() {

    /**
     * The adapter owns this list, and setConfigOptions copies entries into it instead of keeping
     * the caller's list, so later changes to that list do not show up here.
     */
    internal val dataset : ArrayList<Slot> = ArrayList()

    fun setConfigOptions(options: ArrayList<Slot>) {
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }

    /**
     * Replaces one entry and redraws only that row; position must lie in 0 until dataset.size or
     * the ArrayList set call throws.
     */
    fun updatePosition(position: Int, config: Slot) {
        dataset[position] = config
        notifyItemChanged(position)
    }

    override fun getItemCount() = dataset.size

    // Type 23 marks a clickable config entry; everything else is a section header
    override fun getItemViewType(position: Int): Int {
        return if (dataset[position].type == TYPE_ITEM) {
            R.layout.item_config
        } else {
            R.layout.item_config_header
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)

        return if (viewType == R.layout.item_config_header) {
            TitleViewHolder(view)
        } else {
            ConfigViewHolder(view).apply {
                // The listener is attached once per holder, so it reads adapterPosition at click
                // time to find the row's current entry rather than capturing a position.
                itemLayout.setOnClickListener {
                    val item = dataset[adapterPosition]
                    if (item.type == TYPE_ITEM) {
                        if (item.enabled) {
                            itemClickListener?.onItemClick(adapterPosition, dataset[adapterPosition])
                        } else {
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

    var itemClickListener: ItemClickListener<Slot>? = null

    interface ItemClickListener<T> {
        fun onItemClick(position: Int, item: T)
    }

    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(slot: Slot)
    }

    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {
        val itemLayout: View = itemView.findViewById(R.id.itemLayout)
        private val iconView: CircledImageView = itemView.findViewById(R.id.configIcon)
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitleView)

        override fun bind(slot: Slot) {
            // A zero bgColor hides the icon; otherwise bgColor and imageTint are color resource
            // ids resolved through getColor, and a zero imageId clears any drawable a recycled row
            // left behind.
            if (slot.bgColor == 0) {
                iconView.visibility = View.GONE
            } else {
                iconView.visibility = View.VISIBLE
                iconView.setCircleColor(titleView.context.getColor(slot.bgColor))
                if (slot.imageId != 0) {
                    iconView.setImageResource(slot.imageId)
                    iconView.setImageTint(itemView.context.getColor(slot.imageTint))
                } else {
                    iconView.setImageDrawable(null)
                }
            }

            titleView.text = slot.slotName

            val subtitle = slot.subtitle
            // Visibility is set in both branches because holders are reused, so a row without a
            // subtitle must hide text left from an earlier row.
            if (subtitle != null) {
                subtitleView.text = subtitle
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.GONE
            }

            // A row reads as active only when it is enabled and not readOnly; for example,
            // enabled=true with readOnly=true still gives gray text.
            titleView.setTextColor(if (slot.enabled && !slot.readOnly) Color.WHITE else Color.GRAY)
            subtitleView.setTextColor(if (slot.enabled && !slot.readOnly) Color.WHITE else Color.GRAY)

        }
    }

    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {

        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        override fun bind(slot: Slot) {
            titleView.text = slot.slotName
        }

    }
}
