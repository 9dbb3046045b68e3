package com.selterex.library.base.model

import android.content.Context
import android.content.SharedPreferences
import com.selterex.app.SportsApp
import org.json.JSONObject

/**
 * Something a user can set notifications for: a game or a team. [alarmId] is the key its alarm is
 * stored under.
 */
interface Alarmable {
    /**
     * Also the key in the "alarms" preferences.
     */
    val alarmId: String
}

/**
 * The notifications chosen for one game or team, stored on the device under [id]. [gameStart] is
 * the lead time in minutes before the start of a game, or null when no game-start notification is
 * wanted.
 */
class Alarm(val id: String) {
    /**
     * 0 is a lead time (at the start), not the same as null.
     */
    var gameStart: Int? = null
    var score = false
    var gameEnd = false
    var periodEnd = false
    var overtime = false
    var closeGame = false
    var redZone = false

    val hasGameStartNotification: Boolean
        get() = gameStart != null

    /** True when no notification at all is on. */
    val isEmpty: Boolean
        get() = !hasGameStartNotification && !score && !gameEnd && !periodEnd && !overtime && !closeGame && !redZone

    /**
     * Turns on every notification [other] has on; a game-start lead time of [other] replaces this
     * one's, so of several sources the last one's lead time wins.
     */
    fun updateFrom(other: Alarm) {
        // A null lead time in other keeps this one's.
        other.gameStart?.let { gameStart = it }
        // Combined with OR, so merging never turns a notification off.
        score = score || other.score
        gameEnd = gameEnd || other.gameEnd
        periodEnd = periodEnd || other.periodEnd
        overtime = overtime || other.overtime
        closeGame = closeGame || other.closeGame
        redZone = redZone || other.redZone
    }

    /**
     * Keys match those read in stored.
     */
    private fun toJson(): String = JSONObject().apply {
        // Without a lead time the key is left out; stored reads its absence as null.
        gameStart?.let { put("gameStart", it) }
        put("score", score)
        put("gameEnd", gameEnd)
        put("periodEnd", periodEnd)
        put("overtime", overtime)
        put("closeGame", closeGame)
        put("redZone", redZone)
    }.toString()

    /** The alarms kept on the device: SharedPreferences "alarms", one JSON text per alarm id. */
    companion object Store {
        // Fetched on each use.
        private val prefs: SharedPreferences
            get() = SportsApp.instance.getSharedPreferences("alarms", Context.MODE_PRIVATE)

        /** The stored alarm with this id, or null. */
        fun stored(id: String): Alarm? {
            // An id with nothing stored gives null.
            val text = prefs.getString(id, null) ?: return null
            // Text that is not JSON throws JSONException.
            val json = JSONObject(text)
            return Alarm(id).apply {
                gameStart = if (json.has("gameStart")) json.getInt("gameStart") else null
                // A missing key reads as off.
                score = json.optBoolean("score")
                gameEnd = json.optBoolean("gameEnd")
                periodEnd = json.optBoolean("periodEnd")
                overtime = json.optBoolean("overtime")
                closeGame = json.optBoolean("closeGame")
                redZone = json.optBoolean("redZone")
            }
        }

        /** Every stored alarm. */
        fun storedAll(): List<Alarm> = prefs.all.keys.mapNotNull { stored(it) }

        fun store(alarm: Alarm) {
            // apply writes to disk later, but the in-memory values change at once, so the next
            // stored call sees the new alarm.
            prefs.edit().putString(alarm.id, alarm.toJson()).apply()
        }

        fun remove(id: String) {
            // Removing an id that is not stored does nothing.
            prefs.edit().remove(id).apply()
        }
    }
}

/** The alarm stored for this game or team, or null when it has none. */
val Alarmable.alarm: Alarm?
    get() = Alarm.stored(alarmId)
