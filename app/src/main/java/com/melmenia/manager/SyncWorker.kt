/*
 * Runs as a background WorkManager job that gathers step, calorie and distance readings plus the
 * battery level, combines them into one Info and sends them to the watch as a DataMap. doWork
 * starts the API client connection and then blocks on a one-count latch. Each client callback
 * calls fetchData, whose subscriber counts the latch down on both result and error, which releases
 * doWork. The latch, fitDataReader and compositeDisposable are the state shared between doWork and
 * the callbacks.
 */
package com.melmenia.manager

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.DataMap
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.model.FitData
import com.melmenia.manager.model.Info
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CountDownLatch

class SyncWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    private val TAG = this.javaClass.simpleName
    private lateinit var fitDataReader: FitDataReader
    private val compositeDisposable = CompositeDisposable()
    private lateinit var appContext: Context
    /**
     * Counting down a latch that is already at zero has no effect, so further callbacks after the
     * first result do not disturb doWork.
     */
    private val sent = CountDownLatch(1)

    override fun doWork(): Result {
        appContext = applicationContext
        connectClient()
        // Reading and sending happen in the client callbacks, on the main thread; success is
        // reported once they are done.
        sent.await()
        // Success is returned whether or not the readings were obtained and sent.
        return Result.success()
    }

    private fun connectClient() {
        fitDataReader = FitDataReader()
        fitDataReader.connectApiClient(appContext,
            object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnected(connectionHint: Bundle?) {
                    Log.e(TAG, "onConnected" + connectionHint)
                    fetchData()
                }

                // A suspended or failed connection still calls fetchData, so the readers run
                // anyway and the latch can still be released.
                override fun onConnectionSuspended(cause: Int) {
                    Log.e(TAG, ".." + cause.toString())
                    fetchData()
                }
            },
            object : GoogleApiClient.OnConnectionFailedListener {
                override fun onConnectionFailed(result: ConnectionResult) {
                    Log.e(TAG, "OnConnectionFailedListener")
                    Log.e(TAG, result.toString())
                    fetchData()
                }
            }
        )
    }

    private fun fetchData() {
        val steps = fitDataReader.getSteps(appContext)
        val calories = fitDataReader.getCalories(appContext)
        val distance = fitDataReader.getDistance(appContext)
        val batteryLevelReader = BatteryLevelReader()
        val batteryLevel = batteryLevelReader.getBatteryLevel(appContext)

        // zip pairs the n-th item of each of the four sources into one Info; the lambda's types
        // follow the sources in order: steps Int, calories Int, distance Float, battery Int.
        val flowable = Flowable.zip(
            steps, calories, distance, batteryLevel,
            Function4<Int, Int, Float, Int, Info> { stepCount, calorieCount, distance, batteryLevel ->
                val info = Info().apply {
                    fitData = FitData(stepCount, calorieCount, distance)
                    this.batteryLevel = batteryLevel
                }
                info
            })

        // The readers run on the io scheduler and results arrive on the main thread. Errors reach
        // a consumer that only ends the wait, so a failed read sends nothing.
        val disposable = flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Info> {
                it?.let { item ->
                    prepareDataToSend(item)
                }
                sent.countDown()
            }, Consumer<Throwable> {
                sent.countDown()
            })

        compositeDisposable.add(disposable)

    }

    private fun prepareDataToSend(info: Info) {

        val dataMap = DataMap()
        // Missing fit data is sent as zeros rather than left out, so the map carries all four keys
        // on every send.
        dataMap.putInt("CALORIE", info.fitData?.calorie ?: 0)
        dataMap.putFloat("DISTANCE", info.fitData?.distance ?: 0f)
        dataMap.putInt("STEPS", info.fitData?.steps ?: 0)
        dataMap.putInt("BATTERY", info.batteryLevel)

        // The stored flag flips on each send. With nothing stored, the first map carries "0" and
        // "1" is saved; the next carries "1" and "0" is saved. So two consecutive maps always
        // differ in this key.
        val ensureFlag = PreferenceHelper.getValue(
            appContext,
            appContext.getString(R.string.key_ensure_flag),
            "0"
        )
        PreferenceHelper.setValue(
            appContext, appContext.getString(R.string.key_ensure_flag), if (ensureFlag == "0") "1" else "0"
        )

        dataMap.putString("EnsureFlag", ensureFlag)

        Log.i("Sync Worker", "Sending data: $dataMap \n path: /watch_face_config/manager/settings/info")

        val dataSender = DataSender(
            path = "/watch_face_config/manager/settings/info",
            dataMap = dataMap,
            context = appContext
        )

        dataSender.start()
    }
}
