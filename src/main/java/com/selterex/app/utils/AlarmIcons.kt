package com.selterex.app.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import com.selterex.app.SportsApp
import com.sports.scores.baseball.schedule.atlanta.braves.R

/**
 * The bells shown for alarms: on or off, in the dark or light theme's colours. They are loaded once
 * and reloaded by [update], e.g. after the theme or the alarms changed.
 */
object AlarmIcons {
    /**
     * The on and off bells. Null until first used or updated.
     */
    private var icons: Pair<Drawable?, Drawable?>? = null

    /**
     * Uses the application, not an activity, so the theme does not matter.
     */
    fun string(@StringRes resId: Int): String = SportsApp.instance.getString(resId)

    /** Reloads the bells from [activity]'s resources for the current theme. */
    fun update(activity: Activity) {
        // Replaces the cache; icons handed out earlier keep their old look.
        icons = load(activity)
    }

    /** A bell for one view: on when [on], else off. */
    fun iconFor(context: Context, on: Boolean): Drawable? {
        // Loads lazily on first use, with whatever context asks first.
        val (onIcon, offIcon) = icons ?: load(context).also { icons = it }
        // Each caller gets a new, mutated copy, so changing one view's bell leaves the cached one
        // and the others untouched.
        return (if (on) onIcon else offIcon)?.constantState?.newDrawable(context.resources)?.mutate()
    }

    private fun load(context: Context): Pair<Drawable?, Drawable?> = Pair(
            AppCompatResources.getDrawable(context, ThemeUtils.themedDrawable(R.drawable.icon_alarm_on_dark, R.drawable.icon_alarm_on_light)),
            AppCompatResources.getDrawable(context, ThemeUtils.themedDrawable(R.drawable.icon_alarm_off_dark, R.drawable.icon_alarm_off_light))
    )
}
