package com.selterex.app.ads

/**
 * Told by NativeAdManager when the list's ad rows can be filled, or must go.
 */
interface AdsListener {

    /** Native ads are loaded: place the ad rows. */
    fun nativeAdsLoaded()

    /** No ad can be shown: remove the ad rows. */
    fun removeAdapterAds()
}
