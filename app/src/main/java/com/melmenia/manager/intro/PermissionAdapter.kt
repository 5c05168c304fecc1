/*
 * Binds a list of PermissionItem to rows inflated from item_permission, one row per item in list
 * order, copying icon, title, subtitle and checked state into the row's views on every bind.
 */
package com.melmenia.manager.intro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melmenia.manager.R

/**
 * Rows of the intro permission page. The list is kept by reference, so a change to an item shows
 * after notifyDataSetChanged.
 */
class PermissionAdapter(private var items: List<PermissionItem>, private val context: Context) :
    RecyclerView.Adapter<PermissionAdapter.ViewHolder>() {

    /**
     * Finds the four views once per inflated row, so rebinding a recycled row does no view search.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: AppCompatImageView = view.findViewById(R.id.icon)
        val title: AppCompatTextView = view.findViewById(R.id.title)
        val subtitle: AppCompatTextView = view.findViewById(R.id.subtitle)
        val checkbox: AppCompatCheckBox = view.findViewById(R.id.checkbox)
    }

    /**
     * Swaps in the whole list and redraws every row, since no finer change is reported.
     */
    fun setData(items: ArrayList<PermissionItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_permission, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.icon)
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        // The checkbox only shows item.checked; nothing in the adapter writes a tap back to the
        // item.
        holder.checkbox.isChecked = item.checked
    }

    override fun getItemCount(): Int = items.size
}
