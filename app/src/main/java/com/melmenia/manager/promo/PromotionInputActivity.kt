/*
 * Lets the user enter a promo code. On a match it stores the premium flag, opens the success
 * screen and closes with RESULT_OK; otherwise it shows a warning and stays open.
 */
package com.melmenia.manager.promo

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.melmenia.manager.R
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.util.PreferenceHelper

class PromotionInputActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_promo_input)

        val applyButton: MaterialButton = findViewById(R.id.btRedeem)
        applyButton.setOnClickListener {
            val codeView: TextInputEditText = findViewById(R.id.etToken)
            // The input is trimmed and both sides are lower-cased, so the match ignores case and
            // surrounding spaces: " ABC " matches "abc".
            val token = codeView.text.toString().trim().toLowerCase()
            if (token.isNotBlank() && token == getString(R.string.promo_code).toLowerCase()
            ) {
                // Premium is stored as the string "1" under the key_premium preference.
                PreferenceHelper.setValue(this, getString(R.string.key_premium), "1")
                startActivity(Intent(this, PromoCodeSuccessActivity::class.java))
                // The success screen is launched before finish, so it stays visible after this
                // activity closes. The result carries no extras.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            } else {
                val msg = getString(R.string.promo_warning)
                // Wrong or blank input leaves the field and activity as they are for another try.
                RepeatSafeToast.show(applicationContext, msg)
            }
        }
    }
}
