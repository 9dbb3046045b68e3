package com.selterex.library.base.repository

import com.selterex.library.base.model.League

/**
 * The leagues loaded from the scores server.
 */
object LeagueRepo {
    @Volatile
    private var byKey: Map<String, League> = emptyMap()

    @Volatile
    private var loaded = false

    fun findByKey(key: String): League? = byKey[key]

    fun findById(id: Int): League? = byKey.values.firstOrNull { it.id == id }

    /** True once the league, its teams and its schedule have been loaded. */
    fun isOnline(): Boolean = loaded

    /** Stores (or replaces) [league]. */
    fun put(league: League) {
        // Builds a new map rather than changing the old one, so readers of the volatile field
        // never see a half-made update. The same key replaces.
        byKey = byKey + (league.key to league)
    }

    /** Marks the data loaded (see [isOnline]). */
    fun setLoaded() {
        // Never set back to false.
        loaded = true
    }
}
