package com.selterex.app.ui

import android.view.View
import com.selterex.app.ui.activities.BaseActivity
import com.selterex.app.ui.activities.NotificationActivity
import com.selterex.library.base.model.Game

/** The bell of a game row: a click or a long click opens the game's notification settings. */
class AlarmClickListener(private val game: Game, private val activity: BaseActivity) :
        View.OnClickListener, View.OnLongClickListener {

    override fun onClick(view: View) {
        NotificationActivity.openForGame(game, activity)
    }

    override fun onLongClick(view: View): Boolean {
        NotificationActivity.openForGame(game, activity)
        // Returning true consumes the long click, so no onClick follows it.
        return true
    }
}
