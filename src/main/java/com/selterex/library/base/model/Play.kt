package com.selterex.library.base.model

/**
 * One play of a clock sport (basketball): game clock, description and the team that made it.
 */
class Play(val time: String?, val description: String?, val team: Team?, val isScore: Boolean)
