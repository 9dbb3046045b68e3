package com.selterex.app.utils

import com.selterex.app.SportsApp
import kotlin.math.roundToInt

/**
 * Conversions from density-independent pixels, using the app's current display metrics.
 */
object DensityUtils {

    /**
     * Read on each call, so a change of display metrics is picked up. For example, 6 dp at density
     * 2.75 is 16.5, rounded to 17 px.
     */
    private val density: Float
        get() = SportsApp.instance.resources.displayMetrics.density

    /** [dp] in whole pixels, rounded. */
    fun dpToPx(dp: Number): Int = (dp.toFloat() * density).roundToInt()

    /** [dp] in pixels, unrounded. */
    fun dpToFloat(dp: Number): Float = dp.toFloat() * density

    /** The screen's current width in dp. */
    val screenWidthDp: Int
        get() = SportsApp.instance.resources.configuration.screenWidthDp
}
