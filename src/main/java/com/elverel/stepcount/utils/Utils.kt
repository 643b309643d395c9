/*
 * Asks the system connectivity service whether the active network can be used right now.
 */
package com.elverel.stepcount.utils

import android.content.Context
import android.net.ConnectivityManager

object Utils {
    /** True when an active network is available and connected. */
    fun isNetworkConnected(context: Context): Boolean {
        // Any failure, such as a missing network-state permission, is logged and reported as not
        // connected.
        return try {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            info != null && info.isAvailable && info.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
