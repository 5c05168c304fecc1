/*
 * Publishes a "Speed" complication from GPS fixes. registerReceiver asks the location service for
 * GPS updates, but only when both location permissions are granted. Each fix goes to the listener,
 * which updates the stored speed in meters per second and then calls updateData. updateData
 * converts that speed to the unit chosen in preferences and pushes a fresh Complication into a
 * BehaviorSubject. getData hands that subject out, so subscribers always receive the latest value.
 * unregisterReceiver has to run to stop the GPS updates that registerReceiver started.
 */
package com.melmenia.manager.complication.component.custom

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.wearable.complications.ComplicationData
import android.util.Log

import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.speedId
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class SpeedProvider(private val context: Context) : ComplicationProvider() {

    override val complicationID = speedId
    override var title = ""
    override var subtitle = ""
    /**
     * Registers first, then publishes once straight away, so subscribers get a "0.0" reading
     * before any GPS fix arrives.
     */
    override fun init() {
        registerReceiver()

        updateData(null)
    }
    override fun registerReceiver() {
        super.registerReceiver()

        // Without both permissions no updates are requested, and the subtitle stays at the speed
        // from the last publish.
        if (isLocationPermissionGranted()) {
            // Asks for fixes no more often than every 2000 ms and only after at least 5 m of
            // movement.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES.toFloat(),
                    locationListenerGPS)
        }

    }

    override fun unregisterReceiver() {
        super.unregisterReceiver()
        locationManager.removeUpdates(locationListenerGPS)
    }


    override fun updateData(complicationData: ComplicationData?) {
        title = "Speed"


        // A weather-unit value of 2 selects km/h, and any other value selects mph. For 10 m/s that
        // gives "36.0 kmph" or "22.0 mph". String.format follows the default locale, so the
        // decimal separator can be a comma.
        subtitle = if (PreferenceHelper.getWeatherUnit(context) != 2) {
            String.format("%.1f", speed * 2.2) + " mph"
        } else {
            String.format("%.1f", speed * 3.6) + " kmph"
        }

        // hasUnit is set here and not in the other providers, because this subtitle carries its
        // own unit text.
        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle).also { it.hasUnit = true })
        subject.onNext(complication)
    }


    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Holds meters per second, the unit of both Location.distanceTo over seconds and
     * Location.speed.
     */
    private var speed: Float = 0f
    private var mLastLocation: Location? = null

    val TAG: String = this.javaClass.simpleName

    private val MIN_DISTANCE_CHANGE_FOR_UPDATES = 5
    private val MIN_TIME_BW_UPDATES = 2000L

    /**
     * A speed is worked out from the distance and time between consecutive fixes. If the fix
     * itself reports a speed, that value replaces it.
     */
    private val locationListenerGPS = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.i(TAG, " Location Changed")


            if (mLastLocation != null) {
                // Location times are in milliseconds, so fixes 2500 ms apart count as 2.5 s. Fixes
                // with no time between them leave the speed as it was.
                val timeDelta = (location.time - mLastLocation!!.time) / 1000f // in seconds
                // Example: 50 m covered in 2.5 s gives 20 m/s.
                val distDelta = (mLastLocation!!.distanceTo(location)) // in meters
                if (timeDelta > 0) speed = distDelta / timeDelta
            }

            // The receiver-reported speed wins over the computed one. For example, a computed 20
            // m/s becomes 18 if location.speed is 18.
            if (location.hasSpeed()) {
                speed = location.speed

            }
            // Stored only after the speed is computed, so the next fix is measured against this
            // one.
            mLastLocation = location
            updateData(null)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

        }

        override fun onProviderEnabled(provider: String?) {

        }

        override fun onProviderDisabled(provider: String?) {

        }

    }

    val subject: BehaviorSubject<Complication> = BehaviorSubject.create()
    override fun getData(): Observable<Complication> {
        return subject
    }

    /**
     * Returns true only when fine and coarse location are both granted. One of them alone is not
     * enough.
     */
    private fun isLocationPermissionGranted(): Boolean {
        val fine =
                context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)

        val coarse =
                context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)

        return fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED

    }

    /**
     * Shows one of two dialogs depending on whether the GPS provider is enabled. Only the disabled
     * case offers a link to the system location settings.
     */
    private fun isLocationEnabled() {

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            AlertDialog.Builder(context)
                    .setTitle("Enable Location")
                    .setMessage("Your locations setting is not enabled. Please enabled it in settings menu.")
                    .setPositiveButton("Location Settings") { paramDialogInterface, paramInt ->
                        val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // context that is not an Activity.
                        context.startActivity(myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    }
                    .setNegativeButton("Cancel") { paramDialogInterface, paramInt -> paramDialogInterface.cancel() }
                    .show()
        }else{

            AlertDialog.Builder(context)
                    .setTitle("Confirm Location")
                    .setMessage("Your Location is enabled, please enjoy")
                    .setNegativeButton("Back to interface") { paramDialogInterface, paramInt ->
                        paramDialogInterface.cancel()
                    }
                    .show()

        }
    }
}
