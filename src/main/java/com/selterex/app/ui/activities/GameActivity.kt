package com.selterex.app.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.selterex.app.ui.fragments.game.MatchupFragment
import com.selterex.app.ui.views.GameHeaderView
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.data.GameViewModel
import com.sports.scores.baseball.schedule.atlanta.braves.R
import timber.log.Timber

/**
 * One game: its header (teams, scores, status, live field) above the matchup. Opened from a game
 * row and from the widget, both with the game's id in the extra "gid".
 */
class GameActivity : SportsActivity() {

    // MatchupFragment reads the same view model through activityViewModels.
    private val model by viewModels<GameViewModel>()

    override fun getLayoutResourceId(): Int = R.layout.activity_game

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is 0 when the extra is missing, and is passed to load unchanged.
        val gameId = intent.getIntExtra(EXTRA_GAME_ID, 0)

        // Each new result updates the header; the matchup is added only once.
        model.gameObservable.observe(this, Observer { result: Result<Game> ->
            result.onSuccess { game ->
                findViewById<GameHeaderView>(R.id.gameHeader).updateGame(game)
                // The matchup reads the view model's game when its views are made, so it is added
                // once the first game has loaded.
                if (supportFragmentManager.findFragmentById(R.id.matchupContainer) == null) {
                    // This is checked first, so later game updates do not add a second matchup.
                    // After recreation, the fragment manager restores the existing one, so none is
                    // added then either.
                    supportFragmentManager.beginTransaction()
                        .add(R.id.matchupContainer, MatchupFragment.newInstance())
                        .commit()
                }
            }.onFailure {
                // A failure is only logged; the header keeps whatever it last showed.
                Timber.e(it, "Game %d could not be loaded", gameId)
            }
        })
        model.load(gameId)
    }

    companion object {
        private const val EXTRA_GAME_ID = "gid"

        /**
         * Any opener that builds its own intent must also put the id under "gid".
         */
        fun start(gameId: Int, activity: Activity) {
            activity.startActivity(Intent(activity, GameActivity::class.java).putExtra(EXTRA_GAME_ID, gameId))
        }
    }
}
