/*
 * Searching, showing and saving form one flow. The search button trims the typed text and, if
 * anything is left, asks the Geocoder for up to five matches. On API 33 and up this goes through a
 * listener, and on older versions through an Rx call on an io thread. Both paths end in
 * showResults, which keeps the matches and fills the list. Tapping a row saves that match and
 * closes the screen.
 */
package com.melmenia.manager.config.location

import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.melmenia.manager.R
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.location.PlacePrediction
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Looks up the typed place with the Geocoder and saves the picked match as the custom place.
 */
class LocationSearchActivity : AppCompatActivity() {

    private val compositeDisposable = CompositeDisposable()
    /**
     * The list rows are built from this same list, so a clicked position indexes it directly. Each
     * search replaces it.
     */
    private var addresses: List<Address> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_search)

        findViewById<View>(R.id.btnSearch).setOnClickListener {
            val query = findViewById<EditText>(R.id.etSearch).text.toString().trim()
            if (query.isNotEmpty()) search(query)
        }

        findViewById<ListView>(R.id.lvResults).setOnItemClickListener { _, _, position, _ ->
            val address = addresses[position]
            PreferenceHelper.saveCustomPlace(this, PlacePrediction(getName(address), address.latitude, address.longitude))
            finish()
        }
    }

    override fun onDestroy() {
        // Disposing cancels a pending Rx search, so its result is not delivered after the activity
        // is gone.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    private fun search(query: String) {
        val geocoder = Geocoder(this, Locale.getDefault())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both listener callbacks hand their work to the UI thread before touching any views.
            geocoder.getFromLocationName(query, 5, object : Geocoder.GeocodeListener {
                override fun onGeocode(found: MutableList<Address>) {
                    runOnUiThread { showResults(found) }
                }

                override fun onError(errorMessage: String?) {
                    runOnUiThread { showSearchFailed() }
                }
            })
            return
        }
        // The older Geocoder call blocks while it asks its service, so it runs off the main thread
        compositeDisposable.add(
            Observable.fromCallable { geocoder.getFromLocationName(query, 5) ?: emptyList() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showResults(it) }, { showSearchFailed() })
        )
    }

    private fun showResults(found: List<Address>) {
        // Matches without both coordinates are dropped because saving needs latitude and
        // longitude. An empty result still replaces the adapter, so rows from an earlier search
        // are cleared.
        addresses = found.filter { it.hasLatitude() && it.hasLongitude() }
        if (addresses.isEmpty()) RepeatSafeToast.show(this, "No place found")
        findViewById<ListView>(R.id.lvResults).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, addresses.map { getName(it) })
    }

    private fun showSearchFailed() {
        RepeatSafeToast.show(this, "Unable to search, Please try again later!")
    }

    private fun getName(address: Address): String {
        return address.getAddressLine(0) ?: address.locality ?: address.featureName ?: ""
    }
}
