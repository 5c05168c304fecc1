/*
 * Shows a water counter screen on the watch. The plus and minus areas change the stored count
 * through PreferenceHelper, redraw the number and then send a settings message on the config path
 * carrying the complication request code and the current EnsureFlag. updateCountText is the single
 * point that reads the count and triggers the send, so it runs on creation as well as after every
 * tap.
 */
package com.melmenia.manager.details

import android.graphics.Typeface
import android.os.Bundle
import android.support.wearable.activity.WearableActivity

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.gms.wearable.DataMap
import com.melmenia.manager.R
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.model.ConfigIds
import com.melmenia.manager.util.PreferenceHelper

import android.widget.FrameLayout

class WaterCounterActivity : WearableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_water_counter)

        // Turns on ambient support for this WearableActivity, so the screen can remain shown while
        // the watch is in ambient mode.
        setAmbientEnabled()

        updateCountText()

        findViewById<FrameLayout>(R.id.increment).setOnClickListener {
            PreferenceHelper.increaseWaterCounter(this)
            updateCountText()

        }

        findViewById<FrameLayout>(R.id.decrement).setOnClickListener {
            PreferenceHelper.decreaseWaterCounter(this)
            updateCountText()

        }

        findViewById<AppCompatTextView>(R.id.tv_back).setOnClickListener {
            finish()
        }

        findViewById<AppCompatTextView>(R.id.tv_count).apply {
            this.typeface = Typeface.createFromAsset(assets, "circular_book.otf")
        }
    }

    private fun updateCountText() {
        findViewById<AppCompatTextView>(R.id.tv_count).text =
            PreferenceHelper.getWaterCount(this).toString()

        // This is called after every redraw, including the first one in onCreate, so opening the
        // screen sends one message and each tap sends another.
        updateConfigDataItem(ConfigIds.COMPLICATION)
    }

    private fun updateConfigDataItem(settingId: Int) {
        val dataMap = DataMap().apply {
            this.putInt("REQUEST_CODE", settingId)
            this.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this@WaterCounterActivity))
        }

        DataSender("/watch_face_config/manager/settings/config", dataMap, applicationContext).start()
    }
}
