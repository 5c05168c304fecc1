/*
 * Holds one row of the settings list, with defaults so a row can be built from a title alone.
 */
package com.melmenia.manager.config.activity

import com.melmenia.manager.R
import com.melmenia.manager.complication.TYPE_ITEM

/**
 * Title is the only parameter without a default, and subtitle is the only var, so it can change on
 * an existing row.
 */
data class Config(
        val bgColor: Int = R.color.app_color_primary_light,
        val imageId: Int = 0,
        val imageTint: Int = R.color.bg,
        val title: String,
        var subtitle: String? = null,
        val enabled: Boolean = true,
        internal val type: Int = TYPE_ITEM,
        val value: Int = -1,
        val id: Int = -1,
        val timeZoneId: String = "",
        val readOnly: Boolean = false
)
