/*
 * Reports watch-face setting changes to Firebase Analytics. Each setting method sends an event
 * named after the setting and sets a user property of the same name to the new value, so each
 * change is recorded and the user's latest value is kept. The generic log method does the same
 * under a "log_" prefix. The companion passes the constructor to SingletonHolder with a
 * FirebaseAnalytics instance.
 */
package com.melmenia.manager.firebase

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.melmenia.manager.core.SingletonHolder

class FirebaseEventLogger(private val analytics: FirebaseAnalytics) {
    /**
     * Event name that logGeneric files every entry under; the specific name survives only inside
     * the bundle.
     */
    private val generic_name: String = "manager_watchface"
    private val event_color: String = "color"
    private val event_screen_time: String = "screen_time"
    private val event_time_format: String = "time_format"
    private val event_date_format: String = "date_format"
    private val event_animation: String = "animation"
    private val event_ambient: String = "ambient"

    /**
     * Each property key equals its event key, so a setting's event and user property share one
     * name.
     */
    private val property_color: String = "color"
    private val property_screen_time: String = "screen_time"
    private val property_time_format: String = "time_format"
    private val property_date_format: String = "date_format"
    private val property_animation: String = "animation"
    private val property_ambient: String = "ambient"

    fun logColor(value: String) {
        sendLogEvent(event_color, value)
        analytics.setUserProperty(property_color, value)
    }

    fun logScreenTime(value: String) {
        sendLogEvent(event_screen_time, value)
        analytics.setUserProperty(property_screen_time, value)

    }

    fun logTimeFormat(value: String) {
        sendLogEvent(event_time_format, value)
        analytics.setUserProperty(property_time_format, value)

    }

    fun logDateFormat(value: String) {
        sendLogEvent(event_date_format, value)
        analytics.setUserProperty(property_date_format, value)

    }

    fun logAnimation(value: String) {
        sendLogEvent(event_animation, value)
        analytics.setUserProperty(property_animation, value)
    }

    fun logAmbientMode(value: String) {
        sendLogEvent(event_ambient, value)
        analytics.setUserProperty(property_ambient, value)
    }

    /**
     * Example: log("theme", "dark") sends event "log_theme" and sets property "log_theme" to
     * "dark"; with propertyName "x" the property becomes "log_x". The prefix keeps these apart
     * from the fixed setting keys.
     */
    fun log(eventName: String, value: String, propertyName: String = eventName) {
        sendLogEvent("log_$eventName", value)
        analytics.setUserProperty("log_$propertyName", value)
    }

    /**
     * Example: sendLogEvent("color", "red") logs event "color" whose bundle holds item_name=color,
     * value=red, level=red and color=red, so the value appears under three keys.
     */
    private fun sendLogEvent(eventName: String, value: String) {
        val bundle = Bundle()
        bundle.putString("item_name", eventName)
        bundle.putString("value", value)
        bundle.putString("level", value)
        bundle.putString(eventName, value)
        analytics.logEvent(eventName, bundle)
    }

    /**
     * Builds the same bundle as sendLogEvent, but every call is filed under generic_name instead
     * of its own event name.
     */
    private fun logGeneric(eventName: String, value: String) {
        val bundle = Bundle()
        bundle.putString("item_name", eventName)
        bundle.putString("value", value)
        bundle.putString("level", value)
        bundle.putString(eventName, value)
        analytics.logEvent(generic_name, bundle)
    }

    companion object : SingletonHolder<FirebaseEventLogger, FirebaseAnalytics>(::FirebaseEventLogger)

}
