/*
 * Builds a two-tab pager of settings and other-dials pages, then checks for a network connection
 * before starting work. When offline, a non-cancelable dialog offers Proceed, which requests
 * fine-location permission and schedules a sync, or Quit, which closes the activity. When online,
 * it requests the same permission, and once the result arrives it checks the location providers
 * and notifies the settings page. It also schedules the sync straight away. The sync is a one-shot
 * AlarmManager broadcast to InfoReceiver set for the current time.
 */
package com.melmenia.manager.home

import android.Manifest.permission
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melmenia.manager.InfoReceiver
import com.melmenia.manager.R
import com.tbruyelle.rxpermissions2.RxPermissions

class HomeActivity : AppCompatActivity(){

    private val TAG = javaClass.simpleName
    private lateinit var mPagerAdapter: ViewPagerAdapter
    private lateinit var locationAlertDialog: AlertDialog
    private lateinit var networkAlertDialog: AlertDialog
    private lateinit var rxPermissions: RxPermissions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Must run before the permission request, because the subscribe callback reads
        // mPagerAdapter, a lateinit field that would throw if unset.
        prepareViewPager()

        if (!isConnected(this)) {
            showNetworkDialog()
        } else {
            // The lambda ignores whether the permission was granted, so the location check and the
            // settings update run either way. The cast of item 0 relies on SettingsFragment being
            // the first fragment added in prepareViewPager.
            RxPermissions(this)
                    .request(permission.ACCESS_FINE_LOCATION)
                    .subscribe {
                        checkLocationStatus()
                        (mPagerAdapter.getItem(0) as SettingsFragment).onLocationPermissionUpdate()

                    }
            // As after Proceed, the sync starts without waiting for the user's answer.
            startSync()
        }
    }

    private fun prepareViewPager() {
        mPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        mPagerAdapter.addFragment(SettingsFragment.newInstance(), "Settings")
        mPagerAdapter.addFragment(OtherDialsFragment.newInstance(), "Other Dials")

        findViewById<ViewPager>(R.id.viewPager).adapter = mPagerAdapter
        // With two pages, a limit equal to the page count keeps both fragments alive, so switching
        // tabs does not destroy the other page's views.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = mPagerAdapter.count
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    private fun checkLocationStatus() {
        if (!isLocationServiceOn(this)) {
            showLocationDialog(this)
        }
    }

    /**
     * Requests the same permission as onCreate, but the result is not used here, so no location
     * check or settings update follows. It is reached only from the network dialog's Proceed
     * button.
     */
    private fun checkPermissions() {
        rxPermissions = RxPermissions(this)
        rxPermissions.request(permission.ACCESS_FINE_LOCATION)
                .subscribe { }
        startSync()
    }

    private fun startSync() {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later call
        // replaces the pending alarm instead of adding a second one.
        val alarmIntent = Intent(this, InfoReceiver::class.java).let { intent ->
            PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // RTC with the current time makes the alarm due at once, and it does not wake a sleeping
        // device.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), alarmIntent)
    }

    private fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no active network, and the elvis operator treats
        // that as not connected.
        return activeNetwork?.isConnected ?: false
    }

    private fun showNetworkDialog() {
        AlertDialog.Builder(this)
                .apply {
                    setTitle("No Internet")
                            .setMessage("Connect to internet and try again, or quit")
                            .setCancelable(false)
                            .setPositiveButton("Proceed") { dialog, it ->
                                dialog.dismiss()
                                checkPermissions()
                            }
                            .setNegativeButton("Quit") { dialog, it ->
                                dialog.dismiss()
                                // Quitting finishes the activity without requesting the permission
                                // or scheduling a sync.
                                finish()
                            }
                    networkAlertDialog = create()
                    if (networkAlertDialog.isShowing) {
                        networkAlertDialog.dismiss()
                    }
                    networkAlertDialog.show()
                }

    }

    private fun isLocationServiceOn(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps_enabled = false;
        var network_enabled = false;

        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (ex: Exception) {
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (ex: Exception) {
        }
        // True when the GPS or the network provider is on. An exception from either check counts
        // as off.
        return gps_enabled || network_enabled
    }

    private fun showLocationDialog(context: Context) {
        // Proceed only dismisses the dialog. Go to settings opens the system location settings,
        // and location is not checked again on return.
        AlertDialog.Builder(this)
                .apply {
                    setTitle("No location access")
                            .setMessage("Location is needed to retrieve weather info. Please turn on location and try again")
                            .setCancelable(false)
                            .setPositiveButton("Proceed") { dialog, it -> dialog.dismiss() }
                            .setNegativeButton("Go to settings") { dialog, it ->
                                context.startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                            }
                    locationAlertDialog = create()
                    if (locationAlertDialog.isShowing) {
                        locationAlertDialog.dismiss()
                    }
                    locationAlertDialog.show()
                }
    }
}
