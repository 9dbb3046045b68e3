package com.selterex.app.extensions

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.selterex.app.utils.ThemeUtils

/** Clicks closer together than this are dropped, so a double tap opens one screen. */
private const val CLICK_THROTTLE_MS = 800L

/**
 * Sets the start drawable and keeps the other three. With [useBounds] the drawable's own bounds
 * are kept (the caller has set them), otherwise its intrinsic size is used.
 */
fun TextView.setLeadingDrawable(drawable: Drawable?, useBounds: Boolean) {
    // compoundDrawablesRelative is ordered start, top, end, bottom, so indices 1 to 3 keep the
    // other sides.
    val current = compoundDrawablesRelative
    if (useBounds) setCompoundDrawablesRelative(drawable, current[1], current[2], current[3])
    else setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, current[1], current[2], current[3])
}

/**
 * Sets the end drawable and keeps the other three; [useBounds] as in [setLeadingDrawable].
 */
fun TextView.setTrailingDrawable(drawable: Drawable?, useBounds: Boolean) {
    val current = compoundDrawablesRelative
    // Index 2 is the end drawable; indices 0, 1 and 3 are kept.
    if (useBounds) setCompoundDrawablesRelative(current[0], current[1], drawable, current[3])
    else setCompoundDrawablesRelativeWithIntrinsicBounds(current[0], current[1], drawable, current[3])
}

/**
 * Passes a click on to [listener] only when the previous passed-on click is at least
 * CLICK_THROTTLE_MS old. Each call replaces the view's click listener and starts a fresh count.
 */
fun View.setThrottledClickListener(listener: View.OnClickListener) {
    // Each listener holds its own time, so two views never throttle each other.
    var lastClick: Long? = null
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        // The first click always passes. For clicks at 0, 500 and 900 ms, the first and third
        // pass, because 900 - 0 >= 800.
        if (last == null || now - last >= CLICK_THROTTLE_MS) {
            lastClick = now
            listener.onClick(view)
        }
    }
}

/**
 * A changed text fades in; the same text again is left alone, so an unchanged score does not blink.
 */
fun TextView.setTextAnimated(value: String) {
    // The comparison is on plain characters, so a styled text with the same characters counts as
    // unchanged.
    if (text?.toString() == value) return
    text = value
    // A running fade is cancelled so the new fade restarts from 0 rather than from a half-faded
    // alpha.
    animate().cancel()
    alpha = 0f
    animate().alpha(1f).setDuration(300L).start()
}

/**
 * Sets the text in the theme's main text colour: white on the dark theme, black on the light one.
 */
fun TextView.setThemedText(value: CharSequence) {
    text = value
    setTextColor(ThemeUtils.themedColor(android.R.color.white, android.R.color.black))
}

/**
 * Inflates [layout] with [parent]'s layout params, adds it as the parent's last child and returns
 * the inflated view (not the parent, as inflate(layout, parent, true) would).
 */
fun LayoutInflater.inflateView(@LayoutRes layout: Int, parent: ViewGroup): View {
    // With attachToRoot false, the parent supplies the layout params without adding the view, so
    // inflate returns the view itself.
    val view = inflate(layout, parent, false)
    parent.addView(view)
    return view
}
