package com.selterex.library.base.model.data

import androidx.lifecycle.ViewModel
import com.selterex.app.global.Globals
import com.selterex.library.base.model.League

/**
 * The app's league: its conferences and divisions by id (empty until the league is loaded).
 */
class LeagueViewModel : ViewModel() {

    /**
     * Read anew on each access, so it reflects a league loaded later.
     */
    val conferences: Map<Int, League.Conference>
        get() = Globals.currentLeague()?.conferences.orEmpty()

    val divisions: Map<Int, League.Division>
        get() = Globals.currentLeague()?.divisions.orEmpty()
}
