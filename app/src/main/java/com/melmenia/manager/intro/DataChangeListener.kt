/*
 * Callbacks the intro activity implements for page navigation and toolbar titles.
 */
package com.melmenia.manager.intro

interface DataChangeListener {
    fun onNextClick()
    fun onPreviousClick()
    fun setTitle(title: String)
}
