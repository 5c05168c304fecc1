/*
 * Shows an intro page listing two permissions, location and Google Fit access, and lets the user
 * grant each by tapping its row. onCreate builds the fitness options and calls initData, which
 * reads the current grant state into items; onViewCreated then builds the sign-in client and hands
 * items to a PermissionAdapter. Tapping the location row requests the runtime permission through
 * RxPermissions. Tapping the Fit row starts Google sign-in, whose result flows through
 * onActivityResult, handleSignInResult and requestFitPermission, which either asks for the Fit
 * data types or refreshes the list. The two request codes let onActivityResult tell the sign-in
 * result from the Fit permission result.
 */
package com.melmenia.manager.intro.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.melmenia.manager.R
import com.melmenia.manager.intro.DataChangeListener
import com.melmenia.manager.intro.PermissionAdapter
import com.melmenia.manager.intro.PermissionItem
import com.melmenia.manager.util.RecyclerItemClickListener
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.ArrayList

/**
 * Equals the number of rows initData builds, one for location and one for Fit.
 */
const val TOTAL_PERMISSION_COUNT : Int = 2

class InfoPermissionFragment : Fragment() {
    private val TAG = this.javaClass.simpleName

    /**
     * Created in onViewCreated from gso, so requestSignIn cannot run before the view exists.
     */
    private lateinit var signInClient : GoogleSignInClient
    /**
     * Request codes passed with the Fit permission request and the sign-in activity;
     * onActivityResult compares requestCode against them to route each result.
     */
    private val fitReqCode = 546
    private val RC_SIGN_IN = 685
    private lateinit var appContext : Context
    private lateinit var gso :GoogleSignInOptions
    private lateinit var fitnessOptions: FitnessOptions
    /**
     * Replaced by a new ArrayList on every initData call, so after a refresh the adapter must be
     * handed the new list through setData; index 0 is location, index 1 is Fit.
     */
    private lateinit var items : MutableList<PermissionItem>
    private lateinit var permissionAdapter : PermissionAdapter


    companion object {
        fun newInstance(): InfoPermissionFragment = InfoPermissionFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read access to step, calorie and distance data, both raw and aggregate; hasFitPermission
        // and requestFitPermission both check against this set, so changing it changes what counts
        // as granted.
        fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .build()

        initData()

    }

    /**
     * True only when the last signed-in account holds every data type in fitnessOptions.
     */
    private fun hasFitPermission(context: Context): Boolean {
        val account = GoogleSignIn.getLastSignedInAccount(context.applicationContext)
        return GoogleSignIn.hasPermissions(
                account,
                fitnessOptions
        )

    }

    /**
     * Needs the fragment attached, because it dereferences activity and context with !!. Location
     * is added first, so it sits at position 0 and Fit at position 1, which the click handler's
     * when relies on.
     */
    private fun initData() {
        val fitStatus = hasFitPermission(activity!!)
        val locationPermission = ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION)
        val fitItem = PermissionItem(0, R.drawable.ic_steps, "Fit Account", "Fitness Data", fitStatus)
        val locationItem = PermissionItem(
                2, R.drawable.ic_location, "Location", "Weather\nDistance\nSteps\nCalories", locationPermission == PackageManager.PERMISSION_GRANTED
        )


        items = ArrayList()
        items.add(locationItem)
        items.add(fitItem)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_info_permission, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appContext = view.context.applicationContext

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Scope(Scopes.FITNESS_ACTIVITY_WRITE), Scope(Scopes.FITNESS_ACTIVITY_READ),
                        Scope(Scopes.FITNESS_LOCATION_WRITE), Scope(Scopes.FITNESS_LOCATION_READ))
                .requestEmail()
                .build()


        signInClient = GoogleSignIn.getClient(activity!!, gso)


        requireView().findViewById<RecyclerView>(R.id.permissionList).setHasFixedSize(true)

        requireView().findViewById<RecyclerView>(R.id.permissionList).layoutManager = LinearLayoutManager(context)
        permissionAdapter = PermissionAdapter(items, view.context)
        requireView().findViewById<RecyclerView>(R.id.permissionList).adapter = permissionAdapter


        requireView().findViewById<RecyclerView>(R.id.permissionList).addOnItemTouchListener(
                RecyclerItemClickListener(
                        view.context, object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // A row already checked is not requested again; the toast explains that
                        // revoking has to happen in system settings instead.
                        if (!items[position].checked) when (position) {

                            0 -> {
                                val rxPermissions = RxPermissions(this@InfoPermissionFragment)
                                rxPermissions
                                        .request(Manifest.permission.ACCESS_FINE_LOCATION)
                                        .subscribe { granted ->
                                            if (granted) {
                                                // Only a grant updates the row; a denial leaves it
                                                // unchecked, so a later tap asks again.
                                                items[position].checked = true
                                                val checkbox = view.findViewById<AppCompatCheckBox>(R.id.checkbox)
                                                checkbox.isClickable = false

                                                permissionAdapter.notifyDataSetChanged()

                                            }
                                        }
                            }


                            // The Fit row turns checked only after sign-in and the Fit permission
                            // request have both finished, by way of onActivityResult.
                            1 -> requestSignIn()
                        }
                        else {

                            Toast.makeText(this@InfoPermissionFragment.context, "You need to manually revoke permission from system setting.", Toast.LENGTH_LONG).show()
                        }


                    }


                }
                ))

        // The cast requires the host activity to implement DataChangeListener; otherwise the tap
        // throws ClassCastException.
        requireView().findViewById<LinearLayout>(R.id.buttonHolder).setOnClickListener {
            (activity as DataChangeListener).onNextClick()
        }




    }


    fun requestSignIn() {
        val signInIntent = signInClient.getSignInIntent()
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // handle results of permission activities
        if (resultCode == Activity.RESULT_OK) {
            // Results other than RESULT_OK, such as a cancelled sign-in or a refused Fit request,
            // are ignored and the rows stay as they were.
            if (requestCode == fitReqCode) {
                if (context != null) {
                    initData()

                    // initData has just assigned a fresh ArrayList, so the cast holds, and the
                    // adapter must receive that new list to show the updated Fit state.
                    permissionAdapter.setData(items as ArrayList<PermissionItem>)
                }

            } else if (requestCode == RC_SIGN_IN) {
//                 The Task returned from this call is always completed, no need to attach
//                 a listener.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }

        }
    }

    /**
     * getResult throws ApiException when sign-in failed; then only the status code is logged and
     * no Fit request is made, so the Fit row stays unchecked. Logging the account fields does not
     * change the flow.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            if (account != null) {
                val personName = account.displayName
                val personGivenName = account.givenName
                val personFamilyName = account.familyName
                val personEmail = account.email
                val personId = account.id
                val personPhoto = account.photoUrl
                Log.i(TAG, "$personName $personGivenName  $personFamilyName mmmm")
                Log.i(TAG, "$personEmail, $personId, $personPhoto")
            }
            // Signed in successfully, ask for the Fit permission.
            requestFitPermission()

        } catch (e: ApiException) {

            Log.w(TAG, "signInResult:failed code=" + e.statusCode)

        }

    }

    /**
     * Uses the account that sign-in has just stored. If Fit access is missing, the result of the
     * system prompt returns to onActivityResult under fitReqCode. If it is already granted, the
     * list is refreshed at once, skipped when the fragment has no context because initData needs
     * one.
     */
    private fun requestFitPermission() {
        val account = GoogleSignIn.getLastSignedInAccount(appContext);

        if (!GoogleSignIn.hasPermissions(
                        account,
                        fitnessOptions)) {
            GoogleSignIn.requestPermissions(this, fitReqCode, account, fitnessOptions)

        } else {
            // permission already granted: refresh the list

            if (context != null) {
                initData()
                permissionAdapter.setData(items as ArrayList<PermissionItem>)
            }
        }


    }

    /**
     * The pager calls this when the page is shown, which can be before the page is attached to its
     * activity; the title is then left as it is.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            (activity as? DataChangeListener)?.setTitle("Authorisations")

        }
    }


}
