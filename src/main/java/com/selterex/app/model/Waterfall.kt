package com.selterex.app.model

import com.selterex.app.ads.Ad
import com.selterex.app.ads.AdController
import com.selterex.app.ads.Banner
import com.selterex.app.ads.BannerAd
import com.selterex.app.ads.Native
import com.selterex.app.ads.NativeAd
import com.selterex.app.ads.Rectangle
import com.selterex.app.ads.RectangleAd

/**
 * An ordered list of ads, chosen by AdController with a chance of [percent] out of 100.
 *
 * @param adKeys ad keys in waterfall order (Banner, Rectangle and Native keys); unknown keys are
 * skipped.
 */
class Waterfall(val percent: Int, val adKeys: List<String>) {

    /**
     * Built once on first use, so every pool filled from this waterfall shares the same ads and
     * their tries.
     */
    val ads: List<Ad> by lazy {
        // A key with no ad is dropped, so this list keeps adKeys' order but can be shorter or
        // empty. by lazy builds it once even under concurrent first access.
        adKeys.mapNotNull { key ->
            when (val type = AdController.findAdByKey(key)) {
                is Banner -> BannerAd(type)
                is Rectangle -> RectangleAd(type)
                is Native -> NativeAd(type)
                else -> null
            }
        }
    }
}
