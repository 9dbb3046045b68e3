package com.selterex.app.global

import com.selterex.app.AppConfig
import com.selterex.app.SportsApp
import com.selterex.library.base.model.Poll
import com.selterex.library.base.network.Api
import com.selterex.library.base.repository.GameRepo
import com.selterex.library.base.repository.LeagueRepo
import com.selterex.library.base.repository.TeamRepo
import timber.log.Timber

/**
 * Loads what the app shows from the scores server: the league, its teams, the schedule and the
 * server's settings.
 */
object Initialization {

    /**
     * Fetches the league, teams, schedule and app-update response into the repositories and
     * AppConfig, on the calling thread (never the main one). Without [force] nothing is fetched
     * once the data is loaded. Throws when the server can't be reached.
     */
    @Synchronized
    fun initialize(force: Boolean) {
        // @Synchronized makes a concurrent second caller wait, then return here once the first has
        // loaded the data.
        if (!force && LeagueRepo.isOnline()) return

        // All three fetches run before anything is stored, so a failure here leaves the
        // repositories as they were.
        val league = Api.league(Globals.leagueKey())
        val teams = Api.teams(league.key)
        val games = Api.games(league.key)
        LeagueRepo.put(league)
        Poll.load(league.poll)
        TeamRepo.setTeams(teams)
        GameRepo.setGames(games)
        LeagueRepo.setLoaded()
        Timber.i("loaded ${league.key}: ${teams.size} teams, ${games.size} games")

        // This is fetched after the league data is stored, so a failure here still leaves the
        // lists filled.
        AppConfig.applyUpdate(Api.appUpdate(appVersion()))
    }

    private fun appVersion(): Int {
        val app = SportsApp.instance
        // versionCode is deprecated in favour of longVersionCode, but Api.appUpdate takes the Int
        // form.
        @Suppress("DEPRECATION")
        return app.packageManager.getPackageInfo(app.packageName, 0).versionCode
    }
}
