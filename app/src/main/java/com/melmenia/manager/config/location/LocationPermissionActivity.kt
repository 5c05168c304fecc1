/*
 * Shows a screen that asks for fine location permission and then pushes a location config update
 * over the Wearable data layer. The Allow button starts the request through RxPermissions. When
 * permission is granted, the screen swaps Allow for Okay and shows a granted message, and Okay
 * closes the activity. After the answer, notifyLocationGranted asks DataUpdateManager for a data
 * update and sends a DataMap carrying ConfigIds.LOCATION and the stored ensure flag.
 */
package com.melmenia.manager.config.location

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.wearable.DataMap
import com.google.android.material.button.MaterialButton
import com.melmenia.manager.R
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.model.ConfigIds
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.DataUpdateManager
import com.tbruyelle.rxpermissions2.RxPermissions

class LocationPermissionActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_permission)

        findViewById<MaterialButton>(R.id.btAllow).setOnClickListener {
            askLocationPermission()
        }

        findViewById<MaterialButton>(R.id.btOkay).setOnClickListener {
            finish()
        }
    }

    /**
     * The subscription result is not kept, so lint's CheckResult warning is suppressed here.
     */
    @SuppressLint("CheckResult")
    private fun askLocationPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { granted ->
                if (granted) {
                    // Only a granted result changes the UI; a denial leaves Allow visible so the
                    // user can tap it again.
                    findViewById<MaterialButton>(R.id.btAllow).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.btOkay).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.info).text = getString(R.string.location_permission_granted)
                }
                // This call sits outside the if, so it runs for both granted and denied results.
                notifyLocationGranted()
            }

        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun notifyLocationGranted() {
        DataUpdateManager.getInstance(this).requestDataUpdate(2)
        updateConfigDataItem(ConfigIds.LOCATION)
    }

    /**
     * Creates a [DataMap] with the request code and ensure flag and sends it
     * to the config path of the data layer.
     */
    private fun updateConfigDataItem(reqCode: Int) {
        val dataMap = DataMap()
        dataMap.putInt("REQUEST_CODE", reqCode)
        dataMap.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))
        DataSender("/watch_face_config/manager/settings/config", dataMap, applicationContext).start()
    }

    companion object {
        const val EXTRA_REQ_CODE = "request"
        const val EXTRA_IS_GRANTED = "is_permission_granted"
    }
}
