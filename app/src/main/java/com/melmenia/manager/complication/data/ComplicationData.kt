/*
 * Holds a complication's display title and text.
 */
package com.melmenia.manager.complication.data

/** Data for [Complication]. */
data class ComplicationData(val title: String, val text: String) {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var hasUnit: Boolean = false

}
