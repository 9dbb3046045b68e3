package com.selterex.app.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.selterex.app.model.GameFilter
import com.selterex.app.model.GameFilterType
import com.selterex.app.model.data.GameFilterViewModel

/**
 * The game list filtered to one team: it shows the team's month, and the arrows step by month.
 */
class TeamActivity : MainActivity() {

    /**
     * Activity-scoped, so the model survives recreation.
     */
    private val filterModel: GameFilterViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every create. A missing extra gives team id 0. The filter list is replaced, not
        // appended to.
        filterModel.setFilters(listOf(GameFilter(GameFilterType.team, intent.getIntExtra(EXTRA_TEAM_ID, 0))))
    }

    companion object {
        /**
         * The same key is written by launch and read in onCreate.
         */
        private const val EXTRA_TEAM_ID = "tid"

        /** Opens the schedule of the team [teamId]. */
        fun launch(teamId: Int, context: Context) {
            context.startActivity(Intent(context, TeamActivity::class.java).putExtra(EXTRA_TEAM_ID, teamId))
        }
    }
}
