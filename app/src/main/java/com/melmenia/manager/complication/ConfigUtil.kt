package com.melmenia.manager.complication

import android.content.Context
import com.melmenia.manager.R
import com.melmenia.manager.core.complication.getComplicationNameById
import com.melmenia.manager.util.PreferenceHelper
import io.reactivex.Observable
import java.util.TimeZone
import kotlin.math.abs

const val NO_ID = 0
const val TYPE_HEADER = 12
const val TYPE_ITEM = 23

fun getSlotList(context: Context): ArrayList<Slot> {
    val slots = arrayListOf<Slot>()
    // A header row opens the list and an empty header row closes it. Slots 1 to 6 each read their
    // own stored provider id.
    slots.add(Slot(-1, "Slots", -1, "", 0, type = TYPE_HEADER))
    slots.add(Slot(1, "Slot 1", PreferenceHelper.getSlot1ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot1ProviderId(context))))
    slots.add(Slot(2, "Slot 2", PreferenceHelper.getSlot2ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot2ProviderId(context))))
    slots.add(Slot(3, "Slot 3", PreferenceHelper.getSlot3ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot3ProviderId(context))))
    slots.add(Slot(4, "Slot 4", PreferenceHelper.getSlot4ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot4ProviderId(context))))
    slots.add(Slot(5, "Slot 5", PreferenceHelper.getSlot5ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot5ProviderId(context))))
    slots.add(Slot(6, "Slot 6", PreferenceHelper.getSlot6ProviderId(context), getComplicationNameById(context, PreferenceHelper.getSlot6ProviderId(context))))
    slots.add(Slot(-1, "", -1, "", 0, type = TYPE_HEADER))
    return slots
}

fun getComplicationList(context: Context, slotNo: Int = -1): ArrayList<Slot> {
    val slots = arrayListOf<Slot>()
    // Loaded once; each row below is marked read-only when its provider id is in this set.
    val activeComplications = PreferenceHelper.getActiveComplications(context)
    // Each entry is keyed by its complication provider id, in display order
    slots.add(Slot(-1, getComplicationNameById(context, 2), 2, imageId = R.drawable.icon_watch, readOnly = activeComplications.contains(2)))
    slots.add(Slot(-1, getComplicationNameById(context, 25), 25, imageId = R.drawable.icon_phone, readOnly = activeComplications.contains(25)))
    slots.add(Slot(-1, getComplicationNameById(context, 5), 5, imageId = R.drawable.icon_steps, readOnly = activeComplications.contains(5)))
    slots.add(Slot(-1, getComplicationNameById(context, 7), 7, imageId = R.drawable.icon_distance, readOnly = activeComplications.contains(7)))
    slots.add(Slot(-1, getComplicationNameById(context, 6), 6, imageId = R.drawable.icon_calories, readOnly = activeComplications.contains(6)))
    // Only the time zone row carries the stored custom time zone as its subtitle.
    slots.add(Slot(-1, getComplicationNameById(context, 23), 23, imageId = R.drawable.icon_timezone, readOnly = activeComplications.contains(23), subtitle = PreferenceHelper.getCustomTimeZone(context)))
    slots.add(Slot(-1, getComplicationNameById(context, 9), 9, imageId = R.drawable.icon_date, readOnly = activeComplications.contains(9)))
    slots.add(Slot(-1, getComplicationNameById(context, 26), 26, imageId = R.drawable.icon_alarm, readOnly = activeComplications.contains(26)))
    slots.add(Slot(-1, getComplicationNameById(context, 1), 1, imageId = R.drawable.icon_notification, readOnly = activeComplications.contains(1)))
    slots.add(Slot(-1, getComplicationNameById(context, 12), 12, imageId = R.drawable.icon_next_event, readOnly = activeComplications.contains(12)))
    slots.add(Slot(-1, getComplicationNameById(context, 10), 10, imageId = R.drawable.icon_sunset, readOnly = activeComplications.contains(10)))
    slots.add(Slot(-1, getComplicationNameById(context, 8), 8, imageId = R.drawable.ic_icon_moonphase, readOnly = activeComplications.contains(8)))
    slots.add(Slot(-1, getComplicationNameById(context, 24), 24, imageId = R.drawable.icon_altitude, readOnly = activeComplications.contains(24)))
    slots.add(Slot(-1, getComplicationNameById(context, 13), 13, imageId = R.drawable.icon_pressure, readOnly = activeComplications.contains(13)))
    slots.add(Slot(-1, getComplicationNameById(context, 14), 14, imageId = R.drawable.icon_humidity, readOnly = activeComplications.contains(14)))
    slots.add(Slot(-1, getComplicationNameById(context, 15), 15, imageId = R.drawable.icon_wspeed, readOnly = activeComplications.contains(15)))
    slots.add(Slot(-1, getComplicationNameById(context, 19), 19, imageId = R.drawable.icon_wgust, readOnly = activeComplications.contains(19), subtitle = "dark sky"))
    slots.add(Slot(-1, getComplicationNameById(context, 17), 17, imageId = R.drawable.icon_precipitation, readOnly = activeComplications.contains(17), subtitle = "dark sky"))
    slots.add(Slot(-1, getComplicationNameById(context, 18), 18, imageId = R.drawable.ic_icon_uv, readOnly = activeComplications.contains(18), subtitle = "dark sky"))
    slots.add(Slot(-1, getComplicationNameById(context, 16), 16, imageId = R.drawable.icon_storm, readOnly = activeComplications.contains(16), subtitle = "dark sky"))
    slots.add(Slot(-1, getComplicationNameById(context, 20), 20, imageId = R.drawable.icon_water, readOnly = activeComplications.contains(20)))
    slots.add(Slot(-1, getComplicationNameById(context, 21), 21, imageId = R.drawable.icon_coffee, readOnly = activeComplications.contains(21)))
    return slots
}

fun getTimeZones(context: Context): ArrayList<Slot> {
    val timeZones = arrayListOf<Slot>()

    // No scheduler is applied, so the whole chain runs on the calling thread and timeZones is
    // filled before the return below. On error the trace is printed and the list may come back
    // partial or empty.
    Observable.fromIterable(TimeZone.getAvailableIDs().toList()).flatMap {
        val timeZone = TimeZone.getTimeZone(it)

        // Keeps only the text after the last "/", so "America/New_York" gives "New York". The
        // longer GMT forms are replaced before plain "GMT", so "GMT+0" becomes "Greenwich" rather
        // than "Greenwich+0".
        val continentCity = it.replace(Regex(".*/"), "").replace("_", " ").split("/")[0]
                .replace("GMT+0", "Greenwich")
                .replace("GMT-0", "Greenwich")
                .replace("GMT0", "Greenwich")
                .replace("GMT", "Greenwich")

        // The sign is taken separately so both parts stay non-negative. For example, -12600000 ms
        // gives hours 3, minute 30 and symbol "-", shown as "GMT -03:30".
        var hours = abs(timeZone.rawOffset) / 60 / 60 / 1000
        val minute = abs(timeZone.rawOffset / 60 / 1000) % 60
        val symbol = if (timeZone.rawOffset >= 0) "+" else "-"

        val tzName = String.format("GMT %s%02d:%02d", symbol, hours, minute)
        val subtitle = String.format("%s", continentCity)

        // Rows are then deduplicated on name plus subtitle, so IDs sharing an offset and city
        // collapse to one row. The rows are also sorted by raw offset, ascending.
        Observable.just(Slot(-1, tzName, -1, subtitle, imageId = R.drawable.ic_access_time, timeZoneId = it))
    }.distinct { it.slotName + it.subtitle }.toSortedList(Comparator { o1, o2 ->
        val z1 = TimeZone.getTimeZone(o1.timeZoneId)
        // Offsets stay within about a day in milliseconds, so this subtraction cannot overflow
        // Int.
        val z2 = TimeZone.getTimeZone(o2.timeZoneId)
        (z1.rawOffset) - (z2.rawOffset)
    }).subscribe({ arr -> timeZones.addAll(arr) }, { it.printStackTrace() })

    return timeZones
}
