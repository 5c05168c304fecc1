/*
 * Holds weather, condition and location with Info's field names and defaults.
 */
package com.melmenia.manager.model

class WeatherInfo(
    var weather: Int = 0,
    var weatherCondition: Int = 0,
    var location: String = ""
)
