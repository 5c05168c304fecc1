package ch.belvavio.weatherimplementation.util

import ch.belvavio.weatherimplementation.model.AllWeather
import ch.belvavio.weatherimplementation.model.CurrentWeather
import ch.belvavio.weatherimplementation.model.DailyWeather
import ch.belvavio.weatherimplementation.model.DarkSkyExtra
import ch.belvavio.weatherimplementation.model.HourlyWeather
import ch.soon.weather.darksky.models.WeatherForecast
import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import java.util.Date
import kotlin.math.roundToInt

/**
 * Weather states as WeatherIconProvider reads them: 1 clear, 2 few clouds, 3 clouds, 4 heavy
 * clouds, 5 storm, 6 rain, 7 heavy rain, 8 snow, 10 wind, 11 fog.
 */
private fun owmWeatherState(id: Int?): Int {
    return when (id ?: 800) {
        in 200..299 -> 5
        in 300..399, 500, 501 -> 6
        511 -> 8
        in 502..599 -> 7
        in 600..699 -> 8
        771, 781 -> 10
        in 700..799 -> 11
        801 -> 2
        802 -> 3
        803, 804 -> 4
        else -> 1
    }
}

private fun darkSkyWeatherState(icon: String?): Int {
    return when (icon) {
        "partly-cloudy-day", "partly-cloudy-night" -> 2
        "cloudy" -> 4
        "thunderstorm", "tornado" -> 5
        "rain" -> 6
        "hail" -> 7
        "snow", "sleet" -> 8
        "wind" -> 10
        "fog" -> 11
        else -> 1
    }
}

private fun Long.toDate(): Date = Date(this * 1000)

/**
 * OpenWeatherMap's current weather in the units it was asked for: pressure in hPa, humidity in %,
 * wind in m/s (metric) or mph (imperial).
 */
fun CurrentForecast.toCurrentWeather(): CurrentWeather {
    val sunrise = sys?.sunrise?.toDate()
    val sunset = sys?.sunset?.toDate()
    return CurrentWeather(
        weatherState = owmWeatherState(weather?.firstOrNull()?.id),
        sunrise = sunrise,
        sunset = sunset,
        location = name ?: "",
        temperature = main?.temp ?: 0.0,
        partOfDay = if (sunrise != null && sunset != null) DayPartManager.getPartOfDay(Date(), sunrise, sunset) else 2,
        pressure = main?.pressure?.toFloat(),
        humidity = main?.humidity,
        windSpeed = wind?.speed?.toFloat(),
        windDirection = wind?.deg?.toFloat(),
        darkSkyData = null
    )
}

/**
 * Dark Sky's forecast, asked for in SI units (metric) or US units (imperial). Wind speed and gust
 * come out in km/h or mph, precipitation in mm/h or cm/h, storm distance in km or mi, humidity in %.
 * Days without a sunrise or sunset (polar day or night) are left out of the daily list.
 */
fun WeatherForecast.toAllWeather(unit: Int): AllWeather {
    val windFactor = if (unit == 2) 3.6f else 1f
    val precipitationFactor = if (unit == 2) 1f else 2.54f
    val today = daily?.data?.firstOrNull()
    val sunrise = today?.sunriseTime?.toDate()
    val sunset = today?.sunsetTime?.toDate()

    val current = CurrentWeather(
        weatherState = darkSkyWeatherState(currently?.icon),
        sunrise = sunrise,
        sunset = sunset,
        location = "",
        temperature = currently?.temperature ?: 0.0,
        partOfDay = if (sunrise != null && sunset != null) DayPartManager.getPartOfDay(Date(), sunrise, sunset) else 2,
        pressure = currently?.pressure?.toFloat(),
        humidity = currently?.humidity?.times(100)?.roundToInt(),
        windSpeed = currently?.windSpeed?.toFloat()?.times(windFactor),
        windDirection = currently?.windBearing?.toFloat(),
        darkSkyData = DarkSkyExtra(
            precipitaionRate = currently?.precipIntensity?.toFloat()?.times(precipitationFactor),
            nearestStormDistance = currently?.nearestStormDistance?.toFloat(),
            nearestStormBearing = currently?.nearestStormBearing?.toFloat(),
            windGust = currently?.windGust?.toFloat()?.times(windFactor),
            uvIndex = currently?.uvIndex?.toFloat()
        )
    )

    val hourlyList = ArrayList<HourlyWeather>()
    hourly?.data?.forEach {
        hourlyList.add(HourlyWeather(darkSkyWeatherState(it.icon), it.temperature, it.time.toDate()))
    }

    val dailyList = ArrayList<DailyWeather>()
    daily?.data?.forEach {
        val riseTime = it.sunriseTime ?: return@forEach
        val setTime = it.sunsetTime ?: return@forEach
        dailyList.add(DailyWeather(darkSkyWeatherState(it.icon), it.temperatureHigh,
            riseTime.toDate(), setTime.toDate(), it.time.toDate()))
    }

    return AllWeather(current, hourlyList, dailyList)
}
