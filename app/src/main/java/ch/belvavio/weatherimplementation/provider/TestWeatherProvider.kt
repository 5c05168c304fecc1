/*
 * Serves a fixed current weather without any network. setUnits stores the unit that updateWeather
 * reads later. updateWeather ignores the coordinates, replaces the shared DayPartManager data with
 * today's 6:00 and 18:00 pair, and pushes one CurrentWeather to the listener on the calling
 * thread. setLang and doOnDestroy do nothing.
 */
package ch.belvavio.weatherimplementation.provider

import ch.belvavio.weatherimplementation.model.CurrentWeather
import ch.belvavio.weatherimplementation.model.DarkSkyExtra
import ch.belvavio.weatherimplementation.util.DayPartManager
import java.util.Calendar

/**
 * Works offline: every update hands the listener the same mild day, sunrise at 6:00 and sunset at
 * 18:00 today, in the unit last given to setUnits.
 */
class TestWeatherProvider : IWeatherProvider {
    override var weatherUpdateListener: IWeatherProvider.OnWeatherUpdateListener? = null

    /**
     * Starts at 2, so updates made before any setUnits call come out metric.
     */
    private var currentUnit: Int = 2

    override fun setUnits(units: Int) {
        currentUnit = units
    }

    override fun setLang(lang: String) {
    }

    override fun updateWeather(lat: Double, lon: Double) {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.HOUR_OF_DAY, 6)
        val sunrise = calendar.time
        // calendar.time returns a new Date, so moving the calendar to 18:00 leaves sunrise at
        // 6:00.
        calendar.set(Calendar.HOUR_OF_DAY, 18)
        val sunset = calendar.time

        // With only this pair stored, 13:00 gives part 2: the midpoint of 360 and 1080 minutes is
        // 720, and 780 lies between that midpoint and sunset.
        DayPartManager.reset()
        DayPartManager.addDayNightData(sunrise, sunset)

        // 1 is imperial, anything else metric
        val isImperial = currentUnit == 1
        weatherUpdateListener?.onCurrentWeatherUpdated(CurrentWeather(
            weatherState = 2,
            sunrise = sunrise,
            sunset = sunset,
            location = "Test",
            temperature = if (isImperial) 68.0 else 20.0,
            partOfDay = DayPartManager.getPartOfDay(),
            pressure = 1013f,
            humidity = 50,
            windSpeed = if (isImperial) 6f else 3f,
            windDirection = 90f,
            darkSkyData = DarkSkyExtra(0f, 0f, 0f, if (isImperial) 9f else 15f, 3f)
        ))
    }

    override fun doOnDestroy() {
    }
}
