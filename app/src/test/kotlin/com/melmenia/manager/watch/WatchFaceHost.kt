package com.melmenia.manager.watch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationText
import android.view.Surface
import android.view.SurfaceHolder
import androidx.lifecycle.MutableLiveData
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.renewSingletons
import com.melmenia.manager.painter.WeatherPainter
import com.melmenia.manager.util.PermissionManager
import com.melmenia.manager.util.WakeLockManager
import com.melmenia.manager.weather.DataUpdateManager
import com.melmenia.manager.weather.WeatherController
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** One drawn frame: the texts and bitmap places the face drew, on a real bitmap. */
class Frame(val bitmap: Bitmap) : Canvas(bitmap) {
    class Text(val text: String, val size: Float, val color: Int)

    val texts = mutableListOf<Text>()
    val bitmapPlaces = mutableListOf<RectF>()

    fun strings() = texts.map { it.text }

    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        texts += Text(text, paint.textSize, paint.color)
        super.drawText(text, x, y, paint)
    }

    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) {
        bitmapPlaces += RectF(dst)
        super.drawBitmap(bitmap, src, dst, paint)
    }

    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
        bitmapPlaces += RectF(left, top, left + bitmap.width, top + bitmap.height)
        super.drawBitmap(bitmap, left, top, paint)
    }
}

/**
 * Does the system's part for the watch face: a fresh process (no singletons left from another
 * test), the service and its engine, a square surface whose canvas records each frame.
 */
class WatchFaceHost(val size: Int = 454) : SurfaceHolder {
    val frames = mutableListOf<Frame>()
    val service: MyWatchFace
    val engine: MyWatchFace.Engine

    init {
        renewSingletons(WeatherController, WeatherPainter, DataUpdateManager)
        WakeLockManager::class.java.getDeclaredField("wakeLockManager").apply { isAccessible = true }.set(null, null)
        PermissionManager.locationPermissionLiveData = MutableLiveData<Boolean>().apply { value = false }

        service = Robolectric.setupService(MyWatchFace::class.java)
        engine = service.onCreateEngine() as MyWatchFace.Engine
        engine.onCreate(this)
        engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, size, size)
    }

    /** Runs what is due on the main thread and returns the last frame drawn. */
    fun frame(): Frame {
        shadowOf(Looper.getMainLooper()).idle()
        return frames.last()
    }

    /** A tap as the system hands it to the face. */
    fun tap(x: Int, y: Int) {
        engine.onCommand("com.google.android.wearable.action.TAP", x, y, 0, null, false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Complication data as the system sends it for a system provider. */
    fun complication(id: Int, text: String) {
        engine.onComplicationDataUpdate(id, ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
            .setShortText(ComplicationText.plainText(text)).build())
    }

    override fun lockCanvas(): Canvas = Frame(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)).also { frames += it }
    override fun lockCanvas(dirty: Rect?): Canvas = lockCanvas()
    override fun unlockCanvasAndPost(canvas: Canvas) {}
    override fun getSurfaceFrame() = Rect(0, 0, size, size)
    override fun getSurface(): Surface? = null
    override fun addCallback(callback: SurfaceHolder.Callback) {}
    override fun removeCallback(callback: SurfaceHolder.Callback) {}
    override fun isCreating() = false
    @Deprecated("Ignored") override fun setType(type: Int) {}
    override fun setFixedSize(width: Int, height: Int) {}
    override fun setSizeFromLayout() {}
    override fun setFormat(format: Int) {}
    override fun setKeepScreenOn(screenOn: Boolean) {}
}
