/*
 * Shows one intro page with the installation layout, passes a tap on its button holder to the
 * hosting activity as a next-page request, and checks permissions each time the page becomes
 * visible. The check counts two grants, fine location and Google Fit read access; if the count is
 * below TOTAL_PERMISSION_COUNT, a dialog appears. In that dialog, proceed only closes it, while
 * back closes it and asks the activity for the previous page. The hosting activity must implement
 * DataChangeListener for the tap and the back action to reach it.
 */
package com.melmenia.manager.intro.fragments

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.melmenia.manager.R
import com.melmenia.manager.intro.DataChangeListener

class InfoFinishFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_info_installation, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole holder layout takes the tap, and the activity cast here has no safe fallback,
        // unlike the one in setUserVisibleHint.
        requireView().findViewById<LinearLayout>(R.id.buttonHolder).setOnClickListener {
            (activity as DataChangeListener).onNextClick()
        }
    }

    /**
     * Runs every time this page becomes visible, so the permission check repeats on each visit.
     * A page shown before it is attached to its activity skips the check and the title.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            context?.let { checkPermissions(it) }
            (activity as? DataChangeListener)?.setTitle("Installation Information")
        }
    }

    private fun checkPermissions(context: Context) {
        // The result ranges from 0 to 2, one for each check in getGrantedPermissionCount.
        val granted = getGrantedPermissionCount(context)
        // show alert if not all required permissions are granted
        if (granted < TOTAL_PERMISSION_COUNT) {
            // The dialog appears again on every visit while any grant is still missing.
            showAlertDialog(granted)
            Handler().postDelayed({
            }, 1500)
        }
    }


    private fun getGrantedPermissionCount(context: Context): Int {
        var count = 0

        // check location permission
        if (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) ++count

        // check for fit permission
        if (hasFitPermission(context)) ++count

        return count
    }

    private fun hasFitPermission(context: Context): Boolean {
        // Fit counts as granted only when the last signed-in account holds read access to all six
        // step, calorie and distance types together.
        val fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .build()
        return GoogleSignIn.hasPermissions(
            GoogleSignIn.getLastSignedInAccount(context.applicationContext),
            fitnessOptions
        )
    }

    private fun showAlertDialog(permissionCount: Int) {
        val view = layoutInflater.inflate(R.layout.dialog_authorization, null)
        val title = view.findViewById<AppCompatTextView>(R.id.title)
        val subtitle = view.findViewById<AppCompatTextView>(R.id.subtitle)
        val proceed = view.findViewById<AppCompatTextView>(R.id.proceed)
        val back = view.findViewById<AppCompatTextView>(R.id.back)


        // The title follows the granted count, so with two checks 1 granted means one missing,
        // giving the singular title, and 0 granted means two missing, giving the plural.
        if (permissionCount == 1) title.text = "Authorisation Missing"
        else title.text = "Authorisations Missing"

        val alert = AlertDialog.Builder(activity as Context)
        alert.setView(view)
        // Because the dialog can't be cancelled, the user has to pick proceed or back to leave it.
        alert.setCancelable(false)

        // The dialog is created before the listeners are set so that both lambdas can capture it
        // and dismiss it.
        val alertDialog = alert.create()
        proceed.setOnClickListener {
            alertDialog.dismiss()
        }
        // Back closes the dialog and then asks the activity to move to the previous page.
        back.setOnClickListener {
            alertDialog.dismiss()
            (activity as DataChangeListener).onPreviousClick()

        }
        alertDialog.show()
    }



    companion object {
        fun newInstance() = InfoFinishFragment()
    }
}
