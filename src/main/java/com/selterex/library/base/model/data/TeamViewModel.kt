/*
 * Hands screens TeamRepo's team list as LiveData and looks up a single team by id there.
 */
package com.selterex.library.base.model.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.selterex.library.base.model.Team
import com.selterex.library.base.repository.TeamRepo

/**
 * The league's teams.
 */
class TeamViewModel : ViewModel() {

    val teamsObservable: LiveData<List<Team>> = TeamRepo.teams

    fun team(id: Int): Team? = TeamRepo.findById(id)
}
