/*
 * Runs the watch-side picker that assigns a complication provider to the slot number passed in
 * EXTRA_REQ. A tap goes through up to three staged checks: already active, long text in slots 0 to
 * 3, and a provider that needs a different weather API. The second and third open
 * ComplicationWarningActivity, and a confirmed result re-enters the same checks through
 * onActivityResult. Once the checks pass, the pick is written to PreferenceHelper for its slot,
 * sent as a config DataMap, and the activity finishes with RESULT_OK. The time zone first goes
 * through ConfigOptionChooserActivity, and the phone battery first goes through a phone capability
 * query.
 */
package com.melmenia.manager.config.activity.complication

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.ComplicationProviderInfo
import android.support.wearable.complications.ProviderInfoRetriever
import android.support.wearable.phone.PhoneDeviceType
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.ConfirmationOverlay
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.CapabilityInfo
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import com.google.android.wearable.intent.RemoteIntent
import com.google.firebase.analytics.FirebaseAnalytics
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.complication.ComplicationHelper
import com.melmenia.manager.complication.data.Slot
import com.melmenia.manager.config.activity.ConfigOptionChooserActivity
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.core.complication.distanceId
import com.melmenia.manager.core.complication.getComplicationNameById
import com.melmenia.manager.core.complication.locationId
import com.melmenia.manager.core.complication.moonPhaseId
import com.melmenia.manager.core.complication.nearestStormId
import com.melmenia.manager.core.complication.nextEventId
import com.melmenia.manager.core.complication.phoneBatteryId
import com.melmenia.manager.core.complication.precipitationRateId
import com.melmenia.manager.core.complication.timeZoneId
import com.melmenia.manager.core.complication.uvIndexId
import com.melmenia.manager.core.complication.windGustId
import com.melmenia.manager.core.complication.windSpeedDirectionId
import com.melmenia.manager.core.model.ConfigIds
import com.melmenia.manager.firebase.FirebaseEventLogger
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.DataUpdateManager
import com.melmenia.manager.weather.WeatherController

import java.util.concurrent.Executors

class ComplicationChooserActivity :
    AppCompatActivity(),
    SlotAdapter.ItemClickListener<Slot> {

    val TAG = ComplicationChooserActivity::class.java.simpleName

    /**
     * Request codes for startActivityForResult. onActivityResult branches on these and on
     * ConfigIds.TIME_ZONE_REQUEST, so all of them must stay distinct.
     */
    val longComplicationRequestId = 457

    val providerRequestId = 458

    val timeZoneRequestId = 459

    /**
     * Progress markers for checkComplicationWarnings. A stage marked true is skipped on re-entry,
     * so a warning confirmed from onActivityResult resumes at the next stage instead of showing
     * the same warning again. onItemClick clears all three for each new tap.
     */
    private var activeComplicationCheckDone = false

    private var complicationLongTextCheckDone = false

    private var complicationApiProviderCheckDone = false

    /**
     * Read from EXTRA_REQ with a default of 0. saveComplicationProvider stores only slots 1 to 6,
     * so a default of 0 leads to an analytics event but no saved provider.
     */
    var requestedSlotId: Int = -1

    private val slotAdapter = SlotAdapter()

    /**
     * Set only after a successful capability query in checkIfPhoneHasApp. It is null when the
     * query found no nodes.
     */
    private var mAndroidPhoneNodeWithApp: Node? = null

    /**
     * Created in initComplicationForSystem and released in onDestroy, so the retriever's
     * connection ends with the activity.
     */
    private var mProviderInfoRetriever: ProviderInfoRetriever? = null

    private val CAPABILITY_PHONE_APP = "verify_remote_manager_phone_app"
    private val ANDROID_MARKET_APP_URI = "market://details?id=com.melmenia.manager"

    /**
     * Receives the outcome of the remote Play Store intent sent by openAppInStoreOnPhone. The
     * Handler is created during construction, so results are delivered on the thread that built
     * the activity.
     */
    private val mResultReceiver =
        object : ResultReceiver(Handler()) {
            override fun onReceiveResult(
                resultCode: Int,
                resultData: Bundle?
            ) {
                // Success shows the default confirmation and failure shows the failure animation.
                // Any other result code throws.
                when (resultCode) {
                    RemoteIntent.RESULT_OK ->
                        ConfirmationOverlay().showOn(this@ComplicationChooserActivity)

                    RemoteIntent.RESULT_FAILED ->
                        ConfirmationOverlay()
                            .setType(ConfirmationOverlay.FAILURE_ANIMATION)
                            .showOn(this@ComplicationChooserActivity)

                    else -> throw IllegalStateException("Unexpected result $resultCode")
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_complication_chooser)

        // This is the slot the chosen provider will be saved under for the rest of the activity's
        // life.
        requestedSlotId = intent.getIntExtra(EXTRA_REQ, 0)

        slotAdapter.itemClickListener = this

        val settingView = findViewById<WearableRecyclerView>(R.id.settingView)
        settingView.apply {
            layoutManager =
                WearableLinearLayoutManager(settingView.context)
            adapter = slotAdapter
            setScrollDegreesPerScreen(90.0f)
        }

        // The list depends on the slot, so the slot id must be read before this call.
        slotAdapter.setConfigOptions(
            ComplicationHelper.getComplicationList(this, requestedSlotId))

        // The permission request can start twice: once from the retriever's callback below, and
        // once directly from the next line.
        initComplicationForSystem()

        launchComplicationReceivePermissionRequest()
    }

    override fun onDestroy() {
        mProviderInfoRetriever?.release()
        super.onDestroy()
    }

    private fun initComplicationForSystem() {
        val watchFaceComponentName =
            ComponentName(this, MyWatchFace::class.java)

        mProviderInfoRetriever =
            ProviderInfoRetriever(
                applicationContext,
                Executors.newCachedThreadPool()
            )

        mProviderInfoRetriever?.init()

        // Asks about complication id -1 only. The callback ignores the returned info and is used
        // only as a trigger for the permission request.
        mProviderInfoRetriever?.retrieveProviderInfo(
            object : ProviderInfoRetriever.OnProviderInfoReceivedCallback() {

                override fun onProviderInfoReceived(
                    watchFaceComplicationId: Int,
                    complicationProviderInfo: ComplicationProviderInfo?
                ) {
                    launchComplicationReceivePermissionRequest()
                }
            },
            watchFaceComponentName,
            -1
        )
    }

    private fun launchComplicationReceivePermissionRequest() {
        val componentName =
            ComponentName(this, MyWatchFace::class.java)

        startActivity(
            ComplicationHelperActivity.createPermissionRequestHelperIntent(
                this.applicationContext,
                componentName
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    override fun onItemClick(
        position: Int,
        item: Slot
    ) {
        // Clearing the flags makes each new tap start from the first check, even if an earlier tap
        // stopped partway.
        activeComplicationCheckDone = false
        complicationLongTextCheckDone = false
        complicationApiProviderCheckDone = false

        if (checkComplicationWarnings(item.complicationProviderId).not()) {
            return
        }

        saveNotifyAndFinish(item.complicationProviderId)
    }

    /**
     * Returns true only when all three stages have passed. Example: nearestStormId in slot 2 while
     * the weather API is 1. The first call passes the active check and shows the long-text
     * warning. After OK, the second call skips the first two stages and shows the provider
     * warning. That warning's OK is handled in onActivityResult without coming back here.
     */
    private fun checkComplicationWarnings(complicationId: Int): Boolean {

        // Check for active provider
        if (activeComplicationCheckDone.not()) {

            // The flag is set before testing, so a re-entry from a warning result never repeats
            // the active-provider test. The time zone is exempt so it can sit in more than one
            // slot.
            activeComplicationCheckDone = true

            if (complicationId != timeZoneId &&
                PreferenceHelper.isProviderActive(this, complicationId)
            ) {
                RepeatSafeToast.show(this, getString(R.string.already_active_provider))
                return false
            }
        }

        // Check for long text complications in slots 0 to 3
        if (complicationLongTextCheckDone.not()) {

            if (requestedSlotId >= 0 &&
                requestedSlotId <= 3 &&
                (
                    complicationId == nextEventId ||
                        complicationId == locationId ||
                        complicationId == moonPhaseId ||
                        complicationId == distanceId ||
                        complicationId == windSpeedDirectionId ||
                        complicationId == nearestStormId
                    )
            ) {
                showWarning(
                    complicationId,
                    longComplicationRequestId,
                    R.string.complication_warning_long_text
                )

                // The flag is marked done before returning, so once the user confirms, the next
                // call goes straight to the API provider stage.
                complicationLongTextCheckDone = true
                return false
            }

            complicationLongTextCheckDone = true
        }

        // Check for using not enabled weather Api provider
        if (complicationApiProviderCheckDone.not()) {
            // Only weather API 1 triggers this warning. Confirming it switches the API to 2 in
            // onActivityResult.
            if (PreferenceHelper.getWeatherProviderApi(this) == 1 &&
                (
                    complicationId == precipitationRateId ||
                        complicationId == uvIndexId ||
                        complicationId == windGustId ||
                        complicationId == nearestStormId
                    )
            ) {
                showWarning(
                    complicationId,
                    providerRequestId,
                    R.string.complication_warning_provider_api
                )

                // The flag stays false here. The providerRequestId branch saves the pick directly
                // rather than calling this method again.
                return false
            }

            complicationApiProviderCheckDone = true
        }

        if (activeComplicationCheckDone &&
            complicationLongTextCheckDone &&
            complicationApiProviderCheckDone
        ) {
            return true
        }

        return false
    }

    /**
     * Opens the warning screen. Its RESULT_OK comes back under requestId with the complication id
     * echoed.
     */
    private fun showWarning(
        complicationId: Int,
        requestId: Int,
        warningTextRes: Int
    ) {
        val intent = Intent(this, ComplicationWarningActivity::class.java)
        intent.apply {
            putExtra(
                ComplicationWarningActivity.EXTRA_COMPLICATION_ID,
                complicationId
            )

            putExtra(
                ComplicationWarningActivity.EXTRA_TITLE,
                getString(R.string.confirm_title)
            )

            putExtra(
                ComplicationWarningActivity.EXTRA_MESSAGE,
                getString(warningTextRes)
            )
        }

        startActivityForResult(
            intent,
            requestId
        )
    }

    /**
     * Logs the provider's name as an analytics event first, then stores the id under the matching
     * slot key. Slot ids outside 1 to 6 fall through the when, so they are logged but not saved.
     */
    private fun saveComplicationProvider(requestedSlotId: Int, complicationId: Int) {

        FirebaseEventLogger.getInstance(
            FirebaseAnalytics.getInstance(applicationContext)
        ).log(
            "complication_id",
            getComplicationNameById(
                applicationContext,
                complicationId
            )
        )

        when (requestedSlotId) {
            1 ->
                PreferenceHelper.saveSlot1ProviderId(applicationContext, complicationId)
            2 ->
                PreferenceHelper.saveSlot2ProviderId(applicationContext, complicationId)
            3 ->
                PreferenceHelper.saveSlot3ProviderId(applicationContext, complicationId)
            4 ->
                PreferenceHelper.saveSlot4ProviderId(applicationContext, complicationId)
            5 ->
                PreferenceHelper.saveSlot5ProviderId(applicationContext, complicationId)
            6 ->
                PreferenceHelper.saveSlot6ProviderId(applicationContext, complicationId)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only RESULT_OK is handled. A cancelled warning leaves the chooser open, and the next tap
        // resets the flags.
        super.onActivityResult(requestCode, resultCode, data)
        var complicationId = -1
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                longComplicationRequestId -> {
                    // The warning screen echoes the complication id back, giving -1 if the extra
                    // or the intent is missing. The checks then run again from the stage after the
                    // one just confirmed.
                    complicationId =
                        data?.getIntExtra(
                            ComplicationWarningActivity.EXTRA_COMPLICATION_ID,
                            -1
                        ) ?: -1

                    if (checkComplicationWarnings(complicationId).not()) {
                        return
                    }

                    saveNotifyAndFinish(complicationId)
                }

                providerRequestId -> {
                    // Switches the provider in the controller and in preferences, then requests a
                    // data update and tells the watch config about the weather change. The save
                    // waits a fixed 2000 ms behind the progress view and does not wait for the
                    // update to finish.
                    WeatherController.getInstance(applicationContext).setProvider(2)
                    PreferenceHelper.saveWeatherProviderApi(applicationContext, 2)
                    DataUpdateManager.getInstance(applicationContext).requestDataUpdate(6)

                    findViewById<LinearLayout>(R.id.progress).visibility = View.VISIBLE

                    updateConfigDataItem(ConfigIds.WEATHER)

                    Handler().postDelayed(
                        {
                            findViewById<LinearLayout>(R.id.progress).visibility = View.GONE

                            // The id is read inside the delayed block, and the remaining checks
                            // are not run again before saving.
                            complicationId =
                                data?.getIntExtra(
                                    ComplicationWarningActivity.EXTRA_COMPLICATION_ID,
                                    -1
                                ) ?: -1

                            saveNotifyAndFinish(complicationId)
                        },
                        2000
                    )
                }

                ConfigIds.TIME_ZONE_REQUEST -> {
                    // The time zone chooser returned OK, so the slot gets timeZoneId and the watch
                    // config is told about it before finishing.
                    saveComplicationProvider(requestedSlotId, timeZoneId)

                    updateConfigDataItem(ConfigIds.COMPLICATION, timeZoneId)

                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
            }
        }
    }

    /**
     * Sends only a request code, such as ConfigIds.WEATHER, to the config path, together with the
     * current EnsureFlag.
     */
    private fun updateConfigDataItem(reqCode: Int) {
        val dataMap = DataMap()
        dataMap.putInt("REQUEST_CODE", reqCode)
        dataMap.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        val configDataItemSender =
            DataSender("/watch_face_config/manager/settings/config", dataMap, applicationContext)
        configDataItemSender.start()
    }

    private fun saveNotifyAndFinish(complicationId: Int) {

        // The time zone is saved only after ConfigOptionChooserActivity returns OK under
        // TIME_ZONE_REQUEST. If it is cancelled, nothing is saved and the chooser stays open.
        if (complicationId == timeZoneId) {
            val intent = Intent(this, ConfigOptionChooserActivity::class.java)
            intent.putExtra(EXTRA_REQ, ConfigIds.TIME_ZONE_REQUEST)
            intent.putExtra(EXTRA_DATA, complicationId)

            startActivityForResult(intent, ConfigIds.TIME_ZONE_REQUEST)
            return
        }

        // The battery complication needs the phone app
        if (complicationId == phoneBatteryId) {
            // Saving and finishing happen later, inside the capability callback, and only on its
            // success path.
            checkIfPhoneHasApp()
            return
        }

        saveComplicationProvider(requestedSlotId, complicationId)

        updateConfigDataItem(ConfigIds.COMPLICATION, complicationId)

        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * The complication id goes into the map under the key SLOT_ID, next to the request code and
     * EnsureFlag.
     */
    private fun updateConfigDataItem(settingId: Int, complicationId: Int) {
        val dataMap = DataMap()
        dataMap.putInt("REQUEST_CODE", settingId)
        dataMap.putInt("SLOT_ID", complicationId)
        dataMap.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        val configDataItemSender =
            DataSender("/watch_face_config/manager/settings/config", dataMap, applicationContext)
        configDataItemSender.start()
    }

    /**
     * Sends request code 1 on the battery path, then saves the battery provider and finishes. This
     * runs even if pickBestNode returned null.
     */
    private fun notifyPhoneToUpdateBattery() {
        val dataMap = DataMap()
        dataMap.putInt("REQUEST_CODE", 1)
        dataMap.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        val configDataItemSender =
            DataSender("/watch_face_config/manager/settings/battery", dataMap, applicationContext)
        configDataItemSender.start()
        saveBatteryProvider()
    }

    private fun saveBatteryProvider() {

        saveComplicationProvider(requestedSlotId, phoneBatteryId)

        updateConfigDataItem(ConfigIds.COMPLICATION, phoneBatteryId)

        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Queries every node, reachable or not, that advertises the phone app capability. On failure,
     * or on a phone that is not Android, only a toast is shown and the activity stays open.
     */
    private fun checkIfPhoneHasApp() {
        Log.d(TAG, "checkIfPhoneHasApp()")

        val cap =
            Wearable.getCapabilityClient(this).getCapability(
                CAPABILITY_PHONE_APP,
                CapabilityClient.FILTER_ALL
            )

        cap.addOnCompleteListener(
            object : OnCompleteListener<CapabilityInfo> {
                override fun onComplete(task: Task<CapabilityInfo>) {
                    if (task.isSuccessful) {
                        val deviceType =
                            PhoneDeviceType.getPhoneDeviceType(applicationContext)

                        if (deviceType == PhoneDeviceType.DEVICE_TYPE_ANDROID) {
                            Log.d(TAG, "Capability request succeeded.")

                            // If the task succeeds with a null result, nothing is saved and the
                            // chooser stays on screen.
                            task.result?.let {
                                mAndroidPhoneNodeWithApp =
                                    pickBestNode(it.nodes)
                                notifyPhoneToUpdateBattery()
                            }
                        } else {
                            Log.d(TAG, "Capability request failed to return any results.")
                            RepeatSafeToast.show(this@ComplicationChooserActivity, "Unable to get data from your phone")
                        }
                    } else {
                        Log.d(TAG, "Capability request failed to return any results.")
                        RepeatSafeToast.show(this@ComplicationChooserActivity, "Can not communicate with phone")
                    }
                }
            }
        )
    }

    /**
     * Returns the last node the loop visits, or null for an empty set, so the Set's iteration
     * order decides which node wins.
     */
    private fun pickBestNode(nodes: Set<Node>): Node? {
        Log.d(TAG, "pickBestNode(): $nodes")
        var bestNode: Node? = null
        for (node in nodes) {
            bestNode = node
        }
        return bestNode
    }

    private fun verifyNodeAndUpdateUI() {

        if (mAndroidPhoneNodeWithApp == null) {
            openAppInStoreOnPhone()
        }
    }

    private fun openAppInStoreOnPhone() {
        Log.d(TAG, "openAppInStoreOnPhone()")

        // Only an Android phone gets the store intent. An unknown type is logged, and any other
        // type falls through the when and nothing happens.
        when (PhoneDeviceType.getPhoneDeviceType(applicationContext)) {
            PhoneDeviceType.DEVICE_TYPE_ANDROID -> {
                Log.d(TAG, "\tDEVICE_TYPE_ANDROID")

                val intentAndroid =
                    Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(ANDROID_MARKET_APP_URI))

                // Send the intent to the remote device
                RemoteIntent.startRemoteActivity(
                    applicationContext,
                    intentAndroid,
                    mResultReceiver
                )
            }
            PhoneDeviceType.DEVICE_TYPE_ERROR_UNKNOWN -> Log.d(
                TAG,
                "\tDEVICE_TYPE_ERROR_UNKNOWN"
            )
        }
    }

    companion object {

        const val EXTRA_REQ = "request"
        const val EXTRA_DATA = "data"
    }
}
