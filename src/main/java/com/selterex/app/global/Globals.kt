package com.selterex.app.global

import com.selterex.library.base.model.League
import com.selterex.library.base.repository.LeagueRepo

/**
 * The league and team this app is built for.
 */
object Globals {
    /**
     * This key finds the league in LeagueRepo and is sent to the server when fetching it.
     */
    private const val LEAGUE_KEY = "mlb"
    private const val TEAM_KEY = "atl"

    fun leagueKey(): String = LEAGUE_KEY

    fun teamKey(): String = TEAM_KEY

    /** The app's league, null until it is loaded. */
    fun currentLeague(): League? = LeagueRepo.findByKey(leagueKey())
}
