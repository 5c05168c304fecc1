package com.melmenia.manager.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.melmenia.manager.config.location.LocationPermissionActivity

/**
 * Process-wide holder. Each LiveData starts at false (or 0), so observers get a value as soon as
 * they subscribe.
 */
object PermissionManager {
    var locationPermissionLiveData = MutableLiveData<Boolean>().apply { value = false }
    val vibrationPermissionLiveData = MutableLiveData<Boolean>().apply { value = false }
    val fitPermissionLiveData = MutableLiveData<Boolean>().apply { value = false }
    private val fitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
        .build()
    private var googleSignInAccount: GoogleSignInAccount? = null
    val testListener = MutableLiveData<Int>().apply { value = 0 }
    var i = 0

    /**
     * check if the user granted the location permission
     */
    fun isLocationPermissionGranted(ctx: Context): Boolean {
        // Only fine location counts. If only coarse location is granted, this returns false.
        return ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * tell all the listeners that the location permission has been updated
     */
    fun onLocationPermissionUpdated(ctx: Context) {
        // Only a grant is posted. A denied or revoked permission leaves the last posted value as
        // it was.
        if (isLocationPermissionGranted(ctx))
            locationPermissionLiveData.postValue(isLocationPermissionGranted(ctx))
    }

    /**
     * start the activity to ask for the location permission
     */
    fun askLocationPermission(ctx: Context) {
        // NEW_TASK lets a non-Activity context start the activity. The task it joins is kept, so
        // the screens under it stay.
        ctx.startActivity(
            Intent(
                ctx,
                LocationPermissionActivity::class.java
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * check if the user granted the vibration permission
     */
    fun isVibrationPermissionGranted(ctx: Context): Boolean {
        return ctx.checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * tell all the listeners that the vibration permission has been updated
     */
    fun onVibrationPermissionUpdated(ctx: Context) {
        if (isVibrationPermissionGranted(ctx))
            vibrationPermissionLiveData.postValue(true)
    }

    /**
     * Posts the current i and then increments it, so the posts are 0, 1, 2 and so on.
     */
    fun updateTestValue() {
        testListener.postValue(i++)
    }
}
