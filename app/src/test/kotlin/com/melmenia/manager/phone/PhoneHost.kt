package com.melmenia.manager.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.Value
import com.melmenia.manager.ConfigListenerService
import com.melmenia.manager.WearRequestListenerService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The host's part for the phone app: the system services, the data-layer services, the user's answers. */
object PhoneHost {
    val app get() = RuntimeEnvironment.getApplication()

    /** Both halves' data-layer services, created as the system creates them, so messages arrive. */
    fun startDataLayerServices() {
        Robolectric.setupService(ConfigListenerService::class.java)
        Robolectric.setupService(WearRequestListenerService::class.java)
    }

    fun setOnline(online: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (!online) shadowOf(cm).setActiveNetworkInfo(null)
    }

    fun setLocationOn(on: Boolean) {
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
    }

    /** A signed-in Fit account whose history holds the day's steps, calories and distance. */
    fun signInWithFitData(steps: Int, calories: Float, metres: Float) {
        val account = GoogleSignInAccount("1", "user@example.com", "User", "U", "Ser")
        GoogleSignIn.setLastSignedInAccount(app, account)
        val history = Fitness.getHistoryClient(app, account)
        fun insert(type: DataType, field: Field, set: (Value) -> Unit) =
            history.insertData(DataSet.create(type).apply { add(createDataPoint().apply { set(getValue(field)) }) })
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS) { it.setInt(steps) }
        insert(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES) { it.setFloat(calories) }
        insert(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE) { it.setFloat(metres) }
    }

    /** Runs the main thread, letting time pass, until [done] holds (work arrives from sender threads too). */
    fun settle(done: () -> Boolean = { false }, millis: Long = 3000) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user's answer to the last runtime-permission dialog, delivered as the system delivers it. */
    fun answerPermission(activity: Activity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val data = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, request.requestCode, data)
        settle(millis = 100)
    }

    /** A finger tap on the row at [position]. */
    fun tapRow(list: RecyclerView, position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val x = (row.left + row.right) / 2f
        val y = (row.top + row.bottom) / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(millis = 100)
    }

    /** The pull-to-refresh gesture's outcome: the layout calls its listener. */
    fun pullToRefresh(layout: View) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle(millis = 100)
    }
}

/**
 * WorkManager as its test helper sets it up: runs work at once, in a database of its own; a worker runs on a
 * thread of its own, as on a device, so it can wait for what the main thread delivers.
 */
class TestWorkManager : ExternalResource() {
    private lateinit var workManager: WorkManagerImpl
    private val workers = Executors.newSingleThreadExecutor()

    override fun before() {
        val now = Executor { it.run() }
        val configuration = Configuration.Builder().setExecutor(workers).setTaskExecutor(now).build()
        workManager = WorkManagerImpl(PhoneHost.app, configuration,
            WorkManagerTaskExecutor(configuration.taskExecutor), true)
        WorkManagerImpl.setDelegate(workManager)
    }

    override fun after() {
        workers.shutdownNow()
        workers.awaitTermination(1, TimeUnit.SECONDS)
        workManager.workDatabase.close()
        WorkManagerImpl.setDelegate(null)
    }
}
