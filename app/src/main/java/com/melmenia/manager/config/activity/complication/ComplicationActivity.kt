/*
 * Shows the complication slots in a curved wearable list and opens the chooser when a slot is
 * tapped. After the chooser returns RESULT_OK, the slot list is reloaded from ComplicationHelper
 * so the new choice appears.
 */
package com.melmenia.manager.config.activity.complication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import com.melmenia.manager.R
import com.melmenia.manager.complication.ComplicationHelper
import com.melmenia.manager.complication.data.Slot

/**
 * Lists the complication slots and opens the chooser for a selected slot.
 */
class ComplicationActivity : AppCompatActivity(),
    SlotAdapter.ItemClickListener<Slot> {
    
    private val slotAdapter = SlotAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complication)
        // Set before the adapter is attached, so taps on the first bound rows already reach
        // onItemClick.
        slotAdapter.itemClickListener = this
        findViewById<WearableRecyclerView>(R.id.settingView).apply {
            layoutManager = WearableLinearLayoutManager(context)
            adapter = slotAdapter
            // Sets how many degrees of circular scrolling move the list by one screen.
            setScrollDegreesPerScreen(90f)
        }
        slotAdapter.setConfigOptions(ComplicationHelper.getSlotList(this))
    }

    /**
     * Displays complication chooser when "Slot" is clicked
     */
    override fun onItemClick(position: Int, item: Slot) {
        val chooserIntent = Intent(this, ComplicationChooserActivity::class.java).apply {
            putExtra("request", item.slotId)
        }
        // The slot id is sent both as the "request" extra and as the request code.
        startActivityForResult(chooserIntent, item.slotId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed choice leaves the list as it is. requestCode is not checked, so
        // any OK result reloads every slot.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        slotAdapter.setConfigOptions(ComplicationHelper.getSlotList(this))
    }
}
