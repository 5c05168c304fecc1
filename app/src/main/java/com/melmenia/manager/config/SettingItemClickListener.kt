/*
 * Groups three setting callbacks: a click by id, a dismissal, and a value change by id.
 */
package com.melmenia.manager.config

interface SettingItemClickListener {

    fun onClick(id: Int)

    fun onDismiss()

    fun onSettingValueChange(id: Int)

}
