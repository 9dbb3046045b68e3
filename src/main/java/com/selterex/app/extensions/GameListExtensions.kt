package com.selterex.app.extensions

import com.selterex.app.model.GameFilter
import com.selterex.app.model.GameFilterType
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.Poll
import com.selterex.library.base.model.Team
import com.selterex.library.base.model.data.GameListViewModel
import org.joda.time.LocalDate

/**
 * The games of [week] when it is given, else of [date], that match at least one of [filters].
 * Without a week or a date there are no games.
 */
fun GameListViewModel.gamesForFilters(filters: List<GameFilter>, week: String?, date: LocalDate?): List<Game> {
    val games = when {
        // When both are given, the week wins and the date is ignored.
        week != null -> gamesForWeek(week)
        date != null -> gamesForDate(date)
        else -> emptyList()
    }
    // With an empty filter list, any() is false for every game, so the result is empty.
    return games.filter { game -> filters.any { game.matches(it) } }
}

/** The games of [week] that match at least one of [filters]. */
fun GameListViewModel.gamesForFilterWeek(filters: List<GameFilter>, week: String): List<Game> =
    gamesForFilters(filters, week, null)

/** A game matches a filter when either of its teams does. */
private fun Game.matches(filter: GameFilter): Boolean =
    listOfNotNull(homeTeam, awayTeam).any { it.matches(filter) }

private fun Team.matches(filter: GameFilter): Boolean = when (filter.type) {
    GameFilterType.team -> id == filter.value
    GameFilterType.conference -> conferenceId == filter.value
    GameFilterType.division -> divisionId == filter.value
    // A team without a rank counts as 0, so only a rank above 0 matches.
    GameFilterType.rankings -> (Poll.rankFor(this) ?: 0) > 0
    // Teams carry no college division, so no game matches this filter.
    GameFilterType.collegeDivision -> false
    // This filter ignores the filter's value.
    GameFilterType.favorites -> isFavorite
}
