/*
 * Declares a single no-argument callback that implementers run for a buy action.
 */
package com.melmenia.manager.config

interface IBuyPremium {
    fun onBuyClick()
}
