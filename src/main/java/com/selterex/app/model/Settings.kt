package com.selterex.app.model

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.selterex.app.SportsApp
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * The user's settings and those the server sends, stored in SharedPreferences "settings".
 * Values are read once when [instance] is first used; [save] writes them all back.
 */
class Settings private constructor(private val app: SportsApp) {

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private val prefs: SharedPreferences = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Fields are read once, in the constructor. Later changes live only in this object until
     * save() writes them.
     */
    var darkTheme: Boolean = prefs.getBoolean("dark_theme", false)
    var showPlayerPics: Boolean = prefs.getBoolean("show_player_pics", true)
    var showHiddenFeatures: Boolean = prefs.getBoolean("show_hidden_features", false)
    var showTvInGameList: Boolean = prefs.getBoolean("show_tv_in_game_list", true)
    var showRadioInGameList: Boolean = prefs.getBoolean("show_radio_in_game_list", true)
    var showLogos: Boolean = prefs.getBoolean("show_logos", true)
    var showLongTeamNames: Boolean = prefs.getBoolean("show_long_team_names", false)
    var showOdds: Boolean = prefs.getBoolean("show_odds", true)

    /** Hides scores and results of games that have started. */
    var hideScores: Boolean = prefs.getBoolean("hide_scores", false)

    /** Default minutes before a game start for the game-start notification. */
    var alarmTime: Int = prefs.getInt("alarm_time", 15)

    /** Ad waterfalls sent by the server, null until it sends some. */
    var adWaterfalls: List<Waterfall>? = prefs.getString("ad_waterfalls", null)?.let { readWaterfalls(it) }

    /** Colours of the current theme (light or dark). */
    val theme: Theme
        get() = Theme(darkTheme)

    fun save() {
        // apply changes the in-memory preferences at once and writes to disk in the background. A
        // null string for ad_waterfalls removes the key.
        prefs.edit()
            .putBoolean("dark_theme", darkTheme)
            .putBoolean("show_player_pics", showPlayerPics)
            .putBoolean("show_hidden_features", showHiddenFeatures)
            .putBoolean("show_tv_in_game_list", showTvInGameList)
            .putBoolean("show_radio_in_game_list", showRadioInGameList)
            .putBoolean("show_logos", showLogos)
            .putBoolean("show_long_team_names", showLongTeamNames)
            .putBoolean("show_odds", showOdds)
            .putBoolean("hide_scores", hideScores)
            .putInt("alarm_time", alarmTime)
            .putString("ad_waterfalls", adWaterfalls?.let { writeWaterfalls(it) })
            .apply()
    }

    /** Each waterfall as {"percent": n, "adKeys": [...]} in a JSON array. */
    private fun writeWaterfalls(waterfalls: List<Waterfall>): String = JSONArray().apply {
        // For example, this writes [{"percent":50,"adKeys":["admob_banner","admob_native"]}].
        waterfalls.forEach { w -> put(JSONObject().put("percent", w.percent).put("adKeys", JSONArray(w.adKeys))) }
    }.toString()

    private fun readWaterfalls(json: String): List<Waterfall> {
        // JSON that does not parse throws a JSONException here, while the instance is being built.
        val array = JSONArray(json)
        return (0 until array.length()).map { i ->
            val w = array.getJSONObject(i)
            val keys = w.getJSONArray("adKeys")
            // Keys stay strings here; Waterfall.ads turns them into ads on first use.
            Waterfall(w.getInt("percent"), (0 until keys.length()).map { keys.getString(it) })
        }
    }

    /** The theme colours: the header colour and the list rows' background. */
    inner class Theme(private val dark: Boolean) {

        /**
         * The colour is read when the Theme is made. The theme getter builds a new one, so it
         * follows darkTheme.
         */
        @ColorInt
        val color: Int = ContextCompat.getColor(app, if (dark) R.color.theme_dark else R.color.theme_light)

        /** A new row background: the list colour with a ripple when touched. */
        fun rippleListDrawable(): Drawable {
            val list = ContextCompat.getColor(app, if (dark) R.color.list_background_dark else R.color.list_background_light)
            val ripple = ContextCompat.getColor(app, if (dark) R.color.list_ripple_dark else R.color.list_ripple_light)
            // With a null mask, the ripple is bounded by the colour drawable beneath it.
            return RippleDrawable(ColorStateList.valueOf(ripple), ColorDrawable(list), null)
        }
    }

    companion object {
        private var current: Settings? = null

        /** The settings of the running app, loaded from SharedPreferences on first use. */
        val instance: Settings
            /**
             * A new object is built when SportsApp.instance is another application object, as when
             * onCreate runs again. It rereads the preferences, so unsaved changes on the old one
             * are lost.
             */
            @Synchronized get() = current?.takeIf { it.app === SportsApp.instance }
                ?: Settings(SportsApp.instance).also { current = it }
    }
}
