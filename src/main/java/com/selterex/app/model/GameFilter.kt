package com.selterex.app.model

/**
 * One filter of the game list. The value is a team id for [GameFilterType.team], a conference or
 * division id, or an index into CollegeDivision.values(); rankings and favorites ignore it.
 */
data class GameFilter(val type: GameFilterType, val value: Int) {

    /**
     * Only team filters return true; their value is then a team id.
     */
    fun isTeam() = type == GameFilterType.team
}
