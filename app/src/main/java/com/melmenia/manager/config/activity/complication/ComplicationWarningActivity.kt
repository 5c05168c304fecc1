/*
 * Shows a title and message passed in by the launching screen and, when the user taps okay,
 * returns RESULT_OK with a confirm flag and the same complication id it received, so the caller
 * can tell which complication was confirmed.
 */
package com.melmenia.manager.config.activity.complication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.melmenia.manager.R

class ComplicationWarningActivity : AppCompatActivity() {

    val TAG = ComplicationWarningActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complication_warning)

        // Falls back to -1 when the caller sent no id, and that value is still echoed back
        // unchanged.
        val providerId = intent.getIntExtra(EXTRA_COMPLICATION_ID, -1)

        Log.i(TAG, "provider id: $providerId")

        findViewById<AppCompatTextView>(R.id.titleView).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<AppCompatTextView>(R.id.messageView).text = intent.getStringExtra(EXTRA_MESSAGE)

        findViewById<MaterialButton>(R.id.okay).setOnClickListener {

            val intent = Intent()
            intent.putExtra(EXTRA_CONFIRM, true)
            intent.putExtra(EXTRA_COMPLICATION_ID, providerId)

            // Leaving without tapping okay sets no result, so the caller receives RESULT_CANCELED
            // instead.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    companion object {

        const val EXTRA_COMPLICATION_ID = "complication_id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_CONFIRM = "confirm"
    }
}
