/*
 * Robolectric tests of the ad pools and waterfalls. Each test sets Settings.instance.adWaterfalls,
 * reloads AdController, and then checks what the next* getters return as ads are discarded or
 * fail, or where MainActivity's list and banner place ads. Settings and AdController outlive a
 * test instance, so resetPools clears the waterfalls and reloads after every test. Tests that open
 * the activity start the stub server first and stop it in finally.
 */
package com.selterex.app

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selterex.app.ads.AdController
import com.selterex.app.ads.NativeAd
import com.selterex.app.ads.Rectangle
import com.selterex.app.ads.RectangleAd
import com.selterex.app.model.Settings
import com.selterex.app.model.Waterfall
import com.selterex.app.prefs.UserPrefs
import com.selterex.app.ui.activities.MainActivity
import com.selterex.app.ui.views.GameView
import com.selterex.app.ui.views.ad.BannerAdView
import com.selterex.library.base.network.responses.AppUpdateResponse
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Without this, the waterfalls from one test would carry into the next.
     */
    @After
    fun resetPools() {
        Settings.instance.adWaterfalls = null
        AdController.reloadAds()
    }

    /**
     * Sets the list before reloading, the same order that resetPools and shareOfFirst use.
     */
    private fun useWaterfalls(vararg waterfalls: Waterfall) {
        Settings.instance.adWaterfalls = waterfalls.toList()
        AdController.reloadAds()
    }

    /**
     * The cast fails on null or on a view that is not a TextView, and that failure fails the test.
     */
    private fun adText(view: View?) = (view as TextView).text.toString()

    /** Every row as the list's adapter creates and binds it. */
    private fun listRows(activity: MainActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.gameList)!!
        val adapter = list.adapter!!
        // A holder is created and bound for each adapter position instead of reading the
        // RecyclerView's children, so rows that were never laid out on screen are included too.
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position))
                .also { adapter.bindViewHolder(it, position) }.itemView
        }
    }

    @Test
    fun listShowsNativeAdRowAfterThirdGameAndBannerUnderList() {
        val server = TestData.startStubAndLoad()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()

            val rows = listRows(activity)
            // The native ad row is matched by exact class, so subclasses of FrameLayout do not
            // count. If there is no such row, indexOfFirst gives -1 and take(-1) throws.
            val adRow = rows.indexOfFirst { it.javaClass == FrameLayout::class.java }
            // For example, rows of a header, three games and then the ad give an adRow of 4 and a
            // count of 3.
            assertEquals(3, rows.take(adRow).count { it is GameView })
            assertTrue(adText((rows[adRow] as FrameLayout).getChildAt(0)).startsWith("Ad · "))

            val banner = activity.findViewById<BannerAdView>(R.id.bannerAdView)!!
            assertTrue(adText(banner.getChildAt(0)).startsWith("Ad · "))
        } finally {
            server.stop()
        }
    }

    @Test
    fun bannerOnlyWaterfallGivesBannerRowAndNoAdRow() {
        val server = TestData.startStubAndLoad()
        try {
            // The waterfall holds only banner keys, so no native row is expected and the banner is
            // expected inside the list instead.
            useWaterfalls(Waterfall(100, listOf("amazon_banner", "admob_banner")))
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()

            val rows = listRows(activity)
            // Runs whatever the binds posted to the main looper before any ad text is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(rows.none { it.javaClass == FrameLayout::class.java })
            val bannerRow = rows.indexOfFirst { it is BannerAdView }
            // The banner row must come after more than UserPrefs.bannerAdAfter games.
            assertTrue(rows.take(bannerRow).count { it is GameView } > UserPrefs.bannerAdAfter)
            assertTrue(adText((rows[bannerRow] as BannerAdView).getChildAt(0)).startsWith("Ad · "))
        } finally {
            server.stop()
        }
    }

    @Test
    fun poolRefillsOnceEmptyAndPausesOnEveryFifthRefill() {
        useWaterfalls(Waterfall(100, listOf("mopub_rectangle")))
        // With one rectangle key, the pool yields this single ad.
        val ad = AdController.nextRectangle()!!
        // The head stays until it is discarded.
        assertSame(ad, AdController.nextRectangle())

        // paused holds ten booleans, true where the first get after a discard returned null. The
        // asserts require exactly two trues five places apart, for example at indices 4 and 9,
        // which is one pause per five refills.
        val paused = (1..10).map {
            AdController.discardAd(ad)
            val next = AdController.nextRectangle()
            // A paused refill still refills the pool.
            assertSame(ad, next ?: AdController.nextRectangle())
            next == null
        }
        assertEquals(2, paused.count { it })
        assertEquals(5, paused.lastIndexOf(true) - paused.indexOf(true))
    }

    @Test
    fun failuresRemoveAnAdFromAllPoolsOnceItsTriesRunOut() {
        useWaterfalls(Waterfall(100, listOf("amazon_banner", "admob_banner", "facebook_native")))
        val failing = AdController.nextBanner()!!
        // The same ad object heads both the banner and native pools, so removing it has to reach
        // every pool.
        assertSame(failing, AdController.nextNative())

        AdController.recordAdFailure(failing)
        // After one failure the ad is still served from every pool, so it gets more than one try.
        assertSame(failing, AdController.nextNative())
        assertSame(failing, AdController.nextBannerRectangle())

        AdController.recordAdFailure(failing)
        // After the second failure the ad is gone, and a different ad heads all three pools.
        val next = AdController.nextBanner()!!
        assertTrue(next !== failing)
        assertSame(next, AdController.nextNative())
        assertSame(next, AdController.nextBannerRectangle())

        AdController.discardAd(next)
        // Once the shared ad is discarded, the native pool still yields a NativeAd.
        assertTrue(AdController.nextNative() is NativeAd)
    }

    @Test
    fun waterfallIsChosenByPercent() {
        // Each draw reloads the pools so a waterfall is chosen anew, and the draw counts when the
        // rectangle served is first.ads[0].
        fun shareOfFirst(first: Waterfall, second: Waterfall, draws: Int): Int {
            Settings.instance.adWaterfalls = listOf(first, second)
            return (1..draws).count {
                AdController.reloadAds()
                AdController.nextRectangle() === first.ads[0]
            }
        }

        val thirty = shareOfFirst(Waterfall(30, listOf("admob_rectangle")), Waterfall(70, listOf("amazon_rectangle")), 2000)
        // At 30 percent of 2000 draws about 600 are expected, and the range allows 150 either way.
        assertTrue(thirty in 450..750)
        // A last waterfall of 1 percent is chosen too (draws run 1..100).
        val ninetyNine = shareOfFirst(Waterfall(99, listOf("admob_rectangle")), Waterfall(1, listOf("verizon_rectangle")), 3000)
        // At 1 percent of 3000 draws about 30 go to the second waterfall, and at least one must.
        assertTrue(3000 - ninetyNine in 1..90)
    }

    @Test
    fun applyUpdateKeepsPoolsOnAnEmptyWaterfallList() {
        useWaterfalls(Waterfall(100, listOf("facebook_rectangle")))
        val kept = AdController.nextRectangle()

        // An empty waterfall list leaves the current pools as they were.
        AppConfig.applyUpdate(AppUpdateResponse(JSONObject("""{"waterfalls": []}""")))
        assertSame(kept, AdController.nextRectangle())

        AppConfig.applyUpdate(AppUpdateResponse(JSONObject(
            """{"waterfalls": [{"percent": 100, "adKeys": ["amazon_rectangle"]}]}"""
        )))
        // A non-empty list replaces the pools, so the next rectangle comes from the new
        // amazon_rectangle key.
        assertEquals(Rectangle.Amazon, (AdController.nextRectangle() as RectangleAd).type)
    }
}
