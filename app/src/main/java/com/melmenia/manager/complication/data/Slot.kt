/*
 * Describes one selectable slot entry, pairing an id and name with a complication provider id and
 * defaults for background color, image, tint, item type, enabled state and read-only state.
 */
package com.melmenia.manager.complication.data

import com.melmenia.manager.R
import com.melmenia.manager.complication.TYPE_ITEM

data class Slot(val slotId: Int,

                val slotName: String,

                val complicationProviderId: Int,

                var subtitle: String? = null,

                val bgColor: Int = R.color.app_color_primary_light,

                val imageId: Int = 0,

                val imageTint: Int = R.color.bg,

                internal val type: Int = TYPE_ITEM,

                var enabled: Boolean = true,

                val value: Int = -1,

                val id: Int = -1,

                val readOnly: Boolean = false)
