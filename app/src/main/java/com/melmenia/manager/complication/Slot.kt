/*
 * Holds one row of the complication slot list, either a header or a selectable option, along with
 * the display text, colours, icon and flags that SlotAdapter reads when it binds views and handles
 * clicks.
 */
package com.melmenia.manager.complication

import com.melmenia.manager.R

data class Slot(
        val slotId: Int,
        val slotName: String,
        val complicationProviderId: Int,
        var subtitle: String? = null,
        val bgColor: Int = R.color.app_color_primary_light,
        val imageId: Int = 0,
        val imageTint: Int = R.color.gray,
        // 23 marks a selectable option row; any other value is a header
        internal val type: Int = TYPE_ITEM,
        var enabled: Boolean = true,
        val value: Int = -1,
        val id: Int = -1,
        val readOnly: Boolean = false,
        val timeZoneId: String = ""
)
