package com.selterex.library.base.extensions

import android.content.Context
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

// Span helpers: each styles the text from start up to end, which defaults to the end of the text.

private fun Spannable.span(what: Any, start: Int, end: Int) =
    setSpan(what, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

/** Scales the text by [size] (1 = unchanged). */
fun Spannable.setRelativeSize(size: Float, start: Int, end: Int = length) =
    span(RelativeSizeSpan(size), start, end)

/** Sets the font family, e.g. "sans-serif-light". */
fun Spannable.setFontFamily(family: String, start: Int, end: Int = length) =
    span(TypefaceSpan(family), start, end)

/** Colours the text. */
fun Spannable.colorSpan(@ColorInt color: Int, start: Int, end: Int = length) =
    span(ForegroundColorSpan(color), start, end)

/** Raises the text [level] steps above the baseline (1 = plain superscript). */
fun Spannable.superscript(level: Int, start: Int, end: Int = length) =
    repeat(level) { span(SuperscriptSpan(), start, end) }

/**
 * Draws the icon [iconRes] in place of the placeholder character at [index], at the icon's own size.
 */
fun Spannable.addIconSpan(context: Context, @DrawableRes iconRes: Int, index: Int = 0) {
    // If the drawable is not found, the text stays unchanged.
    val icon = ContextCompat.getDrawable(context, iconRes) ?: return
    // An ImageSpan draws within the drawable's bounds, which start empty; without this the icon
    // would not show.
    icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
    // Covers one character, so index must be below the text's length or setSpan throws.
    span(ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), index, index + 1)
}
