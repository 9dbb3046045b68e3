package com.selterex.app.ads

/**
 * One entry of an ad pool: one network's ad in one layout. Pools compare entries by identity, so
 * every pool built from the same waterfall shares the same entries and their tries.
 */
abstract class Ad {

    /**
     * Load tries left. AdController.recordAdFailure takes one per failure and drops the ad from
     * every pool once none are left.
     */
    var remaining: Int = 2

    /** The network's name, as the ad network is asked for it. */
    abstract val network: String
}

/**
 * A banner from one network.
 */
class BannerAd(val type: Banner) : Ad() {
    /**
     * The constant's name, for example "AdMob", is what the network gets, not its waterfall key
     * such as "admob_banner".
     */
    override val network: String
        get() = type.name
}

/**
 * A medium rectangle from one network.
 */
class RectangleAd(val type: Rectangle) : Ad() {
    /**
     * As for banners, this is the name and not the key.
     */
    override val network: String
        get() = type.name
}

/**
 * A native ad from one network; the list picks its row layout by [type].
 */
class NativeAd(val type: Native) : Ad() {
    override val network: String
        get() = type.name
}
