package com.selterex.library.base.model.baseball

import org.json.JSONObject

/**
 * The field of a live baseball game: inning ("Top 7th"), count ("2-1, 1 Out") and the occupied bases.
 */
class BaseballFieldInfo(json: JSONObject) {
    /**
     * An empty string is turned into null.
     */
    val inning: String? = json.optString("inning").ifEmpty { null }
    val count: String? = json.optString("count").ifEmpty { null }

    private val runners = json.optJSONArray("runners")?.let { a -> (0 until a.length()).map { a.getInt(it) } } ?: emptyList()

    /**
     * runners lists occupied bases as 1 to 3. The value is never null: it is false when the base
     * isn't listed.
     */
    val runnerOnFirst: Boolean? get() = 1 in runners
    val runnerOnSecond: Boolean? get() = 2 in runners
    val runnerOnThird: Boolean? get() = 3 in runners
}
