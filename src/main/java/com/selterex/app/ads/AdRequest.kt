package com.selterex.app.ads

import android.content.Context
import android.view.View
import com.selterex.app.AppConfig
import com.selterex.stub.ads.AdNetwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * One ad load at a time from the ad network, guarded by AdController.startLoadTimeout and sent
 * with the search keywords. A loaded ad is discarded from its pools, as it is shown now; a failure
 * or a timeout is recorded against the ad.
 */
class AdRequest(private val context: Context) {

    private var timeoutJob: Job? = null

    /** Counts requests, so an answer that comes after its timeout (or cancel) is dropped. */
    private var requestId = 0

    var loading = false
        private set

    fun load(scope: CoroutineScope, ad: Ad, onLoaded: (View) -> Unit, onFailed: () -> Unit) {
        loading = true
        // Each load takes a new id. A later load or cancel() raises requestId, so this load's
        // callbacks then do nothing.
        val id = ++requestId
        val failed = {
            if (id == requestId) {
                // This cancels the timer and bumps the id before the failure is recorded, so a
                // late onAdLoaded for this load is dropped.
                cancel()
                AdController.recordAdFailure(ad)
                onFailed()
            }
        }
        timeoutJob = AdController.startLoadTimeout(scope) { failed() }
        // League and teams are known only once the data is loaded.
        val keywords = if (AppConfig.isOnline) AdController.buildSearchKeywords() else emptyList()
        AdNetwork.load(context, ad.network, keywords, object : AdNetwork.Listener {
            override fun onAdLoaded(adView: View) {
                // This answer belongs to a load that timed out, failed or was cancelled.
                if (id != requestId) return
                timeoutJob?.cancel()
                loading = false
                // Shown now, so the pool moves on to its next ad.
                AdController.discardAd(ad)
                onLoaded(adView)
            }

            override fun onAdFailed(reason: String) = failed()
        })
    }

    /** Drops the load under way, if any. */
    fun cancel() {
        timeoutJob?.cancel()
        requestId++
        loading = false
    }
}
