/*
 * Shows a list of Config entries as either header rows or tappable option rows, picking the row
 * layout from each entry's type. The layout resource id doubles as the view type, so
 * onCreateViewHolder inflates it directly and chooses the holder class from it. Taps on option
 * rows reach the optional itemClickListener only when the entry is enabled, and a disabled entry
 * shows a toast instead. The list is replaced whole by setConfigOptions or one slot at a time by
 * updatePosition, and each is followed by the matching notify call so RecyclerView rebinds.
 */
package com.melmenia.manager.config.activity

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melmenia.manager.R
import com.melmenia.manager.complication.TYPE_ITEM
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.core.widget.CircledImageView

class ConfigAdapter() : RecyclerView.Adapter<ConfigAdapter.ConfigHolder>() {

    interface ItemClickListener<T> {
        fun onItemClick(
            position: Int,
            item: T,
        )
    }

    /**
     * Owned by the adapter: setConfigOptions copies the caller's elements in, so later changes to
     * the caller's list are not seen here.
     */
    private val dataset = ArrayList<Config>()
    /**
     * While null, taps on enabled rows do nothing.
     */
    var itemClickListener: ItemClickListener<Config>? = null

    /**
     * Replace the whole dataset with a new one
     * @param options a new set of data that consists of config options
     */
    fun setConfigOptions(options: ArrayList<Config>) {
        dataset.clear()
        dataset.addAll(options)
        // Refreshes every row at once, with no per-item change animation.
        notifyDataSetChanged()
    }

    /**
     * Update the data content at the given position
     * @param position the position in dataset
     * @param config a new config option
     */
    fun updatePosition(position: Int, config: Config) {
        // Replaces rather than inserts, and the position must lie in 0 until size or ArrayList
        // throws.
        dataset[position] = config
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    override fun getItemViewType(position: Int): Int {
        // type 23 is a clickable option row, every other type is shown as a header
        return when (dataset[position].type) {
            // Returning a layout id as the view type lets onCreateViewHolder inflate it without a
            // separate lookup.
            TYPE_ITEM -> R.layout.item_config
            else -> R.layout.item_config_header
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)
        // Every view type other than the header layout gets a ConfigViewHolder.
        return if (viewType == R.layout.item_config_header) {
            TitleViewHolder(view)
        } else {
            val holder = ConfigViewHolder(view)
            // Attached once per holder at creation rather than on each bind, so the row is looked
            // up by its current position at tap time.
            holder.itemLayout.setOnClickListener {
                // A tap right after the list changed, before its layout, has no position yet.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val config = dataset[holder.adapterPosition]
                if (config.type == TYPE_ITEM) {
                    if (config.enabled) {
                        itemClickListener?.onItemClick(holder.adapterPosition, dataset[holder.adapterPosition])
                    } else{
                        RepeatSafeToast.show(parent.context, "Buy premium to unlock")
                    }
                }
            }
            holder
        }
    }

    override fun onBindViewHolder(holder: ConfigHolder, position: Int) {
        holder.bind(dataset[position])
    }

    /**
     * Common base so onBindViewHolder can call bind without knowing which kind of row it holds.
     */
    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(config: Config)
    }

    /**
     * Renders a header item showing the config title
     */
    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val titleView = itemView.findViewById<AppCompatTextView>(R.id.titleView)
        override fun bind(config: Config) {
            titleView.text = config.title
        }
    }

    /**
     * Renders an item for a config option
     */
    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {
        val itemLayout: View = itemView.findViewById(R.id.itemLayout)
        private val iconView = itemView.findViewById<CircledImageView>(R.id.configIcon)
        private val titleView = itemView.findViewById<AppCompatTextView>(R.id.titleView)
        private val subtitleView = itemView.findViewById<AppCompatTextView>(R.id.subtitleView)
        override fun bind(config: Config) {
            // A bgColor of 0 hides the icon; otherwise bgColor is treated as a color resource id
            // and resolved through getColor.
            if (config.bgColor == 0) {
                iconView.visibility = View.GONE
            } else {
                iconView.visibility = View.VISIBLE
                iconView.setCircleColor(titleView.context.getColor(config.bgColor))

                if (config.imageId != 0) {
                    iconView.setImageResource(config.imageId)
                    iconView.setImageTint(itemView.context.getColor(config.imageTint))
                } else {
                    // Clears the image so a recycled holder does not keep the previous row's icon.
                    iconView.setImageDrawable(null)
                }
            }

            titleView.text = config.title

            // A null subtitle hides the view, so a recycled row shows no stale text.
            config.subtitle?.let {
                subtitleView.text = it
                subtitleView.visibility = View.VISIBLE
            } ?: run {
                subtitleView.visibility = View.GONE
            }

            // Grey when disabled or read-only; for example, enabled true with readOnly true still
            // gives grey.
            titleView.setTextColor(if (config.enabled && !config.readOnly) Color.WHITE else Color.GRAY)
            subtitleView.setTextColor(if (config.enabled && !config.readOnly) Color.WHITE else Color.GRAY)
        }
    }

}
