package com.selterex.library.base.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.selterex.library.base.model.Game
import org.joda.time.LocalDate

/**
 * The schedule loaded from the scores server, ordered by start, and the day rules built on it.
 */
object GameRepo {
    /**
     * Replaced whole and never changed in place, so each reader works on one snapshot.
     */
    @Volatile
    private var all: List<Game> = emptyList()

    private val published = MutableLiveData<List<Game>>()

    val games: LiveData<List<Game>> get() = published

    fun all(): List<Game> = all

    fun game(id: Int): Game? = all.firstOrNull { it.id == id }

    fun gamesOn(day: LocalDate): List<Game> = all.filter { it.startDay.isEqual(day) }

    /** [teamId]'s games, from [from] to [to] inclusive when given. */
    fun gamesForTeam(teamId: Int, from: LocalDate? = null, to: LocalDate? = null): List<Game> = all.filter {
        (it.homeTeam?.id == teamId || it.awayTeam?.id == teamId) &&
                (from == null || !it.startDay.isBefore(from)) && (to == null || !it.startDay.isAfter(to))
    }

    /** [day] when it has games, else the first later day that has; [day] when none has. */
    fun currentOrNextDayWithGames(day: LocalDate): LocalDate =
        all.map { it.startDay }.filter { !it.isBefore(day) }.minOrNull() ?: day

    /** [day] when it has games, else the last earlier day that has; [day] when none has. */
    fun currentOrPreviousDayWithGames(day: LocalDate): LocalDate =
        all.map { it.startDay }.filter { !it.isAfter(day) }.maxOrNull() ?: day

    /**
     * The day to show for [day]: [day] when it has games, else the next day with games, else the
     * last one before it.
     */
    fun resolveDate(day: LocalDate): LocalDate {
        val next = currentOrNextDayWithGames(day)
        // Example: games on the 3rd and 9th; day 5 gives the 9th. Day 12 finds no later day, so it
        // gives the 9th.
        return if (gamesOn(next).isNotEmpty()) next else currentOrPreviousDayWithGames(day)
    }

    /** Replaces the schedule with [games]. */
    fun setGames(games: List<Game>) {
        // Ordering by id after start keeps games with the same start in a fixed order.
        all = games.sortedWith(compareBy<Game> { it.start }.thenBy { it.id })
        // postValue lets setGames run off the main thread. Posts made in quick succession may
        // reach observers only as the last one.
        published.postValue(all)
    }

    /**
     * Merges fresher copies of games (live ones) into the schedule: each replaces the game with its
     * id, or is added when it is new.
     */
    fun merge(games: List<Game>) {
        // An empty list leaves the schedule as is and publishes nothing.
        if (games.isEmpty()) return
        val current = all
        val fresh = games.associateBy { it.id }
        val known = current.map { it.id }.toSet()
        // Each replaced game keeps its place and new ones are appended; setGames then sorts
        // everything again by start.
        setGames(current.map { fresh[it.id] ?: it } + games.filter { it.id !in known })
    }
}
