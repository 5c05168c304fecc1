/*
 * Shows long toasts but skips the same resource id or message if it was shown within the last 3.5
 * seconds. Both synchronized show overloads share one map of last-shown times per key.
 */
package com.melmenia.manager.core

import android.content.Context
import android.widget.Toast

object RepeatSafeToast {
    private const val DURATION = 3500
    private val lastShown = HashMap<Any, Long>()

    private fun isRecent(obj: Any): Boolean {
        val last = lastShown[obj] ?: return false
        val now = System.currentTimeMillis()

        // Example: shown at 10,000 ms, a repeat at 13,000 gives 13,500 >= 13,000 and is skipped,
        // while one at 14,000 is shown.
        return (last + DURATION) >= now
    }

    @Synchronized
    fun show(context: Context, resId: Int) {
        if (isRecent(resId)) return

        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
        lastShown[resId] = System.currentTimeMillis()
    }

    @Synchronized
    fun show(context: Context, msg: String) {
        if (isRecent(msg)) return

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        lastShown[msg] = System.currentTimeMillis()
    }
}
