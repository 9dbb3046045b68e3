package com.selterex.app.ads

/*
 * The ad networks per layout. A key names one of them in a waterfall sent by the server
 * (AppUpdateResponse.waterfalls) and is resolved by AdController.findAdByKey.
 */

/**
 * Banner networks.
 */
enum class Banner(val key: String) {
    /**
     * Keys must match those the server sends in waterfalls. Waterfall.ads skips a key that no
     * constant carries.
     */
    AdMob("admob_banner"),
    PubMatic("pubmatic_banner"),
    Amazon("amazon_banner"),
    Facebook("facebook_banner"),
    MoPub("mopub_banner"),
    BackFill("backfill_banner")
}

/**
 * Medium rectangle networks.
 */
enum class Rectangle(val key: String) {
    /**
     * Names repeat across layouts (AdMob is both a banner and a rectangle), so only the key tells
     * the layouts apart.
     */
    AdMob("admob_rectangle"),
    Amazon("amazon_rectangle"),
    MoPub("mopub_rectangle"),
    Facebook("facebook_rectangle"),
    Verizon("verizon_rectangle")
}

/**
 * Native ad networks; each has its own row layout in the game list.
 */
enum class Native(val key: String) {
    AdMob("admob_native"),
    MoPub("mopub_native"),
    Facebook("facebook_native"),
    Verizon("verizon_native")
}
