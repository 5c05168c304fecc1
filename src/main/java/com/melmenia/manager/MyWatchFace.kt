package com.melmenia.manager

/**
 * Update rate in milliseconds for interactive mode (once a second).
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000

/**
 * Handler message id for updating the time.
 */
private const val MSG_UPDATE_TIME = 0
