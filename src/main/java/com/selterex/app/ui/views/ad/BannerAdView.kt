package com.selterex.app.ui.views.ad

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.selterex.app.AppConfig
import com.selterex.app.ads.Ad
import com.selterex.app.ads.AdController
import com.selterex.app.ads.NativeAdManager
import com.selterex.app.ads.RectangleAd
import com.selterex.stub.ads.AdNetwork
import com.sports.scores.baseball.schedule.atlanta.braves.R
import kotlinx.coroutines.Job

/**
 * Shows one banner (or, with AdType.BannerAndRectangle, a banner or a rectangle) from
 * AdController's pools. It loads when its lifecycle owner starts and it shows no ad yet; it is
 * hidden while its pool gives none.
 */
class BannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), LifecycleEventObserver {

    enum class AdType {
        /** From AdController.nextBanner. */
        Banner,

        /** From AdController.nextBannerRectangle. */
        BannerAndRectangle
    }

    /** The list's ad manager, linked to this view until either is destroyed. */
    var adManager: NativeAdManager? = null

    private var type = AdType.Banner
    private var owner: LifecycleOwner? = null
    private var timeoutJob: Job? = null

    /** Counts requests, so an answer that comes after its timeout is dropped. */
    private var requestId = 0
    private var loading = false

    /**
     * Observes [owner]'s lifecycle; attaching again to the same owner changes only the type.
     */
    fun attachLifecycle(owner: LifecycleOwner, type: AdType = AdType.Banner) {
        this.type = type
        if (this.owner === owner) return
        this.owner?.lifecycle?.removeObserver(this)
        this.owner = owner
        owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> if (childCount == 0 && !loading) load()
            Lifecycle.Event.ON_DESTROY -> {
                timeoutJob?.cancel()
                requestId++
                source.lifecycle.removeObserver(this)
                owner = null
                if (adManager?.adView === this) adManager?.adView = null
                adManager = null
            }
            else -> {}
        }
    }

    private fun load() {
        loading = false
        val scope = owner?.lifecycleScope ?: return
        val ad = if (type == AdType.Banner) AdController.nextBanner() else AdController.nextBannerRectangle()
        if (ad == null) {
            // A paused refill or no network.
            visibility = View.GONE
            return
        }

        loading = true
        val id = ++requestId
        timeoutJob = AdController.startLoadTimeout(scope) { onFailed(ad, id) }
        // League and teams are known only once the data is loaded.
        val keywords = if (AppConfig.isOnline) AdController.buildSearchKeywords() else emptyList()
        AdNetwork.load(context, ad.network, keywords, object : AdNetwork.Listener {
            override fun onAdLoaded(adView: View) = onLoaded(ad, adView, id)
            override fun onAdFailed(reason: String) = onFailed(ad, id)
        })
    }

    private fun onLoaded(ad: Ad, view: View, id: Int) {
        if (id != requestId) return
        timeoutJob?.cancel()
        loading = false
        val height = if (ad is RectangleAd) R.dimen.ad_rectangle_height else R.dimen.ad_banner_height
        removeAllViews()
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(height)))
        visibility = View.VISIBLE
        // Shown now, so the pool moves on to its next ad.
        AdController.discardAd(ad)
    }

    private fun onFailed(ad: Ad, id: Int) {
        if (id != requestId) return
        requestId++
        timeoutJob?.cancel()
        AdController.recordAdFailure(ad)
        load()
    }
}
