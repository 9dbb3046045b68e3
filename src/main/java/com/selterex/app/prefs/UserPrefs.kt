package com.selterex.app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.selterex.app.SportsApp
import org.json.JSONObject

/**
 * Values the app keeps for this user and install, stored in SharedPreferences "user_prefs".
 * Each read and write goes to the preferences, so a value set is seen at once everywhere.
 */
object UserPrefs {

    /**
     * This needs SportsApp.instance, so nothing can be read before onCreate sets it.
     * getSharedPreferences returns one cached object per name, so each access is a lookup, not a
     * file read. apply changes that cached object at once, which is why a set is seen straight
     * away.
     */
    private val prefs: SharedPreferences
        get() = SportsApp.instance.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    /** How many times the app has been started. */
    var launchCount: Int
        get() = prefs.getInt("launch_count", 0)
        set(value) = prefs.edit().putInt("launch_count", value).apply()

    /** When the app was first started (ms since the epoch), 0 before that. */
    var firstLaunchTime: Long
        get() = prefs.getLong("first_launch_time", 0L)
        set(value) = prefs.edit().putLong("first_launch_time", value).apply()

    /** Log level threshold sent by the server. */
    var hideLogs: Int
        get() = prefs.getInt("hide_logs", 100)
        set(value) = prefs.edit().putInt("hide_logs", value).apply()

    /** The server's clock at its last update response, or null when none was sent. */
    var serverTime: Long?
        get() = if (prefs.contains("server_time")) prefs.getLong("server_time", 0L) else null
        set(value) = prefs.edit().apply { if (value == null) remove("server_time") else putLong("server_time", value) }.apply()

    /** The tab the server asks the app to open on, or null. */
    var defaultTab: String?
        get() = prefs.getString("default_tab", null)
        set(value) = prefs.edit().putString("default_tab", value).apply()

    /** List position of the rectangle ad, -1 for none. */
    var gameListRectanglePosition: Int
        get() = prefs.getInt("game_list_rectangle_position", -1)
        set(value) = prefs.edit().putInt("game_list_rectangle_position", value).apply()

    /** Ad unit keys by ad network, as sent by the server; null when none were sent. */
    var adKeys: Map<String, String>?
        get() = prefs.getString("ad_keys", null)?.let { json ->
            val obj = JSONObject(json)
            // getString coerces non-string values. For example, {"admob":"k1","x":5} gives admob
            // to "k1" and x to "5".
            obj.keys().asSequence().associateWith { obj.getString(it) }
        }
        set(value) = prefs.edit().putString("ad_keys", value?.let { JSONObject(it).toString() }).apply()

    /** Whether the team notification banner row is shown; false for good once dismissed. */
    var showTeamBanner: Boolean
        get() = prefs.getBoolean("show_team_banner", true)
        set(value) = prefs.edit().putBoolean("show_team_banner", value).apply()

    /** Number of games in the list before the banner ad row; below 0 for no banner row. */
    var bannerAdAfter: Int
        get() = prefs.getInt("banner_ad_after", 2)
        set(value) = prefs.edit().putInt("banner_ad_after", value).apply()
}
