package com.melmenia.manager.complication.data

/**
 * Basic class for complications including complication id and complication data.
 */

data class Complication(val id: Int, var complicationData: ComplicationData)
