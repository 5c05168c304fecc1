/*
 * Declares an annotation for methods, parameters, fields and locals, kept in class files but
 * hidden from runtime reflection; its body only holds int constants grouped under section
 * comments, which are implicitly public static final.
 */
package com.melmenia.manager.core.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface ConfigIds {
    // All values are distinct though neither sorted nor contiguous (WATCH_STYLE 488 precedes
    // DATE_FORMAT 485), so check any new value against every existing one.
    int
            /* MAIN */
    SCREEN_TIME = 100,
            TIME_FORMAT = 200,
            DISTANCE = 300,
            SHOW_TAP = 400,
            WATCH_STYLE = 488,
            DATE_FORMAT = 485,
            CHANGE_ON_TAP =489,

            /* APPS */
    MORE_DIAL = 700,
            BUY = 800,
            PROMOTION = 8971,

            /* FIT */
    FIT = 600,
            FIT_ACCOUNT = 601,
            FIT_DATA_SOURCE = 602,

            /* WEATHER SETTINGS */
    WEATHER =  500,
            WEATHER_LOCATION = 501,
            WEATHER_PROVIDER = 502,
            WEATHER_UNIT = 503,

            /* NOTIFICATIONS - ICONS - COMPLICATIONS */
    NOTIFICATIONS = 1000,
            ICONS_TOP = 1001,
            ICONS_BOTTOM = 1002,
            COMPLICATION = 9000,

            /* SYNC WITH WATCH FACE - TIME ZONE*/
      TIME_ZONE_REQUEST = 7954,
            LOCATION = 7812;

}
