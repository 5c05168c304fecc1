/*
 * Runs the watch face's complications: it reads the active complication ids from preferences,
 * makes a provider for each one, builds six fixed drawing slots, and passes time ticks,
 * visibility, ambient changes and drawing on to them. Call initComplication before
 * onComplicationDataUpdate or onTap, because it creates the sparse array both of them use.
 * Incoming data is cached by complication id and makes every slot's provider refresh. A tap is
 * matched to a slot by its boundary, and the provider id saved for that slot picks which activity
 * or tap action runs.
 */
package com.melmenia.manager.complication

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.Canvas
import android.provider.AlarmClock
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.util.Log
import android.util.SparseArray
import androidx.core.content.ContextCompat
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.slot.Slot
import com.melmenia.manager.complication.slot.Slot1
import com.melmenia.manager.complication.slot.Slot2
import com.melmenia.manager.complication.slot.Slot3
import com.melmenia.manager.complication.slot.Slot4
import com.melmenia.manager.complication.slot.Slot5
import com.melmenia.manager.complication.slot.Slot6
import com.melmenia.manager.config.activity.complication.ComplicationChooserActivity
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.core.complication.alarmClockId
import com.melmenia.manager.core.complication.coffeeCountId
import com.melmenia.manager.core.complication.dateId
import com.melmenia.manager.core.complication.nextEventId
import com.melmenia.manager.core.complication.waterCountId
import com.melmenia.manager.details.CoffeeCounterActivity
import com.melmenia.manager.details.WaterCounterActivity
import com.melmenia.manager.util.CanvasWatchFaceService
import com.melmenia.manager.util.PreferenceHelper

/**
 * Manage data update, events, interaction & draw for complications
 */

class ComplicationManager(val appContext: Context,
                          val watchFaceService: CanvasWatchFaceService.Engine) {

    private val TAG = javaClass.simpleName

    /**
     * Read once when the object is built, then read again by initComplication and
     * onComplicationSettingChange.
     */
    private var activeComplicationId : ArrayList<Int> = PreferenceHelper.getActiveComplications(appContext)
    /**
     * Holds the latest data for each complication id, written by onComplicationDataUpdate and read
     * in onTap. It is lateinit, so touching it before initComplication throws.
     */
    private lateinit var mActiveComplicationDataSparseArray: SparseArray<ComplicationData>
    /**
     * Holds one entry per distinct provider; dispose calls onDestroy on each of them.
     */
    private val providers = arrayListOf<ComplicationProvider>()
    /**
     * List order maps to slot numbers: index 0 is Slot1 through index 5 for Slot6. onTap and
     * onComplicationSettingRequest depend on this order.
     */
    private val complicationSlots = arrayListOf<Slot>()

    fun onComplicationDataUpdate(complicationId: Int, complicationData: ComplicationData?) {
        Log.i(TAG, "putting data for tap")
        // A null value is stored as is, so a later tap on that id does nothing until real data
        // arrives.
        mActiveComplicationDataSparseArray.put(complicationId, complicationData)
        updateComplications()
    }

    fun initComplication() {
        activeComplicationId = PreferenceHelper.getActiveComplications(appContext)
        // Makes a new array, so data cached before a re-init is dropped; the size is only the
        // starting capacity.
        mActiveComplicationDataSparseArray = SparseArray(activeComplicationId.size)
        // The providers list is never cleared, so a second init only adds providers that are not
        // already in the list.
        initProviders()
        initSlots()
    }

    private fun initProviders() {
        for (id in activeComplicationId) {
            initProvider(id)
        }
    }

    private fun initProvider(complicationId: Int) {
        // When the helper returns null for an id, the id is skipped and gets no provider.
        val provider = ComplicationHelper.getComplicationProviderById(appContext, complicationId, watchFaceService)
        provider?.let {
            if (!providers.contains(provider))
                providers.add(it)
        }
    }

    private fun initSlots() {
        // The slots are built and placed only on the first call. Later calls only run updateSlot
        // on the existing six, so their coordinates are not computed again.
        if (complicationSlots.isEmpty()) {
            val complicationSlot1 = Slot1(appContext, watchFaceService, 7)
            complicationSlot1.initSlot()
            complicationSlots.add(complicationSlot1)

            val complicationSlot2 = Slot2(appContext, watchFaceService, 7)
            complicationSlot2.initSlot()
            complicationSlots.add(complicationSlot2)

            val complicationSlot3 = Slot3(appContext, watchFaceService, 7)
            complicationSlot3.initSlot()
            complicationSlots.add(complicationSlot3)

            val complicationSlot4 = Slot4(appContext, watchFaceService, 12)
            complicationSlot4.initSlot()
            complicationSlots.add(complicationSlot4)

            val complicationSlot5 = Slot5(appContext, watchFaceService, 11)
            complicationSlot5.initSlot()
            complicationSlots.add(complicationSlot5)

            val complicationSlot6 = Slot6(appContext, watchFaceService, 9)
            complicationSlot6.initSlot()
            complicationSlots.add(complicationSlot6)

            // Runs after all six slots have been built and initialised.
            initSlotCoordinates()
        } else {
            for (slot in complicationSlots) {
                slot.updateSlot()
            }
        }
    }

    fun initSlotCoordinates() {
        for (slot in complicationSlots) {
            slot.initSlotCoordinates()
        }
    }

    fun draw(canvas: Canvas, isAmbient: Boolean) {
        for (slot in complicationSlots) {
            slot.draw(canvas, isAmbient)
        }
    }

    fun onComplicationSettingChange(slotId: Int) {
        // Reloads the ids, tells the engine which complications are active, and refreshes the
        // existing slots. initSlots takes its update branch here, and providers are not created
        // again.
        activeComplicationId = PreferenceHelper.getActiveComplications(appContext)
        watchFaceService.setActiveComplications(*activeComplicationId.toIntArray())
        initSlots()
    }

    fun dispose() {
        for (provider in providers) {
            provider.onDestroy()
        }
    }

    fun onTimeTick() {
        // Each tick asks every slot's provider to refresh its own data.
        updateComplications()
    }

    fun onVisibilityChange(visible: Boolean) {
        if (visible) {
            updateComplications()
        }
    }

    fun onAmbientModeChange(inAmbientMode: Boolean) {
        // Receivers are unregistered only when entering ambient mode; leaving ambient does not
        // register them again here.
        if (inAmbientMode) {
            for (slot in complicationSlots) {
                slot.complicationProvider?.unregisterReceiver()
            }
        }
    }

    private fun updateComplications() {
        for (slot in complicationSlots) {
            // Passing null asks each provider to refresh itself; a slot with no provider is
            // skipped.
            slot.complicationProvider?.updateData(null)
        }
    }

    // On Tap
    //---------------------------------------------------------------------------------------------
    fun onTap(xPos: Int, yPos: Int) {
        Log.d(TAG, "onComplicationTap()")

        // get slot id
        val slot = getSlotIndexFromTouch(xPos, yPos);

        // Stays -1 when the touch hits no slot, since no index from 0 to 5 matches then.
        var id = -1
        when (slot) {
            0 -> id = PreferenceHelper.getSlot1ProviderId(appContext)
            1 -> id = PreferenceHelper.getSlot2ProviderId(appContext)
            2 -> id = PreferenceHelper.getSlot3ProviderId(appContext)
            3 -> id = PreferenceHelper.getSlot4ProviderId(appContext)
            4 -> id = PreferenceHelper.getSlot5ProviderId(appContext)
            5 -> id = PreferenceHelper.getSlot6ProviderId(appContext)
        }

        // custom event for custom provider id
        if (id == waterCountId) {
            // NEW_TASK is needed because the activity is started from a non-activity context;
            // CLEAR_TASK also clears that task's existing activities first.
            val i = Intent(appContext, WaterCounterActivity::class.java).addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
            appContext.startActivity(i)

        } else if (id == coffeeCountId) {
            val i = Intent(appContext, CoffeeCounterActivity::class.java).addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
            appContext.startActivity(i)

        } else if (id == alarmClockId) {

            // open alarm list
            val alarmClockIntent = Intent(AlarmClock.ACTION_SHOW_ALARMS)
            // Checking resolveActivity first avoids ActivityNotFoundException; with no alarm app,
            // the tap does nothing.
            if (alarmClockIntent.resolveActivity(appContext.getPackageManager()) != null) {
                appContext.startActivity(alarmClockIntent.setFlags(FLAG_ACTIVITY_NEW_TASK))
            }

        } else if ((id == dateId) || (id == nextEventId)) {

            // open calendar app; without one the tap is skipped
            val intent = Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_APP_CALENDAR)
                    .setFlags(FLAG_ACTIVITY_NEW_TASK)
            try {
                ContextCompat.startActivity(appContext, intent, null)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "onComplicationTap() no calendar app: $e")
            }


        } else if (id in 0..20) {
            // Ids from 0 to 20 use data cached by onComplicationDataUpdate; a missing entry
            // returns null and the tap is ignored.
            val complicationData = mActiveComplicationDataSparseArray.get(id)

            if (complicationData != null) {
                // A tap action runs first. A cancelled PendingIntent is logged and nothing more
                // happens.
                if (complicationData.tapAction != null) {
                    try {
                        complicationData.tapAction.send()
                    } catch (e: PendingIntent.CanceledException) {
                        Log.e(TAG, "onComplicationTap() tap action error: $e")
                    }


                } else if (complicationData.type == ComplicationData.TYPE_NO_PERMISSION) {

                    // Permission not given yet, launch permission request
                    val componentName = ComponentName(appContext, MyWatchFace::class.java)
                    // Asks for complication permission for the MyWatchFace component, after which
                    // its providers can send real data in place of TYPE_NO_PERMISSION.
                    val permissionRequestIntent = ComplicationHelperActivity.createPermissionRequestHelperIntent(
                            appContext, componentName
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    appContext.startActivity(permissionRequestIntent)
                }
            }
        }
    }

    private fun getSlotIndexFromTouch(x: Int, y: Int): Int {
        // indexOfLast means the later slot wins where boundaries overlap. A point inside both
        // Slot2 and Slot4 gives 3, and a point inside none gives -1.
        return complicationSlots.indexOfLast { it.boundary.contains(x.toFloat(), y.toFloat()) }
    }

    fun onComplicationSettingRequest(xPos: Int, yPos: Int) {
        val slot = getSlotIndexFromTouch(xPos, yPos);
        if (slot >= 0) {
            val intent = Intent(appContext, ComplicationChooserActivity::class.java)
            // The "request" extra is the 1-based slot number, so index 0 sends 1 and index 5 sends
            // 6.
            intent.putExtra("request", slot + 1).addFlags(FLAG_ACTIVITY_NEW_TASK)
            appContext.startActivity(intent)
        } else {
            // A long press outside every slot shows a hint toast.
            RepeatSafeToast.show(appContext, appContext.getString(R.string.complication_change_assist))
        }
    }

}
