/*
 * Data for one permission row; only checked can change after creation.
 */
package com.melmenia.manager.intro

class PermissionItem(
    val id: Int,
    val icon: Int,
    val title: String,
    val subtitle: String,
    var checked: Boolean
)
