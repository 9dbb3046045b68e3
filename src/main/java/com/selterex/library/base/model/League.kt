package com.selterex.library.base.model

import com.selterex.library.base.network.objects
import org.json.JSONObject

/**
 * A league with its sport, conferences and divisions, as the scores server sends it.
 */
class League(json: JSONObject) {
    /**
     * id, key and sport are required: getInt, getString and getJSONObject throw JSONException when
     * one is missing, so the league fails to parse.
     */
    val id: Int = json.getInt("id")
    val key: String = json.getString("key")
    val name: String = json.optString("name")
    /**
     * Without shortName the key is upper-cased, e.g. "abc" gives "ABC".
     */
    val shortName: String = json.optString("shortName", key.uppercase())
    val sport = Sport(json.getJSONObject("sport"))

    /** Seconds between live refreshes of the game list. */
    val updateIntervalSeconds: Int = json.optInt("updateInterval", DEFAULT_UPDATE_SECONDS)

    /**
     * A missing array gives an empty map; associateBy keeps the last entry when two share an id.
     */
    val conferences: Map<Int, Conference> = json.objects("conferences").map { Conference(it) }.associateBy { it.id }
    val divisions: Map<Int, Division> = json.objects("divisions").map { Division(it) }.associateBy { it.id }

    /** The league's ranking poll, if it has one (see Poll). */
    val poll: JSONObject? = json.optJSONObject("poll")

    /** The sport: its name and the periods of a regulation game (9 innings for baseball). */
    class Sport(json: JSONObject) {
        val name: String = json.getString("name")
        val periods: Int = json.optInt("periods", 9)
    }

    class Conference(json: JSONObject) {
        val id: Int = json.getInt("id")
        val name: String = json.optString("name")
        val shortName: String = json.optString("shortName", name)
    }

    class Division(json: JSONObject) {
        val id: Int = json.getInt("id")
        val name: String = json.optString("name")
        val displayName: String = json.optString("displayName", name)
    }

    companion object {
        private const val DEFAULT_UPDATE_SECONDS = 30

        /** Milliseconds between live refreshes for [league]; the default interval without one. */
        fun gameUpdateInterval(league: League?): Long =
            (league?.updateIntervalSeconds ?: DEFAULT_UPDATE_SECONDS) * 1000L
    }
}
