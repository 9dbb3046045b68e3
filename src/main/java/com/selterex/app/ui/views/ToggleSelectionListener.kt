package com.selterex.app.ui.views

import com.selterex.app.ui.ToggleView

/**
 * Told which toggle of a [ToggleLayout] the user tapped.
 */
interface ToggleSelectionListener {
    /**
     * Also called when the user taps the toggle that is already selected.
     */
    fun onToggleSelected(view: ToggleView)
}
