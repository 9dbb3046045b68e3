package com.selterex.app.ads

import com.selterex.app.AppConfig
import com.selterex.app.SportsApp
import com.selterex.app.model.Settings
import com.selterex.app.model.Waterfall
import com.selterex.app.utils.NetworkUtils
import com.selterex.library.base.repository.TeamRepo
import com.selterex.library.base.util.DeviceUtils
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Keeps one pool per ad layout; a pool refills from a waterfall once it is empty.
 */
object AdController {

    /**
     * Also sets the refill cycle: advanceCycle fires at cycleLength + 3, so every fifth refill
     * with the value 2.
     */
    val cycleLength = 2
    private var requestCounter = 0
    private val emptyAds = listOf<Ad>()

    // Defaults used when no waterfall is configured.
    private val defaultBanners = listOf(
        BannerAd(Banner.AdMob),
        BannerAd(Banner.PubMatic),
        BannerAd(Banner.Amazon),
        BannerAd(Banner.Facebook),
        BannerAd(Banner.MoPub),
        BannerAd(Banner.BackFill)
    )

    private val defaultRectangles = listOf(
        RectangleAd(Rectangle.AdMob),
        RectangleAd(Rectangle.Amazon),
        RectangleAd(Rectangle.MoPub),
        RectangleAd(Rectangle.Facebook)
    )

    private val defaultMixedAds = listOf<Ad>(
        RectangleAd(Rectangle.AdMob),
        BannerAd(Banner.AdMob),
        BannerAd(Banner.PubMatic),
        BannerAd(Banner.Amazon),
        RectangleAd(Rectangle.MoPub),
        RectangleAd(Rectangle.Amazon),
        BannerAd(Banner.Amazon),
        BannerAd(Banner.Facebook),
        RectangleAd(Rectangle.Facebook),
        BannerAd(Banner.MoPub),
        RectangleAd(Rectangle.Verizon),
        BannerAd(Banner.BackFill)
    )

    private val defaultNativeAds = listOf<Ad>(
        BannerAd(Banner.AdMob),
        BannerAd(Banner.PubMatic),
        BannerAd(Banner.Amazon),
        NativeAd(Native.AdMob),
        NativeAd(Native.MoPub),
        BannerAd(Banner.Facebook),
        BannerAd(Banner.MoPub),
        NativeAd(Native.Facebook),
        BannerAd(Banner.BackFill)
    )

    /**
     * Pools are CopyOnWriteArrayList so removal and iteration can happen on different threads;
     * whole pools are replaced, not edited in place.
     */
    private var banners = CopyOnWriteArrayList(selectBanners())
    private var rectangles = CopyOnWriteArrayList(selectRectangles())
    private var natives = CopyOnWriteArrayList(selectNatives())
    private var bannerRectangles = CopyOnWriteArrayList(selectBannerRectangles())
    private var fallbackAds = CopyOnWriteArrayList(selectAds())
    private val searchKeywords = listOf("major league baseball", "world series")

    /**
     * How long startLoadTimeout waits before it reports a load as timed out, in milliseconds.
     */
    private const val loadTimeout = 10_000L


    /**
     * Selects a Waterfall based on a random percent.
     */

    private fun pickWaterfall(waterfalls: List<Waterfall>?): List<Ad>? {
        // Null means no waterfall, and callers then use their default list.
        if (waterfalls.isNullOrEmpty()) return null
        if (waterfalls.size == 1) return waterfalls[0].ads

        // Draws 1 to 100, which is compared against the running sum of percents.
        val percent = Random().nextInt(100) + 1
        var total = 0

        // With percents 30 and 70, a draw of 30 picks the first waterfall and 31 picks the second.
        for (w in waterfalls) {
            total += w.percent
            if (percent <= total) {
                return w.ads
            }
        }

        // Used when the percents sum to less than the draw.
        return waterfalls[waterfalls.size - 1].ads
    }

    /**
     * Selects all ads of a waterfall.
     */

    private fun selectAds(): List<Ad> {
        // Unlike the other selectors there is no default list, so this pool can be empty.
        if (DeviceUtils.usesAlternateAds(SportsApp.instance)) return emptyAds
        return pickWaterfall(Settings.instance.adWaterfalls) ?: emptyAds
    }

    /**
     * Select only banners.
     */

    private fun selectBanners(): List<BannerAd> {
        if (DeviceUtils.usesAlternateAds(SportsApp.instance)) {
            return listOf(
                BannerAd(Banner.Facebook),
                BannerAd(Banner.AdMob),
                BannerAd(Banner.MoPub),
                BannerAd(Banner.AdMob)
            )
        }

        // Keeps only banners, so a waterfall without banners leaves this pool empty rather than
        // using the defaults.
        return pickWaterfall(Settings.instance.adWaterfalls)?.filterIsInstance<BannerAd>() ?: defaultBanners
    }

    /**
     * Select mixed banners + rectangles.
     */

    private fun selectBannerRectangles(): List<Ad> {
        if (DeviceUtils.usesAlternateAds(SportsApp.instance)) {
            return listOf(
                RectangleAd(Rectangle.Facebook),
                BannerAd(Banner.AdMob)
            )
        }

        // A waterfall with neither banners nor rectangles gives an empty pool, not
        // defaultMixedAds.
        return pickWaterfall(Settings.instance.adWaterfalls)?.filter {
            (it is BannerAd) or (it is RectangleAd)
        } ?: defaultMixedAds
    }

    /**
     * Select mixed banners + natives.
     */

    private fun selectNatives(): List<Ad> {
        if (DeviceUtils.usesAlternateAds(SportsApp.instance)) {
            return listOf(
                NativeAd(Native.Facebook),
                BannerAd(Banner.MoPub),
                NativeAd(Native.MoPub),
                BannerAd(Banner.AdMob),
                BannerAd(Banner.Amazon),
                BannerAd(Banner.AdMob),
                BannerAd(Banner.PubMatic)
            )
        }

        return pickWaterfall(Settings.instance.adWaterfalls)?.filter {
            (it is BannerAd) || (it is NativeAd)
        } ?: defaultNativeAds
    }

    /**
     * Select only rectangles.
     */

    private fun selectRectangles(): List<RectangleAd> {
        if (DeviceUtils.usesAlternateAds(SportsApp.instance)) {
            return listOf(
                RectangleAd(Rectangle.Facebook),
                RectangleAd(Rectangle.Facebook),
                RectangleAd(Rectangle.Amazon),
                RectangleAd(Rectangle.AdMob)
            )
        }

        return pickWaterfall(Settings.instance.adWaterfalls)?.filterIsInstance<RectangleAd>() ?: defaultRectangles
    }

    /**
     * Counts pool refills.
     *
     * @return true on every fifth call, resetting the counter.
     */

    private fun advanceCycle(): Boolean {
        // One counter is shared by all pools, so refills of any layout advance the same cycle.
        requestCounter++
        if (requestCounter >= cycleLength + 3) {
            requestCounter = 0
            return true
        }
        return false
    }

    /**
     * Removes a particular ad from all ad pools.
     *
     * @return true if the ad was removed from the fallback pool.
     */

    private fun removeFromPools(ad: Ad): Boolean {
        // Each branch returns whether the ad was removed from fallbackAds, the last call in that
        // branch.
        return when (ad) {
            is RectangleAd -> {
                bannerRectangles.remove(ad)
                rectangles.remove(ad)
                fallbackAds.remove(ad)
            }
            is NativeAd -> {
                natives.remove(ad)
                fallbackAds.remove(ad)
            }
            else -> {
                // Anything other than a rectangle or native is treated as a banner and is also
                // removed from both mixed pools.
                banners.remove(ad)
                bannerRectangles.remove(ad)
                natives.remove(ad)
                fallbackAds.remove(ad)
            }
        }
    }

    /**
     * Removes the ad from all ad pools.
     */

    fun discardAd(ad: Ad) {
        removeFromPools(ad)
    }

    /**
     * Removes one try from Ad.remaining. Removes from all ad pools once
     * remaining hits 0.
     */

    fun recordAdFailure(ad: Ad) {
        // The ad stays in its pools until remaining reaches zero or below.
        ad.remaining -= 1
        if (ad.remaining <= 0) {
            removeFromPools(ad)
        }
    }

    /**
     * @return null if there is no such mapping.
     */

    fun findAdByKey(key: String): Any? {
        // Searches banners, then rectangles, then natives, so a key shared across types resolves
        // to the first match.
        return Banner.values().find { it.key == key }
            ?: Rectangle.values().find { it.key == key }
            ?: Native.values().find { it.key == key }
    }

    /**
     * Returns null on every fifth refill of the pool or without network access.
     */

    fun nextBanner(): BannerAd? {
        // Refilling happens before the connectivity check, so an offline call still consumes a
        // cycle step.
        if (banners.isEmpty()) {
            banners = CopyOnWriteArrayList(selectBanners())
            if (advanceCycle()) {
                return null
            }
        }

        if (NetworkUtils.isConnected().not()) return null

        // Returns the head without removing it; the same ad comes back until it is discarded or
        // its tries run out.
        return banners.firstOrNull()
    }

    /**
     * Returns null on every fifth refill of the pool or without network access.
     */

    fun nextBannerRectangle(): Ad? {
        if (bannerRectangles.isEmpty()) {
            bannerRectangles = CopyOnWriteArrayList(selectBannerRectangles())
            if (advanceCycle()) {
                return null
            }
        }

        if (NetworkUtils.isConnected().not()) return null

        return bannerRectangles.firstOrNull()
    }

    /**
     * Creates a new list of keywords from the league, the sport and the teams,
     * followed by fixed baseball terms.
     */

    fun buildSearchKeywords(): List<String> {
        val keywords = ArrayList<String>()
        keywords.add(AppConfig.league.shortName)
        keywords.add(AppConfig.sportName)

        // Ids without a team entry are skipped; each found team adds its name and location.
        for (id in TeamRepo.teamIds()) {
            TeamRepo.findById(id)?.apply {
                keywords.add(name)
                keywords.add(location)
            }
        }

        keywords.addAll(searchKeywords)

        return keywords
    }

    /**
     * @return null if [ads] is empty.
     */

    fun <T> pickAtIndex(index: Int, ads: List<T>): T? {
        if (ads.isEmpty()) return null

        // With cycleLength 2, index 5 maps to 1; a result past the list end falls back to 0.
        val cyclicIndex = if (index < cycleLength) {
            index
        } else {
            index % cycleLength
        }

        return ads[if (cyclicIndex < ads.size) cyclicIndex else 0]
    }

    /**
     * Returns null on every fifth refill of the pool or without network access.
     */

    fun nextNative(): Ad? {
        if (natives.isEmpty()) {
            natives = CopyOnWriteArrayList(selectNatives())
            if (advanceCycle()) {
                return null
            }
        }

        if (NetworkUtils.isConnected().not()) return null

        return natives.firstOrNull()
    }

    /**
     * Returns null on every fifth refill of the pool. Requires network access.
     */

    fun nextRectangle(): RectangleAd? {
        if (rectangles.isEmpty()) {
            rectangles = CopyOnWriteArrayList(selectRectangles())
            if (advanceCycle()) {
                return null
            }
        }

        if (NetworkUtils.isConnected().not()) return null

        return rectangles.firstOrNull()
    }

    /**
     * Starts a new coroutine on the main dispatcher that reports an ad loading timeout.
     *
     * Cancel the returned job when it is no longer needed.
     */

    fun startLoadTimeout(lifecycleScope: CoroutineScope, adLoadTimeout: () -> Unit): Job {
        // The block waits loadTimeout first, so the timeout callback fires only when the job is
        // not cancelled within that time.
        return lifecycleScope.launch(Dispatchers.Main) {
            delay(loadTimeout)
            if (lifecycleScope.isActive) {
                adLoadTimeout()
            }
        }
    }

    /**
     * Rebuilds every ad pool from the current waterfalls.
     */

    fun reloadAds() {
        // Replaces every pool, dropping any failure counts and discards recorded against the old
        // pools.
        banners = CopyOnWriteArrayList(selectBanners())
        natives = CopyOnWriteArrayList(selectNatives())
        rectangles = CopyOnWriteArrayList(selectRectangles())
        bannerRectangles = CopyOnWriteArrayList(selectBannerRectangles())
        fallbackAds = CopyOnWriteArrayList(selectAds())
    }
}
