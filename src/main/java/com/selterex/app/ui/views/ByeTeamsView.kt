package com.selterex.app.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.library.base.model.data.TeamViewModel
import com.sports.scores.baseball.schedule.atlanta.braves.R

/**
 * The last row of a week: the names of the teams without a game that week.
 */
class ByeTeamsView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    /**
     * Teams not known to [teamModel] are left out of the line.
     */
    fun bind(byeTeamIds: List<Int>, teamModel: TeamViewModel) {
        // Ids with no team are skipped. With no names left, the string is still shown with an
        // empty list.
        val names = byeTeamIds.mapNotNull { teamModel.team(it)?.name }
        // Names are joined with ", " into the bye_teams string.
        text = context.getString(R.string.bye_teams, names.joinToString(", "))
    }
}
