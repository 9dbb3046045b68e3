package com.selterex.library.base.model

import org.json.JSONObject

/**
 * The league's current ranking poll (e.g. a top 25), loaded with the league. Without a poll no team
 * has a rank.
 */
object Poll {
    /** The poll's name, empty when the league has none. */
    @Volatile
    var currentLabel: String = ""
        private set

    /**
     * Replaced whole on each load and never changed in place, so a reader sees either the old map
     * or the new one.
     */
    @Volatile
    private var ranks: Map<Int, Int> = emptyMap()

    /** The team's rank in the current poll, or null when it is unranked. */
    fun rankFor(team: Team): Int? = ranks[team.id]

    /** Takes the poll from the league JSON ("poll": label and ranks by team id); none clears it. */
    fun load(json: JSONObject?) {
        val ranksJson = json?.optJSONObject("ranks")
        currentLabel = json?.optString("label").orEmpty()
        // Keys are team ids written as strings. A non-numeric key throws NumberFormatException.
        ranks = ranksJson?.keys()?.asSequence()?.associate { it.toInt() to ranksJson.getInt(it) } ?: emptyMap()
    }
}
