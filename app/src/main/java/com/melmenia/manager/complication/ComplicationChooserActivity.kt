package com.melmenia.manager.complication

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.wearable.DataMap
import com.melmenia.manager.R
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.core.complication.distanceId
import com.melmenia.manager.core.complication.locationId
import com.melmenia.manager.core.complication.moonPhaseId
import com.melmenia.manager.core.complication.nearestStormId
import com.melmenia.manager.core.complication.nextEventId
import com.melmenia.manager.core.complication.timeZoneId
import com.melmenia.manager.core.complication.windSpeedDirectionId
import com.melmenia.manager.util.PreferenceHelper

/**
 * The phone's chooser for the slot given in EXTRA_REQ. The pick goes to the watch, whose
 * ConfigListenerService stores it for a premium user and answers the phone.
 */
class ComplicationChooserActivity : AppCompatActivity(), SlotAdapter.ItemClickListener<Slot> {

    private var requestedSlotId = -1

    private val slotAdapter = SlotAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_complication_chooser)

        requestedSlotId = intent.getIntExtra(EXTRA_REQ, -1)

        slotAdapter.itemClickListener = this
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = slotAdapter
        }
        slotAdapter.setConfigOptions(getComplicationList(this, requestedSlotId))
    }

    override fun onItemClick(position: Int, item: Slot) {
        // A row of the time-zone list
        if (item.timeZoneId.isNotEmpty()) {
            sendAndFinish(timeZoneId, item.timeZoneId)
            return
        }

        val complicationId = item.complicationProviderId
        // As on the watch, the time zone may be in more than one slot
        if (item.readOnly && complicationId != timeZoneId) {
            RepeatSafeToast.show(this, getString(R.string.already_active_provider))
            return
        }

        // Long texts in slots 0 to 3, as the watch's chooser warns of them
        if (requestedSlotId in 0..3 && complicationId in listOf(nextEventId, locationId, moonPhaseId, distanceId, windSpeedDirectionId, nearestStormId)) {
            LongTextWarningDialogFragment(complicationId) { providerId, confirmed ->
                if (confirmed) onProviderChosen(providerId)
            }.show(supportFragmentManager, "long_text_warning")
            return
        }

        onProviderChosen(complicationId)
    }

    /** The time zone is picked from its list first; any other provider is sent at once. */
    private fun onProviderChosen(complicationId: Int) {
        if (complicationId == timeZoneId) {
            slotAdapter.setConfigOptions(getTimeZones(this))
            return
        }
        sendAndFinish(complicationId, null)
    }

    private fun sendAndFinish(complicationId: Int, timeZone: String?) {
        val dataMap = DataMap()
        dataMap.putInt("SLOT_ID", requestedSlotId)
        dataMap.putInt("PROVIDER_ID", complicationId)
        timeZone?.let { dataMap.putString("TIME_ZONE", it) }
        dataMap.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        DataSender("/watch_face_config/manager/settings/compliation", dataMap, applicationContext).start()
        finish()
    }

    companion object {
        const val EXTRA_REQ = "request"
    }
}
