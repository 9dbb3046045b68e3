package com.selterex.app.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.selterex.app.ui.ToggleView

/**
 * A row of [ToggleView] children of which exactly one is selected; a tap selects the tapped one.
 */
class ToggleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Recomputed on each use, so children added later count. Children that are not ToggleViews are
     * skipped.
     */
    private val toggles: List<ToggleView>
        get() = (0 until childCount).mapNotNull { getChildAt(it) as? ToggleView }

    /**
     * Selects the toggle whose id is selectedId without telling the listener; the listener hears
     * of every later tap, after the tapped toggle has become the selected one.
     */
    fun setUp(selectedId: Int, listener: ToggleSelectionListener) {
        toggles.forEach { toggle ->
            toggle.isSelected = toggle.id == selectedId
            // Replaces any earlier click listener, so calling setUp again does not stack
            // listeners.
            toggle.setOnClickListener {
                // The others are deselected before the listener runs, so it sees the final
                // selection.
                toggles.forEach { it.isSelected = it === toggle }
                listener.onToggleSelected(toggle)
            }
        }
    }
}
