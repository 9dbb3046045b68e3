package com.selterex.app.ui.views.ad

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.selterex.app.ads.Ad
import com.selterex.app.ads.AdController
import com.selterex.app.ads.AdRequest
import com.selterex.app.ads.NativeAdManager
import com.selterex.app.ads.RectangleAd
import com.sports.scores.baseball.schedule.atlanta.braves.R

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

    /**
     * Read on each load; attachLifecycle may change it.
     */
    private var type = AdType.Banner
    /**
     * Cleared on ON_DESTROY; load does nothing without an owner.
     */
    private var owner: LifecycleOwner? = null
    /**
     * One request per view. It is checked on ON_START so two loads never overlap.
     */
    private val request = AdRequest(context)

    /**
     * Observes [owner]'s lifecycle; attaching again to the same owner changes only the type.
     */
    fun attachLifecycle(owner: LifecycleOwner, type: AdType = AdType.Banner) {
        this.type = type
        // The same owner keeps its observer, which avoids registering twice and getting every
        // event twice.
        if (this.owner === owner) return
        // The previous owner's events must stop reaching this view.
        this.owner?.lifecycle?.removeObserver(this)
        this.owner = owner
        // Adding an observer replays events up to the owner's current state. An owner that is
        // already started sends ON_START at once and starts a load.
        owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Only loads when nothing is shown and no request is running. A restart keeps the
            // current ad.
            Lifecycle.Event.ON_START -> if (childCount == 0 && !request.loading) load()
            Lifecycle.Event.ON_DESTROY -> {
                // A request still in flight must not call back into a view whose owner is gone.
                request.cancel()
                source.lifecycle.removeObserver(this)
                owner = null
                // The manager's link is cleared only while it still points here; it may already
                // belong to another view.
                if (adManager?.adView === this) adManager?.adView = null
                adManager = null
            }
            else -> {}
        }
    }

    private fun load() {
        // Without an owner, nothing is loaded.
        val scope = owner?.lifecycleScope ?: return
        // Each call takes the next ad from the pool for this type.
        val ad = if (type == AdType.Banner) AdController.nextBanner() else AdController.nextBannerRectangle()
        if (ad == null) {
            // A paused refill or no network.
            visibility = View.GONE
            return
        }

        // The second callback runs load again with the pool's next ad. The view ends hidden once
        // the pool gives none.
        request.load(scope, ad, { onLoaded(ad, it) }, ::load)
    }

    private fun onLoaded(ad: Ad, view: View) {
        // A rectangle gets the taller height.
        val height = if (ad is RectangleAd) R.dimen.ad_rectangle_height else R.dimen.ad_banner_height
        // Clears any earlier ad so only one is shown.
        removeAllViews()
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(height)))
        // Undoes the GONE set when the pool was empty.
        visibility = View.VISIBLE
    }
}
