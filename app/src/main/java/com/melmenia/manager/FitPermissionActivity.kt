/*
 * Drives a Google sign-in followed by a Google Fit read-permission grant for step, calorie and
 * distance data, showing status text and switching between the login and logout buttons. onCreate
 * builds the Fit and sign-in options, picks the first view from whether the last signed-in account
 * already holds the Fit permissions, then checks Play services. An OK sign-in result flows through
 * handleSignInResult into requestFitPermission, and an OK permission result finishes the activity.
 * Logout revokes access, then signs out. The companion flag isActivityRunning is set on create and
 * cleared on destroy or before each finish.
 */
package com.melmenia.manager

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton

class FitPermissionActivity : FragmentActivity() {

    companion object {
        /**
         * Process-wide flag readable without an instance: true from onCreate until onDestroy or
         * one of the finish paths that clear it first.
         */
        var isActivityRunning = false
    }

    private val TAG = this.javaClass.simpleName
    private lateinit var signInClient: GoogleSignInClient
    private lateinit var fitnessOptions: FitnessOptions
    private lateinit var gso: GoogleSignInOptions
    /**
     * These request codes keep the results of the permission request, the sign-in screen and the
     * Play services dialog apart; only fitReqCode and RC_SIGN_IN are matched in onActivityResult.
     */
    private val fitReqCode = 546
    private val RC_SIGN_IN = 9954
    private val RC_LOCATION = 9955
    private val playServiceReqCode = 547

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isActivityRunning = true
        setContentView(R.layout.activity_fit_permission)

        // Read-only access to raw and aggregate steps, calories and distance; the same object is
        // the sign-in extension and the test for granted permissions, so editing it changes what
        // counts as granted.
        fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .build()

        // Default sign-in plus email and the Fit activity and location scopes, with fitnessOptions
        // attached as an extension.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(
                Scope("https://www.googleapis.com/auth/fitness.activity.write"),
                Scope("https://www.googleapis.com/auth/fitness.activity.read"),
                Scope("https://www.googleapis.com/auth/fitness.location.write"),
                Scope("https://www.googleapis.com/auth/fitness.location.read"))
            .requestEmail().addExtension(fitnessOptions).build()

        signInClient = GoogleSignIn.getClient(this, gso)

        val mTextView = findViewById<AppCompatTextView>(R.id.info)
        mTextView.text = "Processing account..."

        // Either view at once replaces the processing text set above.
        if (isFitPermissionGranted()) setLoggedInView()
        else setLogOutView()

        val loginBtn = findViewById<MaterialButton>(R.id.login)
        loginBtn.setOnClickListener { requestSignIn() }

        val logoutBtn = findViewById<MaterialButton>(R.id.logout)
        logoutBtn.setOnClickListener { disconnectAccount() }

        // Runs after the view is chosen, so a Play services failure overwrites its status text.
        checkServiceAvailable()
    }

    private fun setLoggedInView() {
        // The account may be null, and Kotlin string templates then print "null" for the name and
        // email.
        val account = GoogleSignIn.getLastSignedInAccount(applicationContext)
        findViewById<AppCompatTextView>(R.id.info).text =
            "Welcome ${account?.displayName}! You are logged in to fit using ${account?.email}"
        findViewById<MaterialButton>(R.id.login).visibility = View.GONE
        findViewById<MaterialButton>(R.id.logout).visibility = View.VISIBLE
    }

    private fun setLogOutView() {
        findViewById<MaterialButton>(R.id.logout).visibility = View.GONE
        findViewById<MaterialButton>(R.id.login).visibility = View.VISIBLE
        val mTextView = findViewById<AppCompatTextView>(R.id.info)
        mTextView.text ="You are not logged in. Please login to start using google fit."
    }

    private fun requestSignIn() {
        val signInIntent = signInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    @SuppressLint("SetTextI18n")
    private fun requestFitPermission() {
        val mTextView = findViewById<AppCompatTextView>(R.id.info)
        mTextView.text = "Requesting fit account..."
        val account = GoogleSignIn.getLastSignedInAccount(applicationContext)

        // Already-granted permissions skip the consent screen and go straight to the logged-in
        // view; otherwise the outcome arrives in onActivityResult under fitReqCode.
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions))
            GoogleSignIn.requestPermissions(
                this,
                fitReqCode,
                account,
                fitnessOptions
            )
        else setLoggedInView()
    }

    private fun isFitPermissionGranted(): Boolean {
        val account = GoogleSignIn.getLastSignedInAccount(applicationContext)
        return GoogleSignIn.hasPermissions(account, fitnessOptions)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results match no branch and leave the current view unchanged.
        if (resultCode == RESULT_OK)
            when (requestCode) {
                fitReqCode ->
                {
                    // Cleared before finish so the flag reads false as soon as the grant succeeds,
                    // ahead of onDestroy.
                    isActivityRunning = false
                    finish()
                }
                RC_SIGN_IN -> {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    handleSignInResult(task)
                }
            }

    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, which jumps to the catch and
            // skips the Fit permission request.
            val account = completedTask.getResult(ApiException::class.java)
            // The account fields are read only to be logged.
            account?.let {
                val id = it.id
                val mail = it.email
                val photo = it.photoUrl
                val disName = it.displayName
                val familyName = it.familyName
                val givenName = it.givenName
                Log.i(TAG, "$disName $givenName  $familyName mmmm")
                Log.i(TAG, "$mail, $id, $photo")
            }
            // Signed in successfully, now request fit permission.
            requestFitPermission()
        } catch (e: ApiException) { // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
        }
    }

    private fun signOut() {
        signInClient.signOut().addOnSuccessListener {
            Log.e(TAG, "Signed Out Successfully")
            setLogOutView()
        }
    }

    private fun disconnectAccount() {
        // Access is revoked first, and sign-out runs only after revocation succeeds; if either
        // task fails, no listener fires and the logged-in view stays.
        signInClient.revokeAccess().addOnSuccessListener {
            Log.e(TAG, "Account Disconnected Successfully")
            signOut()
        }
    }

    override fun onDestroy() {
        isActivityRunning = false
        super.onDestroy()
    }

    private fun checkServiceAvailable() {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(applicationContext)
        if (result != ConnectionResult.SUCCESS) {
            val mTextView = findViewById<AppCompatTextView>(R.id.info)
            mTextView.text = "Something went wrong!"
            if (googleAPI.isUserResolvableError(result))
                // The dialog lets the user resolve the problem, and cancelling it clears the flag
                // and finishes; for errors the user cannot resolve, only the error text is shown.
                googleAPI.getErrorDialog(
                    this, result, playServiceReqCode
                ) {
                    isActivityRunning = false
                    finish()
                }?.show()
        }
    }
}
