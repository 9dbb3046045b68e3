/*
 * Observes the team view model and, on each update, sorts the teams by full name, stores them and
 * rebuilds the list adapter from that same order, so the position of a tapped row indexes the
 * stored list.
 */
package com.selterex.app.ui.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.viewModels
import com.selterex.library.base.model.Team
import com.selterex.library.base.model.data.TeamViewModel
import com.sports.scores.baseball.schedule.atlanta.braves.R

/** The league's teams; a tap on one opens that team's notification settings. */
class TeamListActivity : SportsActivity() {

    private val teamModel: TeamViewModel by viewModels()
    /**
     * Kept in the adapter's row order; empty until the first update, while the list has no rows to
     * tap.
     */
    private var teams = emptyList<Team>()

    override fun getLayoutResourceId(): Int = R.layout.activity_team_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val teamList = findViewById<ListView>(R.id.teamList)
        teamList.setOnItemClickListener { _, _, position, _ ->
            NotificationActivity.openForTeam(teams[position], this)
        }
        teamModel.teamsObservable.observe(this) {
            teams = it.sortedBy { team -> team.fullName }
            teamList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, teams.map { team -> team.fullName })
        }
    }
}
