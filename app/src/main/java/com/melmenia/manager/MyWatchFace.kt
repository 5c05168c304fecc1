/*
 * Draws a watch face on a canvas and keeps the values it shows in companion fields shared by every
 * Engine. The Engine builds its managers in onCreate, then sets the center and scale and builds
 * the painters in onSurfaceChanged; onDraw then follows either an ambient path or an interactive
 * path. While the face is visible and not ambient, a main-looper handler redraws on each second
 * boundary, and onTimeTick covers the slower ticks. Complication data and Data Layer setting
 * events update shared text or managers and then invalidate. Taps go, in order of priority, to the
 * tutorial, to the lock and slot editing flow, or to the complications.
 */
package com.melmenia.manager

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.support.wearable.complications.ComplicationData
import android.support.wearable.watchface.WatchFaceStyle
import android.view.SurfaceHolder
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.melmenia.manager.complication.ComplicationManager
import com.melmenia.manager.config.activity.ActivityConfig
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.complication.batteryId
import com.melmenia.manager.core.complication.nextEventId
import com.melmenia.manager.core.complication.notificationId
import com.melmenia.manager.core.complication.sunriseSunsetTimeId
import com.melmenia.manager.core.model.ConfigIds
import com.melmenia.manager.core.newDataRequestKey
import com.melmenia.manager.core.newDataRequestPath
import com.melmenia.manager.core.path
import com.melmenia.manager.core.watchfaceConfigPath
import com.melmenia.manager.painter.InfoPainter
import com.melmenia.manager.painter.TimerPainter
import com.melmenia.manager.painter.TutoPainter
import com.melmenia.manager.painter.WeatherPainter
import com.melmenia.manager.util.CanvasWatchFaceService
import com.melmenia.manager.util.MoonCalculation
import com.melmenia.manager.util.PermissionManager
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.util.WakeLockManager
import com.melmenia.manager.weather.DataUpdateManager
import com.melmenia.manager.weather.WeatherController
import java.util.Calendar

/**
 * Update rate in milliseconds for interactive mode (once a second).
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000

/**
 * Handler message id for updating the time.
 */
private const val MSG_UPDATE_TIME = 0

/**
 * Width in pixels that the painters' fixed coordinates were laid out for.
 */
private const val DESIGN_WIDTH = 454f

/**
 * System complication providers filling the complication ids of the same meaning.
 */
private const val PROVIDER_WATCH_BATTERY = 1
private const val PROVIDER_UNREAD_NOTIFICATION_COUNT = 7
private const val PROVIDER_NEXT_EVENT = 9
private const val PROVIDER_SUNRISE_SUNSET = 12

class MyWatchFace : CanvasWatchFaceService() {

    /**
     * One copy per process, shared by every Engine. The center and scale are set in
     * onSurfaceChanged, the four complication strings in onComplicationDataUpdate, and moonPhase
     * in updateMoonPhase.
     */
    companion object {
        var scaleFactor = 1f
        var mCenterX = 0f
        var mCenterY = 0f
        var moonPhase = 0
        var location = ""
        var wearBattery = "0%"
        var unreadNotification = "0"
        var nextEvent = ""
        var sunriseSunset = ""
        var weatherTemperature = 0
        var weatherCondition = 0
        var phoneSteps = 0
        var phoneCalorie = 0
        var phoneBattery = 0
        var phoneDistance = 0f
        var steps = 0
        var calorie = 0
        var distance = 0f
    }

    /**
     * Each call builds a new Engine, but all of them write the same companion fields.
     */
    override fun onCreateEngine(): Engine = Engine()

    inner class Engine : CanvasWatchFaceService.Engine(), DataClient.OnDataChangedListener {

        // Reused by onDraw and updateMoonPhase, which both reset timeInMillis before reading, so
        // its earlier value never matters.
        private val calendar = Calendar.getInstance()
        private lateinit var wakeLockManager: WakeLockManager
        private lateinit var dataUpdateManager: DataUpdateManager
        private lateinit var fitManager: FitManager
        private lateinit var complicationManager: ComplicationManager
        private lateinit var timerPainter: TimerPainter
        private lateinit var infoPainter: InfoPainter
        private lateinit var tutoPainter: TutoPainter
        private lateinit var weatherPainter: WeatherPainter
        // Tracks onVisibilityChanged; together with isAmbient it decides whether the per-second
        // timer runs.
        private var isVisibleNow = false
        // True from a premium user's tap on the lock until the next tap, which then chooses the
        // slot to configure.
        private var isComplicationEditing = false
        // Day of year of the last moon computation; -1 matches no real day, so the first call
        // always computes.
        private var moonDay = -1
        // Set by a tap, then drawn and cleared by the next onDraw.
        private var tapPoint: PointF? = null
        // Messages run on the main thread through handleUpdateTimeMessage.
        private val updateTimeHandler = Handler(Looper.getMainLooper(), ::handleUpdateTimeMessage)

        private val tapPaint = Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            // The painters are not built until onSurfaceChanged, so code that can run before it,
            // such as updateMoonPhase and onDestroy, checks infoPainter with isInitialized.
            wakeLockManager = WakeLockManager.getInstance(getSystemService(Context.POWER_SERVICE) as PowerManager)
            dataUpdateManager = DataUpdateManager.getInstance(applicationContext)
            fitManager = FitManager(application)

            complicationManager = ComplicationManager(applicationContext, this)
            complicationManager.initComplication()
            // Slot ids stored in preferences, spread into the vararg.
            setActiveComplications(*PreferenceHelper.getActiveComplications(applicationContext).toIntArray())
            // Each slot defaults to a system provider of short text, the only form
            // onComplicationDataUpdate reads.
            setDefaultSystemComplicationProvider(notificationId, PROVIDER_UNREAD_NOTIFICATION_COUNT, ComplicationData.TYPE_SHORT_TEXT)
            setDefaultSystemComplicationProvider(batteryId, PROVIDER_WATCH_BATTERY, ComplicationData.TYPE_SHORT_TEXT)
            setDefaultSystemComplicationProvider(sunriseSunsetTimeId, PROVIDER_SUNRISE_SUNSET, ComplicationData.TYPE_SHORT_TEXT)
            setDefaultSystemComplicationProvider(nextEventId, PROVIDER_NEXT_EVENT, ComplicationData.TYPE_SHORT_TEXT)
            // Applied here, again on each return to visibility and again when the NOTIFICATIONS
            // setting changes.
            updateWatchFaceStyle()

            // The settings screens send while they cover the face, so it listens for its whole life
            Wearable.getDataClient(applicationContext).addListener(this)
                .addOnCompleteListener(RegisterDataClientListener)

            // infoPainter does not exist yet, so only moonDay and moonPhase are set here.
            updateMoonPhase()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // The painters fix their geometry when built, so these come first
            mCenterX = width / 2f
            mCenterY = height / 2f
            // Example: a 390 px wide surface gives 390 / 454 ≈ 0.859, and a 454 px surface gives
            // 1.0.
            scaleFactor = width / DESIGN_WIDTH

            // Each surface change builds new painters, replacing the earlier ones.
            timerPainter = TimerPainter(applicationContext)
            infoPainter = InfoPainter(applicationContext)
            tutoPainter = TutoPainter(applicationContext)
            // The tutorial starts only while preferences record that it has never run.
            if (!PreferenceHelper.hasTutoRunBefore(applicationContext)) {
                tutoPainter.start()
            }
            weatherPainter = WeatherPainter.getInstance(applicationContext)
            complicationManager.initSlotCoordinates()

            super.onSurfaceChanged(holder, format, width, height)
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            // Time is read fresh for every frame.
            calendar.timeInMillis = System.currentTimeMillis()
            canvas.drawColor(Color.BLACK)

            // Ambient frames draw only the time and ambient-style complications, skipping weather,
            // info, the tap mark and the tutorial.
            if (isAmbient) {
                timerPainter.drawAmbientTime(canvas, calendar)
                complicationManager.draw(canvas, true)
                return
            }

            weatherPainter.onDraw(canvas)
            val watchStyle = PreferenceHelper.getWatchStyle(applicationContext)
            when (watchStyle) {
                // Style 1 and style 2 have their own layouts; every other value, unknown ones
                // included, goes to drawBiggerMinuteSecond along with the style number.
                1 -> timerPainter.drawLinearTime(canvas, calendar)
                2 -> timerPainter.drawBiggerHour(canvas, calendar)
                else -> timerPainter.drawBiggerMinuteSecond(canvas, calendar, watchStyle)
            }
            timerPainter.drawAmPm(canvas, watchStyle)
            infoPainter.drawLowerPartInfo(calendar, canvas)
            complicationManager.draw(canvas, false)

            // The last tap is marked on the next frame only
            tapPoint?.let {
                if (PreferenceHelper.shouldShowTap(applicationContext)) {
                    canvas.drawCircle(it.x, it.y, 20 * scaleFactor, tapPaint)
                }
            }
            // Cleared even when showing taps is off, so a tap is never drawn on a later frame.
            tapPoint = null

            // Drawn last so the tutorial sits on top of everything else.
            tutoPainter.onDraw(canvas)
        }

        override fun onTimeTick() {
            super.onTimeTick()
            // Called on each tick, but it returns early unless the day has changed.
            updateMoonPhase()
            complicationManager.onTimeTick()
            dataUpdateManager.onTimeTick()
            invalidate()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            if (inAmbientMode) {
                // Leaving ambient does not take the lock back; only a tap acquires it.
                wakeLockManager.releaseWakeLock()
            }
            complicationManager.onAmbientModeChange(inAmbientMode)
            invalidate()
            // super has already updated isAmbient, so the timer stops on entering ambient and
            // restarts on leaving it.
            updateTimer()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            isVisibleNow = visible
            if (visible) {
                updateWatchFaceStyle()
                updateMoonPhase()
                // Returning to view refreshes the moon and asks the weather manager, the fit
                // manager and the phone for new data.
                dataUpdateManager.requestDataUpdate(7)
                fitManager.requestDataUpdate()
                requestPhoneData()
                invalidate()
            }
            complicationManager.onVisibilityChange(visible)
            // Runs after isVisibleNow is updated, so the timer matches the new visibility.
            updateTimer()
        }

        override fun onComplicationDataUpdate(watchFaceComplicationId: Int, data: ComplicationData?) {
            // Null data or data without short text leaves the stored string as it was, yet the
            // manager still receives the data.
            val text = data?.shortText?.getText(applicationContext, System.currentTimeMillis())?.toString()
            if (text != null) {
                // Ids outside these four reach only the manager.
                when (watchFaceComplicationId) {
                    notificationId -> unreadNotification = text
                    batteryId -> wearBattery = text
                    sunriseSunsetTimeId -> sunriseSunset = text
                    nextEventId -> nextEvent = text
                }
            }
            complicationManager.onComplicationDataUpdate(watchFaceComplicationId, data)
            invalidate()
        }

        override fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {
            // Only a completed tap counts; touches and cancelled taps are ignored.
            if (tapType != TAP_TYPE_TAP) {
                return
            }
            // While the tutorial runs, a tap only advances it: no wake lock is taken and no tap
            // mark is drawn.
            if (tutoPainter.isRunning) {
                tutoPainter.nextStep()
                invalidate()
                return
            }

            // Keeps the screen on for the time set in preferences.
            wakeLockManager.acquireWakeLock(PreferenceHelper.getScreenTime(applicationContext))
            tapPoint = PointF(x.toFloat(), y.toFloat())

            if (isComplicationEditing) {
                // The tap after the lock picks the slot to change
                isComplicationEditing = false
                complicationManager.onComplicationSettingRequest(x, y)
            } else if (infoPainter.isTapOnLock(x, y)) {
                if (PreferenceHelper.getPremiumStatus(applicationContext)) {
                    isComplicationEditing = true
                } else {
                    startActivity(Intent(applicationContext, ActivityConfig::class.java)
                        .putExtra("auto_buy", true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            } else {
                // Any other tap goes to the complications.
                complicationManager.onTap(x, y)
            }
            invalidate()
        }

        /**
         * Settings changed on a watch settings screen or by the phone, sent on
         * /watch_face_config/manager/settings/config.
         */
        override fun onDataChanged(dataEvents: DataEventBuffer) {
            // Only changed items on exactly path + watchfaceConfigPath are handled; deletions and
            // other paths are ignored.
            dataEvents.forEach { event ->
                if (event.type == DataEvent.TYPE_CHANGED && event.dataItem.uri.path == path + watchfaceConfigPath) {
                    onSettingChanged(DataMapItem.fromDataItem(event.dataItem).dataMap)
                }
            }
        }

        private fun onSettingChanged(dataMap: DataMap) {
            // The map says only which setting changed, so each branch reads the new value from
            // preferences; SLOT_ID is used only for complications.
            when (dataMap.getInt("REQUEST_CODE")) {
                ConfigIds.COMPLICATION -> complicationManager.onComplicationSettingChange(dataMap.getInt("SLOT_ID"))
                ConfigIds.WEATHER_UNIT -> {
                    WeatherController.getInstance(applicationContext).setUnit(PreferenceHelper.getWeatherUnit(applicationContext))
                    dataUpdateManager.requestDataUpdate(2)
                }
                ConfigIds.WEATHER, ConfigIds.WEATHER_PROVIDER -> {
                    WeatherController.getInstance(applicationContext).setProvider(PreferenceHelper.getWeatherProviderApi(applicationContext))
                    dataUpdateManager.requestDataUpdate(6)
                }
                ConfigIds.LOCATION -> {
                    // Both the painter and PermissionManager must learn of the new location
                    // permission.
                    weatherPainter.onLocationPermissionUpdated()
                    PermissionManager.onLocationPermissionUpdated(applicationContext)
                }
                ConfigIds.FIT, ConfigIds.FIT_DATA_SOURCE -> infoPainter.updateFitSource()
                ConfigIds.NOTIFICATIONS -> updateWatchFaceStyle()
            }
            // The providers rebuild their texts, so the next frame shows the change
            complicationManager.onTimeTick()
            invalidate()
        }

        /** The system's status icons at the top, its unread-notification indicator at the bottom. */
        private fun updateWatchFaceStyle() {
            // One preference drives both the unread count and the notification indicator, so they
            // show or hide together.
            val bottomIconShown = PreferenceHelper.isBottomIconShown(applicationContext)
            setWatchFaceStyle(WatchFaceStyle.Builder(this@MyWatchFace)
                .setHideStatusBar(!PreferenceHelper.isTopIconShown(applicationContext))
                .setShowUnreadCountIndicator(bottomIconShown)
                .setHideNotificationIndicator(!bottomIconShown)
                .build())
        }

        /** Asks the phone for fresh data; WearRequestListenerService answers. */
        private fun requestPhoneData() {
            val dataMap = DataMap()
            // The current time as the value makes each request carry a different value.
            dataMap.putLong(newDataRequestKey, System.currentTimeMillis())
            DataSender(newDataRequestPath, dataMap, applicationContext).start()
        }

        private fun updateMoonPhase() {
            calendar.timeInMillis = System.currentTimeMillis()
            // Example: calls at 23:59 and then at 00:01 see different days and recompute, while
            // repeated calls within one day return here.
            val day = calendar.get(Calendar.DAY_OF_YEAR)
            if (day == moonDay) {
                return
            }
            moonDay = day
            // Calendar.MONTH is zero-based (January is 0) and is passed as is; DATE is the day of
            // the month.
            moonPhase = MoonCalculation().moonPhase(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
            if (::infoPainter.isInitialized) {
                infoPainter.updateMoonPhase(moonPhase)
            }
        }

        /** The seconds are redrawn every second while visible and interactive. */
        private fun updateTimer() {
            // Clearing pending messages first keeps only one timer chain running, which then
            // starts at once.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            if (shouldTimerBeRunning()) {
                updateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME)
            }
        }

        private fun shouldTimerBeRunning() = isVisibleNow && !isAmbient

        private fun handleUpdateTimeMessage(message: Message): Boolean {
            if (message.what == MSG_UPDATE_TIME) {
                invalidate()
                if (shouldTimerBeRunning()) {
                    // Example: at a time whose remainder mod 1000 is 250, the delay is 750 ms, so
                    // the next frame lands on the second boundary.
                    val delayMs = INTERACTIVE_UPDATE_RATE_MS - System.currentTimeMillis() % INTERACTIVE_UPDATE_RATE_MS
                    updateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs)
                }
            }
            // Every message counts as consumed.
            return true
        }

        override fun onDestroy() {
            // Stopping the timer first means no redraw is queued during teardown.
            updateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            complicationManager.dispose()
            // The surface may never have been set, so infoPainter might not exist.
            if (::infoPainter.isInitialized) {
                infoPainter.onDestroy()
            }
            dataUpdateManager.onDestroy()
            wakeLockManager.releaseWakeLock()
            // Undoes the addListener call from onCreate.
            Wearable.getDataClient(applicationContext).removeListener(this)
                .addOnCompleteListener(UnregisterDataClientListener)
            super.onDestroy()
        }
    }
}
