package com.selterex.library.base.model.football

import com.selterex.library.base.model.Team

/**
 * One football drive; time is its length on the clock ("2:30") and result how it ended.
 */
class Drive(val team: Team?, val numPlays: Int, val yardsGained: Int?, val time: String?, val result: String?)
