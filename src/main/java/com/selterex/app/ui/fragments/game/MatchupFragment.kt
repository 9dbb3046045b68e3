/*
 * Renders a game's matchup screen from the activity-scoped GameViewModel: broadcast channels with
 * icons, the odds line, a venue text built from bowl, stadium and weather, and away and home
 * player-stat tables switched by a toggle bar. onViewCreated fills the static labels, wires the
 * toggle, then calls updateViews once and again on each non-null result from gameObservable. Every
 * update reads the game afresh through the model, so repeated calls simply redraw from its current
 * state.
 */
package com.selterex.app.ui.fragments.game

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.selterex.app.ui.ToggleView
import com.selterex.app.ui.fragments.BaseFragment
import com.selterex.app.ui.stats.StatsScrollingTable
import com.selterex.app.ui.views.ToggleLayout
import com.selterex.app.ui.views.ToggleSelectionListener
import com.selterex.library.base.extensions.addIconSpan
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.data.GameViewModel
import com.sports.scores.baseball.schedule.atlanta.braves.R

// Lookups of the fragment_game_matchup views, read as requireView().X.
private val View.channels get() = findViewById<TextView>(R.id.channels)
private val View.emptyMessage get() = findViewById<TextView>(R.id.emptyMessage)
private val View.statsContainer get() = findViewById<View>(R.id.statsContainer)
private val View.toggleLayout get() = findViewById<ToggleLayout>(R.id.toggleLayout)
private val View.odds get() = findViewById<TextView>(R.id.odds)
private val View.venue get() = findViewById<TextView>(R.id.venue)
private val View.homeStats get() = findViewById<StatsScrollingTable>(R.id.homeStats)
private val View.awayStats get() = findViewById<StatsScrollingTable>(R.id.awayStats)
private val View.homeToggle get() = findViewById<ToggleView>(R.id.homeToggle)
private val View.awayToggle get() = findViewById<ToggleView>(R.id.awayToggle)

class MatchupFragment : BaseFragment() {

    override val layoutResourceId = R.layout.fragment_game_matchup

    private val model by activityViewModels<GameViewModel>()
    // A getter rather than a stored value, so each update reads whatever game the model holds at
    // that moment.
    private val game: Game get() = model.game

    // Set in onViewCreated; the toggle listener and updateViews reach the tables through these
    // fields.
    private var homeStatsTable: StatsScrollingTable? = null
    private var awayStatsTable: StatsScrollingTable? = null

    private fun updateChannels() {
        // Null, empty and whitespace-only values all count as absent, and the channel line is
        // hidden only when both are absent.
        val broadcastIsEmpty = game.tv.isNullOrBlank() && game.radio.isNullOrBlank()
        if (broadcastIsEmpty) {
            requireView().channels?.visibility = GONE
            return
        }

        val ss = SpannableStringBuilder()

        // each line starts with a placeholder character for its icon
        if (!game.tv.isNullOrBlank()) {
            ss.append("a ").append(game.tv)
            // The offset passed is where this line's placeholder character sits, which is 0 for
            // the first line.
            ss.addIconSpan(requireContext(), R.drawable.icon_tv, 0)
        }
        if (!game.radio.isNullOrBlank()) {
            // Example: tv "FOX" gives "a FOX", length 5; the newline makes start 6, the index of
            // the radio line's placeholder.
            var start = ss.length
            if (start > 0) {
                ss.append("\n")
                start++
            }
            ss.append("a ").append(game.radio)
            ss.addIconSpan(requireContext(), R.drawable.icon_radio, start)
        }
        requireView().channels?.also {
            it.text = ss
            it.visibility = VISIBLE
        }
    }

    private fun updateEmptyState(tablesEmpty: Boolean) {
        // The empty message and the stats area with its toggle bar are always shown opposite to
        // each other.
        requireView().emptyMessage?.run { visibility = if (tablesEmpty) VISIBLE else GONE }
        requireView().statsContainer?.run { visibility = if (tablesEmpty) GONE else VISIBLE }
        requireView().toggleLayout?.visibility = if (tablesEmpty) GONE else VISIBLE
    }

    private fun updateWeatherOddsStadium() {
        val oddsDisplayLine = game.oddsDisplayLine
        // Bowl, stadium and weather blurb are joined by newlines in that order; with bowl null,
        // stadium "Park" and blurb "Sunny" the text is "Park\nSunny".
        var bowlStadiumStr: String = game.bowl ?: ""
        game.stadium?.let {
            bowlStadiumStr = if (bowlStadiumStr.isBlank()) {
                it
            } else {
                "$bowlStadiumStr\n$it"
            }
        }

        if (oddsDisplayLine.isNotBlank()) {
            requireView().odds?.run {
                text = oddsDisplayLine
                visibility = VISIBLE
            }
        } else {
            requireView().odds?.visibility = GONE
        }

        game.listPreview?.weather?.blurb?.let {
            bowlStadiumStr = if (bowlStadiumStr.isNotBlank()) {
                "$bowlStadiumStr\n$it"
            } else {
                it
            }
        }

        if (bowlStadiumStr.isBlank()) {
            requireView().venue?.visibility = GONE
        } else {
            requireView().venue?.run {
                text = bowlStadiumStr
                visibility = VISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first matching case wins, so a cancelled or postponed preseason game gets the empty
        // string text.
        requireView().emptyMessage.setText(
            when {
                model.game.isCancelledOrPostponed -> R.string.empty_string
                model.game.isPreseason -> R.string.game_empty_matchup_preseason
                else -> R.string.game_empty_matchup_mlb
            }
        )

        homeStatsTable = requireView().homeStats
        // Starts visible to match the away toggle, which setUp below receives as its initial
        // selection.
        awayStatsTable = requireView().awayStats.apply {
            visibility = VISIBLE
        }

        requireView().homeToggle.text = game.homeTeamName
        requireView().awayToggle.text = game.awayTeamName

        requireView().toggleLayout.setUp(requireView().awayToggle.id, object : ToggleSelectionListener {
            override fun onToggleSelected(view: ToggleView) {
                homeStatsTable?.visibility = if (view.id == R.id.homeToggle) VISIBLE else GONE
                awayStatsTable?.visibility = if (view.id == R.id.awayToggle) VISIBLE else GONE
            }
        })

        // Failed or null results are ignored and leave the last render on screen; updateViews
        // reads model.game, not the emitted value.
        model.gameObservable.observe(viewLifecycleOwner, Observer { result: Result<Game> ->
            if (result.getOrNull() != null) {
                updateViews()
            }
        })

        // Renders immediately with the current game instead of waiting for the observable to emit.
        updateViews()
    }

    fun updateViews() {
        updateWeatherOddsStadium()
        updateChannels()

        // Rows are replaced only when a list is present; a null list leaves the previously set
        // rows in place.
        game.preview?.awayPlayerStats?.let {
            awayStatsTable?.setRows(it)
        }

        game.preview?.homePlayerStats?.let {
            homeStatsTable?.setRows(it)
        }

        // Only the away list decides the empty state, so home stats alone still show the empty
        // message.
        updateEmptyState(game.preview?.awayPlayerStats.isNullOrEmpty())
    }

    companion object {
        /**
         * Takes no arguments; the fragment gets its game from the shared view model.
         */
        fun newInstance(): MatchupFragment = MatchupFragment()

    }

}
