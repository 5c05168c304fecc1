/*
 * Shows a promotion success screen. Its single button finishes the activity with RESULT_OK and a
 * true boolean extra under EXTRA_CONFIRM, for a caller that started it for a result.
 */
package com.melmenia.manager.promo

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton
import com.melmenia.manager.R

class PromoCodeSuccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_promotion_success)

        val okayButton: MaterialButton = findViewById(R.id.btOkay)
        okayButton.setOnClickListener {
            val returnIntent = Intent().apply {
                putExtra(EXTRA_CONFIRM, true)
            }
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    companion object {
        /**
         * Key of the boolean extra in the result Intent; callers must read it with this same
         * constant.
         */
        const val EXTRA_CONFIRM = "confirm"
    }

}
