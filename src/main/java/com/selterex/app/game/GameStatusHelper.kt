package com.selterex.app.game

import com.selterex.app.model.Settings
import com.selterex.library.base.model.Game

/**
 * Decides whether a game's score and result are kept hidden.
 */
object GameStatusHelper {

    /** True when the user hides scores and [game] has started, so there is something to hide. */
    fun isStatusHidden(game: Game): Boolean = Settings.instance.hideScores && game.hasStarted
}
