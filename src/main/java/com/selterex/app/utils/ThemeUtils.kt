package com.selterex.app.utils

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.selterex.app.SportsApp
import com.selterex.app.model.Settings

/**
 * Picks the dark or the light variant of a resource, following [Settings.darkTheme].
 */
object ThemeUtils {

    /** The colour of [dark] when the dark theme is on, else of [light]. */
    @ColorInt
    fun themedColor(@ColorRes dark: Int, @ColorRes light: Int): Int =
        ContextCompat.getColor(SportsApp.instance, if (Settings.instance.darkTheme) dark else light)

    /** [dark] when the dark theme is on, else [light]. */
    @DrawableRes
    fun themedDrawable(@DrawableRes dark: Int, @DrawableRes light: Int): Int =
        if (Settings.instance.darkTheme) dark else light
}
