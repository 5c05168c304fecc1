@file:JvmName("InfoPermissionFragmentKt")

package com.melmenia.manager.intro.fragments

/**
 * Equals the number of rows that InfoPermissionFragment.initData builds (location and Fit). Keep
 * the two in step.
 */
const val TOTAL_PERMISSION_COUNT : Int = 2
