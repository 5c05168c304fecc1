package com.melmenia.manager.config

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import com.melmenia.manager.complication.component.custom.AtmosphericPressureProvider
import com.melmenia.manager.complication.component.custom.HumidityProvider
import com.melmenia.manager.complication.component.custom.WeatherProvider
import com.melmenia.manager.painter.WeatherPainter
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.DataUpdateManager
import com.melmenia.manager.weather.location.PlacePrediction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Follows weather data from a DataUpdateManager request through PreferenceHelper to the
 * WeatherPainter and the weather complication providers. One test answers from a local HTTP server
 * for the device's last known location. Another stores provider api 3 and a custom place and uses
 * no server, and a third shows that without a location no request is made.
 */
class WeatherRefreshTest : SettingsTestBase() {

    /** The texts the weather painter draws. */
    private fun paintedTexts(): List<String> {
        val texts = ArrayList<String>()
        // Only the drawText(String, Float, Float, Paint) overload is captured, so text drawn
        // through other overloads is missing from the list; the 400×400 bitmap just gives the
        // canvas a size.
        WeatherPainter.getInstance(app).onDraw(object : Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts.add(text)
            }
        })
        return texts
    }

    @Test
    fun w6_weatherForTheDeviceLocationComesFromTheServerToPainterAndSlots() {
        val queries = ArrayList<String>()
        // Sunrise one hour before now and sunset one hour after keep the current time in daylight
        // whenever the test runs.
        val now = System.currentTimeMillis() / 1000
        serveWeather("""{"weather":[{"id":500}],"main":{"temp":12.6,"pressure":1009,"humidity":81},
            "wind":{"speed":4.0,"deg":200},"sys":{"sunrise":${now - 3600},"sunset":${now + 3600}},"name":"Zurich"}""", queries)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 47.37; longitude = 8.54; time = System.currentTimeMillis() })
        val slots = listOf(WeatherProvider(app), HumidityProvider(app), AtmosphericPressureProvider(app))
        slots.forEach { it.init() }
        // Before any weather is stored, the painter draws a dash in place of the temperature.
        assertEquals("-°C", paintedTexts().first { it.endsWith("°C") })

        DataUpdateManager.getInstance(app).requestDataUpdate(5)
        val weather = await("weather") { PreferenceHelper.getCurrentWeather(app) }
        assertEquals(6, weather.weatherState)
        assertEquals(81, weather.humidity)
        // contains acts as a prefix check: a query with lat=47.37 contains lat=47.3, so the
        // coordinates may be sent with more digits.
        assertTrue(queries.all { it.contains("lat=47.3") && it.contains("lon=8.5") && it.contains("units=metric") })
        // The location name may be stored after the weather, so it is awaited on its own.
        await("location name") { PreferenceHelper.getLocationName(app).takeIf { it == "Zurich" } }

        // A temperature of 12.6 is drawn as 12°C by the painter but reads 13°C in the weather
        // slot; humidity 81 and pressure 1009 pass through unchanged.
        assertTrue(paintedTexts().containsAll(listOf("12°C", "Zurich")))
        assertEquals(listOf("13°C", "81%", "1009 hPa"),
            slots.map { it.getData().blockingFirst().complicationData.text })
    }

    @Test
    fun w6_theTestProviderAnswersOfflineForACustomPlace() {
        PreferenceHelper.saveWeatherProviderApi(app, 3)
        PreferenceHelper.saveCustomPlace(app, PlacePrediction("Bern", 46.95, 7.45))
        PreferenceHelper.saveCustomPlaceStatus(app, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        DataUpdateManager.getInstance(app).requestDataUpdate(4)
        idle()
        // The answer is stored after a single idle of the main looper, with no server and no
        // polling.
        assertEquals(20.0, PreferenceHelper.getCurrentWeather(app)!!.temperature, 0.0)
        assertTrue(paintedTexts().containsAll(listOf("20°C", "Bern")))
        assertEquals("20°C", WeatherProvider(app).apply { init() }.getData().blockingFirst().complicationData.text)
    }

    @Test
    fun withoutALocationNoWeatherIsAsked() {
        val queries = ArrayList<String>()
        serveWeather("{}", queries)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        DataUpdateManager.getInstance(app).requestDataUpdate(5)
        // No last known location is set. The sleep gives a background request time to reach the
        // server before the empty check, which covers only these 200 ms.
        Thread.sleep(200)
        idle()
        assertTrue(queries.isEmpty())
        assertEquals(null, PreferenceHelper.getCurrentWeather(app))
    }
}
