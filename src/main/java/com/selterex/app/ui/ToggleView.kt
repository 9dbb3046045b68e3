package com.selterex.app.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One choice of a [com.selterex.app.ui.views.ToggleLayout]: a text drawn bold and fully opaque
 * while it is the selected one, faded otherwise.
 */
class ToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // A null typeface takes the default family in the given style.
        setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        // Unselected choices stay visible at half opacity.
        alpha = if (selected) 1f else 0.5f
    }
}
