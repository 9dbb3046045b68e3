package com.selterex.app.ads

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.selterex.app.model.Settings
import com.selterex.app.ui.views.ad.BannerAdView
import com.selterex.library.base.util.DeviceUtils
import com.sports.scores.baseball.schedule.atlanta.braves.R

/**
 * Loads the game list's ads from AdController's natives pool and fills the list's ad rows.
 *
 * Once its lifecycle starts, and only while [hasListAds], it loads up to AdController.cycleLength
 * ads, one at a time, and tells the [listener] after each one; rows pick among them by position.
 */
class NativeAdManager(
    private val listener: AdsListener,
    private val activity: FragmentActivity
) : LifecycleEventObserver {

    /** The banner view under the list, which draws from its own pool. */
    var adView: BannerAdView? = null

    /** The last loaded ad if it was a native one; its type picks the list's ad row layout. */
    var nativeAd: NativeAd? = null
        private set

    /**
     * True when the current waterfalls hold native ads, so the list gets ad rows rather than a
     * banner row. Without waterfalls the pool uses AdController's defaults, which hold some.
     */
    val hasListAds: Boolean
        get() {
            val waterfalls = Settings.instance.adWaterfalls
            // These cases return true without checking any ad. Alternate-ads devices and missing
            // or empty waterfalls both take this path.
            if (DeviceUtils.usesAlternateAds(activity) || waterfalls.isNullOrEmpty()) return true
            // One native ad in any waterfall is enough; banners and rectangles alone give false.
            return waterfalls.any { w -> w.ads.any { it is NativeAd } }
        }

    private val loadedAds = mutableListOf<View>()
    private var owner: LifecycleOwner? = null
    private val request = AdRequest(activity)

    /**
     * Loads ads whenever the owner starts and fewer than AdController.cycleLength are loaded.
     */
    fun attachLifecycle(owner: LifecycleOwner) {
        this.owner = owner
        owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Loads run only on ON_START and not while one is running, so a restart does not begin a
        // second chain of loads.
        if (event == Lifecycle.Event.ON_START && !request.loading) loadNext()
    }

    /**
     * Puts the loaded ad for the row at [position] (counted among ad rows) into [view].
     */
    fun updateNativeAdView(view: FrameLayout, position: Int) {
        val ad = AdController.pickAtIndex(position, loadedAds)
        // The row is cleared first, so a recycled row never shows another row's ad when there is
        // none to pick.
        view.removeAllViews()
        if (ad == null) return

        // Rows that share an ad hand its view on to the row being bound.
        (ad.parent as? ViewGroup)?.removeView(ad)
        // addView throws while the view still has a parent, hence the removal above.
        view.addView(ad)
    }

    /**
     * Drops the loaded ads and any load under way, and unlinks the banner view.
     */
    fun onDestroy() {
        // The load is cancelled first, so a late answer cannot add a view to the list cleared
        // below.
        request.cancel()
        // Loaded views are detached so the list's rows no longer hold them.
        loadedAds.forEach { (it.parent as? ViewGroup)?.removeView(it) }
        loadedAds.clear()
        nativeAd = null
        // The banner view is unlinked only if it still points at this manager, so a newer
        // manager's link stays.
        if (adView?.adManager === this) adView?.adManager = null
        adView = null
        owner = null
    }

    private fun loadNext() {
        // There is no owner before attachLifecycle or after onDestroy, so nothing is loaded then.
        val scope = owner?.lifecycleScope ?: return
        // Without list ads the list shows its banner row instead, so none are loaded here.
        if (!hasListAds || loadedAds.size >= AdController.cycleLength) return

        val ad = AdController.nextNative()
        if (ad == null) {
            // A paused refill or no network: with nothing loaded, the list drops its ad rows.
            if (loadedAds.isEmpty()) listener.removeAdapterAds()
            return
        }

        // A failure goes straight on to the pool's next ad. A success loads again until
        // cycleLength views are held.
        request.load(scope, ad, { onLoaded(ad, it) }, ::loadNext)
    }

    private fun onLoaded(ad: Ad, view: View) {
        // A banner or rectangle drawn from the natives pool gets the banner height.
        val height = if (ad is NativeAd) R.dimen.ad_native_height else R.dimen.ad_banner_height
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            activity.resources.getDimensionPixelSize(height)
        )
        loadedAds += view
        // This becomes null when the latest ad was not a native one.
        nativeAd = ad as? NativeAd
        listener.nativeAdsLoaded()
        loadNext()
    }
}
