package com.selterex.library.base.network

import android.content.Context
import com.selterex.app.SportsApp
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.League
import com.selterex.library.base.model.Team
import com.selterex.library.base.network.responses.AppUpdateResponse
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The scores server's calls. Each one blocks the calling thread (never call it on the main thread)
 * and throws IOException when the server can't be reached or answers with an error.
 */
object Api {

    /**
     * Applies to connecting and to reading separately, so one call can block longer than 15
     * seconds.
     */
    private const val TIMEOUT_MS = 15_000

    private val prefs
        get() = SportsApp.instance.getSharedPreferences("api", Context.MODE_PRIVATE)

    /**
     * The scores server's base URL, a stored setting; it defaults to the string resource
     * scores_server_url.
     */
    var baseUrl: String
        get() = prefs.getString("base_url", null) ?: SportsApp.instance.getString(R.string.scores_server_url)
        set(value) = prefs.edit().putString("base_url", value.trimEnd('/')).apply()

    fun league(key: String): League = League(getJson("leagues/$key"))

    fun teams(leagueKey: String): List<Team> = getJson("leagues/$leagueKey/teams").objects("teams").map { Team(it) }

    /** The whole schedule of the league. */
    fun games(leagueKey: String): List<Game> = getJson("leagues/$leagueKey/games").objects("games").map { Game(it) }

    /** The games in progress now. */
    fun liveGames(leagueKey: String): List<Game> = getJson("leagues/$leagueKey/games/live").objects("games").map { Game(it) }

    /** One game with its detail (odds, venue, weather, player stats). */
    fun game(id: Int): Game = Game(getJson("games/$id"))

    /** The server's settings for this app at [version] (its version code). */
    fun appUpdate(version: Int): AppUpdateResponse = AppUpdateResponse(getJson("app/update?platform=android&version=$version"))

    /** GETs [path] under [baseUrl] and parses the answer as a JSON object. */
    fun getJson(path: String): JSONObject {
        val connection = URL("$baseUrl/$path").openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            // Any answer other than 200, even another 2xx code, throws.
            if (code != HttpURLConnection.HTTP_OK) throw IOException("GET $path: HTTP $code")
            // The whole body is read before parsing. A body that isn't a JSON object throws
            // JSONException, not IOException.
            return JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            // In finally, so the connection is released on a thrown error too.
            connection.disconnect()
        }
    }
}
