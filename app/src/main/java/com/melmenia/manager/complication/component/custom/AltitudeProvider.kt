/*
 * Turns barometer readings into an altitude complication. init publishes a first value, then calls
 * registerReceiver, which looks up the pressure sensor and attaches the listener. Each sensor
 * event stores a new altitude and reruns updateData, which pushes a fresh Complication into the
 * BehaviorSubject returned by getData. Until a reading arrives the subtitle is "0 m", and it stays
 * that way on devices without a pressure sensor.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.altitudeId

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.roundToInt

class AltitudeProvider(val context: Context) : ComplicationProvider() {

    /**
     * Assigned only in registerReceiver. unregisterReceiver touches it only when sensor is
     * non-null, and sensor is only set after this field is assigned.
     */
    private lateinit var sensorManager: SensorManager
    private var sensor: Sensor? = null

    override val complicationID: Int = altitudeId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()
    /**
     * Metres, kept between events so updateData can rebuild the subtitle at any time.
     */
    private var altitude = 0.0f
    private val sensorListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            event?.let { sensorEvent ->
                val pressure = sensorEvent.values[0]

                // Altitude derived from the barometer reading against standard sea-level pressure
                altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure)
                updateData(null)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }
    }

    override fun init() {
        // Publishes the placeholder before the sensor is attached, so subscribers see a value
        // straight away.
        updateData(null)
        registerReceiver()
    }

    override fun updateData(complicationData: ComplicationData?) {
        title = "Altitude"

        // Rounded to whole metres, so 123.6 becomes "124 m".
        subtitle = altitude.roundToInt().toString() + " m"

        setIconId(R.drawable.icon_altitude)

        val complication = Complication(
            complicationID, com.melmenia.manager.complication.data.ComplicationData(
                title, subtitle
            ).apply { hasUnit = true })

        subject.onNext(complication)
    }

    override fun unregisterReceiver() {
        super.unregisterReceiver()

        // Skipped when no sensor was found, because no listener was registered in that case.
        if (sensor != null) sensorManager.unregisterListener(sensorListener)
    }

    override fun registerReceiver() {
        super.registerReceiver()

        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)

        if (sensor != null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun getData(): Observable<Complication> {
        return subject
    }

}
