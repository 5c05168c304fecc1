package com.melmenia.manager.util

class UpdateChecker(intervalInSeconds:Int) {
    /**
     * Because this starts at 0, the first canUpdate call returns true.
     */
    private var lastUpdate = 0L
    private val intervalInMillis:Int = intervalInSeconds * 1000

    /** check if the module can be updated, but also do NOT update it */
    fun canUpdate():Boolean{ return now() - lastUpdate > intervalInMillis }

    /** update the last update value */
    fun hasUpdated(){ lastUpdate = now() }

    private fun now(): Long { return System.currentTimeMillis() }
}
