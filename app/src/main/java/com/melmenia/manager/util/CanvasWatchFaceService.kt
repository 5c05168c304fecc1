package com.melmenia.manager.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.support.wearable.complications.ComplicationData
import android.support.wearable.watchface.WatchFaceStyle
import android.view.SurfaceHolder

/**
 * The project's own base for a watch face drawn on a canvas, in place of the Wear support
 * library's CanvasWatchFaceService, which no registry serves. It is a plain WallpaperService: the
 * engine draws on its surface when invalidated, gets the minute ticks from ACTION_TIME_TICK and
 * the taps from the wallpaper commands, and hears ambient changes and complication data from its
 * host.
 */
abstract class CanvasWatchFaceService : WallpaperService() {

    abstract override fun onCreateEngine(): Engine

    open inner class Engine : WallpaperService.Engine() {

        var isAmbient = false
            private set

        private var drawHolder: SurfaceHolder? = null
        private var drawRequested = false
        private val drawHandler = Handler(Looper.getMainLooper())

        private val timeTickReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                onTimeTick()
            }
        }

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
        }

        override fun onDestroy() {
            unregisterReceiver(timeTickReceiver)
            drawHandler.removeCallbacksAndMessages(null)
            super.onDestroy()
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            drawHolder = holder
            invalidate()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            drawHolder = null
            super.onSurfaceDestroyed(holder)
        }

        /** The system hands taps to a watch face as wallpaper commands. */
        override fun onCommand(action: String?, x: Int, y: Int, z: Int, extras: Bundle?, resultRequested: Boolean): Bundle? {
            when (action) {
                COMMAND_TOUCH -> onTapCommand(TAP_TYPE_TOUCH, x, y, SystemClock.uptimeMillis())
                COMMAND_TOUCH_CANCEL -> onTapCommand(TAP_TYPE_TOUCH_CANCEL, x, y, SystemClock.uptimeMillis())
                COMMAND_TAP -> onTapCommand(TAP_TYPE_TAP, x, y, SystemClock.uptimeMillis())
            }
            return super.onCommand(action, x, y, z, extras, resultRequested)
        }

        /** Called once a minute. */
        open fun onTimeTick() {}

        open fun onAmbientModeChanged(inAmbientMode: Boolean) {
            isAmbient = inAmbientMode
        }

        open fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {}

        open fun onComplicationDataUpdate(watchFaceComplicationId: Int, data: ComplicationData?) {}

        /**
         * On a watch these tell the system which complications to send; here no system listens,
         * and the data comes through onComplicationDataUpdate from the host.
         */
        fun setActiveComplications(vararg watchFaceComplicationIds: Int) {}

        fun setDefaultSystemComplicationProvider(watchFaceComplicationId: Int, systemProvider: Int, type: Int) {}

        /** The style the system draws its indicators by; no system draws them here, so it is kept. */
        private var style: WatchFaceStyle? = null
        val watchFaceStyle get() = style

        fun setWatchFaceStyle(watchFaceStyle: WatchFaceStyle) {
            style = watchFaceStyle
        }

        /** Schedules one frame; several calls before it is drawn give one frame. */
        fun invalidate() {
            if (!drawRequested) {
                drawRequested = true
                drawHandler.post {
                    drawRequested = false
                    draw()
                }
            }
        }

        private fun draw() {
            val holder = drawHolder ?: return
            val canvas = holder.lockCanvas() ?: return
            try {
                onDraw(canvas, holder.surfaceFrame)
            } finally {
                holder.unlockCanvasAndPost(canvas)
            }
        }

        open fun onDraw(canvas: Canvas, bounds: Rect) {}
    }

    companion object {
        const val TAP_TYPE_TOUCH = 0
        const val TAP_TYPE_TOUCH_CANCEL = 1
        const val TAP_TYPE_TAP = 2

        private const val COMMAND_TOUCH = "com.google.android.wearable.action.TOUCH"
        private const val COMMAND_TOUCH_CANCEL = "com.google.android.wearable.action.TOUCH_CANCEL"
        private const val COMMAND_TAP = "com.google.android.wearable.action.TAP"
    }
}
