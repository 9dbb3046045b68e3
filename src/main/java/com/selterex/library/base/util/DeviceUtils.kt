package com.selterex.library.base.util

import android.content.Context
import android.os.Build

/**
 * Facts about the device the app runs on.
 */
object DeviceUtils {

    /**
     * True on Amazon devices (Fire tablets and TV), which have no Google Play services and so get
     * the alternate ad lists.
     */
    fun usesAlternateAds(context: Context): Boolean =
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true) ||
                context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
}
