/*
 * Mutable holder for one step count, a calorie total and a distance.
 */
package com.melmenia.manager.model

class FitData(
    var steps: Int,
    var calorie: Int,
    var distance: Float
)
