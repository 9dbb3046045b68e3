/*
 * Holds the teams in a volatile id map for direct lookups and republishes the same list as
 * LiveData; setTeams replaces both, and when two teams share an id the later one wins in the map.
 */
package com.selterex.library.base.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.selterex.library.base.model.Team

/**
 * The league's teams loaded from the scores server.
 */
object TeamRepo {
    @Volatile
    private var byId: Map<Int, Team> = emptyMap()

    private val published = MutableLiveData<List<Team>>()

    val teams: LiveData<List<Team>> get() = published

    fun findById(id: Int): Team? = byId[id]

    fun findByKey(key: String): Team? = byId.values.firstOrNull { it.key == key }

    fun teamIds(): Iterable<Int> = byId.keys

    /** Replaces all teams with [teams]. */
    fun setTeams(teams: List<Team>) {
        byId = teams.associateBy { it.id }
        // postValue delivers later on the main thread, so observers of teams can briefly lag
        // behind the map.
        published.postValue(teams)
    }
}
