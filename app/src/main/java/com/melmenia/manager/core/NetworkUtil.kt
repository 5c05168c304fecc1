/*
 * Checks connectivity and location through Android system services. One branch handles API 23 (M)
 * and later with NetworkCapabilities, and one handles older releases with the deprecated
 * NetworkInfo. The object holds no state, so each call queries the services again.
 */
package com.melmenia.manager.core

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.location.LocationManagerCompat

object NetworkUtil {
    fun isNetworkAvailable(context: Context): Boolean {
        // The safe cast gives null if the service is missing, and every later access is null-safe,
        // so the result then stays false.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
            if (networkCapabilities != null) {
                // On API 23 and later only Wi-Fi or cellular transports count; a network on any
                // other transport, such as Ethernet, gives false.
                result = when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    else -> false
                }
            }
        } else {
            val activeNetwork = manager?.activeNetworkInfo
            // Before API 23 any connected active network counts, whatever its type.
            result = activeNetwork?.isConnected == true
        }
        return result
    }

    /**
     * Delegates to LocationManagerCompat, which handles the API differences in reading whether
     * location is enabled.
     */
    fun isLocationOn(context: Context): Boolean =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    fun getConnectionType(context: Context): NetworkType {
        var result: NetworkType = NetworkType.None
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm?.activeNetwork
            val networkCapabilities = cm?.getNetworkCapabilities(network)
            if (networkCapabilities != null) {
                result = when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.Wifi
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.Cellular
                    else -> NetworkType.None
                }
            }
        } else {
            // Before API 23 the active network's legacy type decides; a type other than TYPE_WIFI
            // or TYPE_MOBILE, or no active network, leaves None.
            cm?.run {
                cm.activeNetworkInfo?.run {
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        result = NetworkType.Wifi
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        result = NetworkType.Cellular
                    }
                }
            }
        }
        return result
    }


    enum class NetworkType {
        Wifi,
        Cellular,
        None
    }

}
