package com.selterex.library.base.model.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.League
import com.selterex.library.base.network.Api
import com.selterex.library.base.repository.GameRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import timber.log.Timber

/**
 * The schedule for the game list and the screens opened from it.
 */
class GameListViewModel : ViewModel() {

    /** The whole schedule, published on every load and live refresh. */
    val games: LiveData<List<Game>> = GameRepo.games

    fun game(id: Int): Game? = GameRepo.game(id)

    fun gamesForDate(day: LocalDate): List<Game> = GameRepo.gamesOn(day)

    fun gamesForTeam(teamId: Int): List<Game> = GameRepo.gamesForTeam(teamId)

    fun gamesForTeam(teamId: Int, from: LocalDate, to: LocalDate): List<Game> = GameRepo.gamesForTeam(teamId, from, to)

    /**
     * Matches the exact week label and scans the whole schedule on every call.
     */
    fun gamesForWeek(week: String): List<Game> = GameRepo.all().filter { it.weekDisplay == week }

    fun currentOrNextDayWithGames(day: LocalDate): LocalDate = GameRepo.currentOrNextDayWithGames(day)

    fun currentOrPreviousDayWithGames(day: LocalDate): LocalDate = GameRepo.currentOrPreviousDayWithGames(day)

    /** The week label of the games on [day], or of the next day with games; empty without weeks. */
    fun footballWeekForDate(day: LocalDate): String =
        GameRepo.gamesOn(currentOrNextDayWithGames(day)).firstOrNull()?.weekDisplay.orEmpty()

    /**
     * Fetches [league]'s live games off the main thread and merges them into the schedule, which
     * then publishes [games]. A failure is logged and changes nothing.
     */
    fun refreshLiveGames(league: League?): Job? {
        // Without a league nothing is fetched and no job is returned.
        league ?: return null
        // On IO because Api calls block the calling thread.
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                // merge publishes through postValue, so it may run on this background thread.
                GameRepo.merge(Api.liveGames(league.key))
            } catch (e: Exception) {
                Timber.w(e, "refreshLiveGames")
            }
        }
    }
}
