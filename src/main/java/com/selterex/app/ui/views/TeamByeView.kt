package com.selterex.app.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.library.base.repository.TeamRepo
import com.sports.scores.baseball.schedule.atlanta.braves.R

/**
 * A bye week in a team's schedule: the team's name, when known, and the bye text.
 */
class TeamByeView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    fun bind(teamId: Int) {
        val bye = context.getString(R.string.team_bye)
        // An unknown team shows the bye text alone; otherwise "<name>: <bye text>".
        text = TeamRepo.findById(teamId)?.let { "${it.name}: $bye" } ?: bye
    }
}
