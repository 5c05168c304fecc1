package com.melmenia.manager.weather.location

/**
 * A place picked in LocationSearchActivity. PreferenceHelper stores it as JSON; an unset place
 * has every field null.
 */
data class PlacePrediction(
        var address: String? = null,
        var lat: Double? = null,
        var lon: Double? = null
)
