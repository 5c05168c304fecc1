package com.melmenia.manager.config

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import ch.soon.weather.darksky.DarkSkyHelper
import ch.soon.weather.openweather.OpenWeatherMapHelper
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.melmenia.manager.R
import com.melmenia.manager.renewSingletons
import com.melmenia.manager.painter.WeatherPainter
import com.melmenia.manager.util.PermissionManager
import com.melmenia.manager.weather.DataUpdateManager
import com.melmenia.manager.weather.WeatherController
import com.melmenia.manager.weather.location.LocationController
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.Collections

/**
 * The watch's settings screens as the manifest joins them: the data layer is watched on the
 * settings path, the weather singletons start afresh for each test's Application, and weather
 * requests go to this machine only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "round")
abstract class SettingsTestBase {

    protected val app: Application = RuntimeEnvironment.getApplication()
    private val sent = Collections.synchronizedList(ArrayList<DataMap>())
    private val listener = DataClient.OnDataChangedListener { events ->
        events.filter { it.dataItem.uri.path == "/watch_face_config/manager/settings/config" }
            .forEach { sent.add(DataMapItem.fromDataItem(it.dataItem).dataMap) }
    }
    private var server: HttpServer? = null

    @Before
    fun startWatch() {
        // a closed port on this machine: a weather request fails at once
        System.setProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY, "http://127.0.0.1:9")
        System.setProperty(DarkSkyHelper.BASE_URL_PROPERTY, "http://127.0.0.1:9")
        PermissionManager.locationPermissionLiveData = MutableLiveData<Boolean>().apply { value = false }
        renewSingletons(WeatherController, LocationController, DataUpdateManager, WeatherPainter)
        Wearable.getDataClient(app).addListener(listener)
    }

    @After
    fun stopWatch() {
        server?.stop(0)
        System.clearProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY)
        System.clearProperty(DarkSkyHelper.BASE_URL_PROPERTY)
    }

    /** Serves [json] at every path; the base URL of the OpenWeatherMap client points at it. */
    protected fun serveWeather(json: String, queries: MutableList<String> = ArrayList()) = serveWeather(queries) { json }

    /** Serves the answer to each query at every path; the base URL of the OpenWeatherMap client points at it. */
    protected fun serveWeather(queries: MutableList<String>, answer: (String) -> String) {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val query = exchange.requestURI.query ?: ""
                queries.add(query)
                val body = answer(query).toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty(OpenWeatherMapHelper.BASE_URL_PROPERTY, "http://127.0.0.1:${server!!.address.port}")
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [value] gives something, for up to 5 s. */
    protected fun <T> await(what: String, value: () -> T?): T {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no $what")
    }

    protected fun awaitSent(requestCode: Int): DataMap =
        await("message $requestCode on /settings/config") {
            synchronized(sent) { sent.firstOrNull { it.getInt("REQUEST_CODE") == requestCode } }
        }

    protected fun Activity.list(): RecyclerView =
        findViewById(if (findViewById<View>(R.id.settingView) != null) R.id.settingView else R.id.recyclerView)

    protected fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    protected fun RecyclerView.subtitle(position: Int): String =
        row(position).findViewById<TextView>(R.id.subtitleView).text.toString()

    /** The next activity this one started of [type], skipping any others. */
    protected fun Activity.started(type: Class<*>): Intent {
        while (true) {
            val intent = shadowOf(this).nextStartedActivity ?: throw AssertionError("${type.simpleName} not started")
            if (intent.component?.className == type.name) return intent
        }
    }
}
