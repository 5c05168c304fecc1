/*
 * Mutable holder of counts, weather, location, battery level and nullable fit data, all with
 * defaults.
 */
package com.melmenia.manager.model

class Info(
    var unreadMsg: Int = 0,
    var missedCall: Int = 0,
    var weather: Int = 0,
    var weatherCondition: Int = 0,
    var location: String = "",
    var fitData: FitData? = null,
    var batteryLevel: Int = 0
)
