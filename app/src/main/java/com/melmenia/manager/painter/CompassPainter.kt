/*
 * Draws a compass that turns with the device heading. Construction registers for the
 * rotation-vector sensor, or else for the accelerometer and magnetometer together. Each sensor
 * event recomputes the azimuth in whole degrees and renders a rotated bitmap of the background and
 * hand, which onDraw stretches into bound. Until the first event, only the unrotated hand is
 * drawn. Since init calls start, stop is needed to release the listeners.
 */
package com.melmenia.manager.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.util.UiUtility

class CompassPainter(private val context: Context, val bound: RectF) : SensorEventListener {
    val TAG = javaClass.simpleName
    private val mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val uiUtility =
        UiUtility(context.resources, MyWatchFace.scaleFactor)
    private val compassBitmapBg: Bitmap = uiUtility.getScaledBitmapFromRes(R.drawable.compass_bg)
    private val compassBitmap: Bitmap = uiUtility.getScaledBitmapFromRes(R.drawable.compass_hand)
    /**
     * Heading in whole degrees, 0 to 359.
     */
    var mAzimuth = 0 // degree
    private var mRotationV: Sensor? = null
    private var mAccelerometer: Sensor? = null
    private var mMagnetometer: Sensor? = null
    /**
     * Hold the results of registerListener; haveSensor2 is set only on the accelerometer and
     * magnetometer path.
     */
    var haveSensor = false
    var haveSensor2 = false
    /**
     * rMat is a 3x3 rotation matrix; orientation receives azimuth, pitch and roll in radians.
     */
    var rMat = FloatArray(9)
    var orientation = FloatArray(3)
    private var mLastAccelerometer = FloatArray(3)
    private var mLastMagnetometer = FloatArray(3)
    /**
     * These flags hold back sensor fusion until both an accelerometer and a magnetometer reading
     * have arrived.
     */
    private var mLastAccelerometerSet = false
    private var mLastMagnetometerSet = false
    private val backgroundPaint: Paint = Paint().apply {
        color = Color.BLACK
        isAntiAlias = true
        isFilterBitmap = true
    }
    /**
     * Stays null until the first sensor event, which makes onDraw fall back to the plain hand
     * bitmap.
     */
    private var rotatedCompass: Bitmap? = null
    val matrix = Matrix()

    init {
        start()
    }

    fun start() {
        // The rotation vector is preferred. If neither path is available, nothing is registered
        // and the compass stays unrotated.
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) {
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null &&
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
                haveSensor = mSensorManager.registerListener(
                    this, mAccelerometer,
                    SensorManager.SENSOR_DELAY_UI)
                haveSensor2 = mSensorManager.registerListener(
                    this, mMagnetometer,
                    SensorManager.SENSOR_DELAY_UI)
            }
        } else {
            mRotationV = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            haveSensor = mSensorManager.registerListener(
                this, mRotationV,
                SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Unregisters according to the path start took, using whether a rotation-vector sensor was
     * stored.
     */
    fun stop() {
        if (mRotationV != null) {
            mSensorManager.unregisterListener(this, mRotationV)
        } else {
            mSensorManager.unregisterListener(this, mAccelerometer)
            mSensorManager.unregisterListener(this, mMagnetometer)
        }
    }

    fun onDraw(canvas: Canvas) {
        rotatedCompass?.let {
            // A null source rect scales the whole bitmap into bound.
            canvas.drawBitmap(it, null, bound, backgroundPaint)
        } ?: kotlin.run {
            canvas.drawBitmap(compassBitmap, null, bound, backgroundPaint)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                SensorManager.getRotationMatrixFromVector(rMat, event.values)
                // Adding 360 before the modulo keeps the result non-negative. Example: -π/2 rad
                // gives -90 + 360 = 270, so 270. An azimuth of 1.0 rad gives 57.3 + 360 = 417.3,
                // which truncates to 417 and becomes 57.
                mAzimuth = ((Math.toDegrees(SensorManager.getOrientation(rMat, orientation)[0].toDouble()) + 360).toInt() % 360)
            }
            Sensor.TYPE_ACCELEROMETER -> {
                System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.size)
                mLastAccelerometerSet = true
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.size)
                mLastMagnetometerSet = true
            }
        }
        // Never true on the rotation-vector path, because those flags are only set by the
        // accelerometer and magnetometer branches.
        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            SensorManager.getRotationMatrix(rMat, null, mLastAccelerometer, mLastMagnetometer)
            SensorManager.getOrientation(rMat, orientation)
            mAzimuth = ((Math.toDegrees(SensorManager.getOrientation(rMat, orientation)[0].toDouble()) + 360).toInt() % 360)
        }
        // Re-rendered after every event. An event that only stored one reading reuses the previous
        // azimuth, which starts at 0.
        rotatedCompass = getRotatedBitmap(mAzimuth.toFloat())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    private fun getRotatedBitmap(degree: Float): Bitmap {
        // The output takes the hand's size; the background is drawn at the top-left and clipped to
        // that size.
        val bmp = Bitmap.createBitmap(compassBitmap.width, compassBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.run {
            save()
            // The angle is negated so the artwork turns against the heading. Facing 90° (east), it
            // turns 90° counter-clockwise about its centre, moving its top to the left, where
            // north is.
            rotate(-degree, bmp.width / 2f, bmp.height / 2f)
            drawBitmap(compassBitmapBg, 0f, 0f, backgroundPaint)
            drawBitmap(compassBitmap, 0f, 0f, backgroundPaint)
            restore()
        }
        return bmp
    }
}
