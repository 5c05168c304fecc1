/*
 * A shared listener for Task<Boolean> completions whose onComplete has an empty body, so the
 * outcome goes unused.
 */
package com.melmenia.manager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal object UnregisterDataClientListener : OnCompleteListener<Boolean> {
    override fun onComplete(it: Task<Boolean>) {

    }
}
