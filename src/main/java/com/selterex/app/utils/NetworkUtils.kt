package com.selterex.app.utils

import android.content.Context
import android.net.ConnectivityManager
import com.selterex.app.SportsApp

/** The device's network state. */
object NetworkUtils {

    /** True when the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = SportsApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the info is null, and the result is false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
