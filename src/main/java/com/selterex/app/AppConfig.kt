/*
 * Exposes app-wide configuration derived from the league and team keys in Globals, and applies a
 * server update response to preferences, settings and ad pools. applyUpdate is the only writer of
 * alertInfo, showUpgrade and showInterstitial. Because shouldPromptRating reads showInterstitial,
 * it stays false until an update that sets it has been applied. The team getter resolves the team
 * id once, caches it, and looks the team up by id on each read.
 */
package com.selterex.app

import android.text.format.DateUtils
import androidx.annotation.DrawableRes
import com.selterex.app.ads.AdController
import com.selterex.app.global.Globals
import com.selterex.app.model.Settings
import com.selterex.app.model.Waterfall
import com.selterex.app.prefs.UserPrefs
import com.selterex.library.base.model.AlertInfo
import com.selterex.library.base.model.League
import com.selterex.library.base.model.Team
import com.selterex.library.base.network.responses.AppUpdateResponse
import com.selterex.library.base.repository.LeagueRepo
import com.selterex.library.base.repository.TeamRepo
import com.sports.scores.baseball.schedule.atlanta.braves.R

object AppConfig {

    var alertInfo: AlertInfo? = null
        private set
    var showUpgrade = false
        private set

    private var showInterstitial = false

    private var cachedTeamId: Int = 0

    /**
     * Throws a NullPointerException if no league matches the current league key.
     */
    val league: League
        get() = LeagueRepo.findByKey(Globals.leagueKey())!!

    val sportName: String
        get() = league.sport.name

    val team: Team?
        get() {
            // Zero means the id has not been resolved yet. If the key lookup fails, the id stays 0
            // and the lookup is retried on the next read.
            if (cachedTeamId == 0) {
                cachedTeamId = TeamRepo.findByKey(Globals.teamKey())?.id ?: 0
            }
            return TeamRepo.findById(cachedTeamId)
        }

    @DrawableRes
    val menuIconRes = R.drawable.menu_baseball

    val isOnline: Boolean
        get() = LeagueRepo.isOnline()

    val isOffline: Boolean
        get() = !isOnline

    val isDarkTheme: Boolean
        get() = Settings.instance.darkTheme

    val teamNickname: String
        get() {
            // Any key outside this list yields an empty string.
            return when (Globals.teamKey()) {
                "ari" -> "Diamondbacks"
                "atl" -> "Braves"
                "bal" -> "Orioles"
                "bos" -> "Red Sox"
                "chc" -> "Cubs"
                "chw" -> "White Sox"
                "cin" -> "Reds"
                "cle" -> "Indians"
                "col" -> "Rockies"
                "det" -> "Tigers"
                "hou" -> "Astros"
                "kc" -> "Royals"
                "laa" -> "Angels"
                "lad" -> "Dodgers"
                "mia" -> "Marlins"
                "mil" -> "Brewers"
                "min" -> "Twins"
                "nym" -> "Mets"
                "nyy" -> "Yankees"
                "oak" -> "Athletics"
                "phi" -> "Phillies"
                "pit" -> "Pirates"
                "sd" -> "Padres"
                "sea" -> "Mariners"
                "sf" -> "Giants"
                "stl" -> "Cardinals"
                "tb" -> "Rays"
                "tex" -> "Rangers"
                "tor" -> "Blue Jays"
                "wsh" -> "Nationals"
                else -> ""
            }
        }

    /**
     * Returns null when player pictures are turned off in settings. Otherwise it pairs the URL
     * built from externalId with a fixed value.
     */
    fun getPlayerHeadshot(externalId: String): Pair<String, Double>? {
        return if (!Settings.instance.showPlayerPics) null
        else Pair("http://mlb.mlb.com/mlb/images/players/head_shot/$externalId.jpg", 0.665)
    }

    val shouldPromptRating: Boolean
        get()  {
            // A launch count of 4 or more is required, and more than six days must have passed
            // since the first launch. For example, 4 launches over 7 days qualifies, while 3
            // launches does not.
            return showInterstitial && UserPrefs.launchCount > 3
                    && (System.currentTimeMillis() - UserPrefs.firstLaunchTime) > (DateUtils.DAY_IN_MILLIS * 6)
        }

    fun applyUpdate(response: AppUpdateResponse?) {
        // A null response leaves all state unchanged.
        if (response == null) return

        showInterstitial = response.showInterstitial
        // Missing values fall back to 100 and -1.
        UserPrefs.hideLogs = response.hideLogs ?: 100
        UserPrefs.serverTime = response.serverTime
        UserPrefs.defaultTab = response.defaultTab
        UserPrefs.gameListRectanglePosition = response.gameListRectanglePosition ?: -1
        showUpgrade = response.showUpgrade

        // An empty map keeps the previous waterfalls and pools. The assignment must come before
        // reloadAds, because the pools are rebuilt from Settings.instance.adWaterfalls.
        if (response.waterfalls.isNotEmpty()) {
            Settings.instance.adWaterfalls = response.waterfalls.map { Waterfall(it.key, it.value) }
            AdController.reloadAds()
        }

        UserPrefs.adKeys = response.adKeys
        alertInfo = response.alertInfo

        // The server can only turn hidden features on here, never off.
        if (response.showHiddenFeatures && !Settings.instance.showHiddenFeatures) {
            Settings.instance.showHiddenFeatures = true
        }

        Settings.instance.showPlayerPics = response.showPlayerPics
        // Persists all the settings changes above in one save.
        Settings.instance.save()
    }


}
