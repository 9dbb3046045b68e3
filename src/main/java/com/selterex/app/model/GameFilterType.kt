package com.selterex.app.model

/**
 * What a [GameFilter]'s value refers to. The names are lower case, as the game list matches on them.
 */
enum class GameFilterType {
    /**
     * Renaming a constant changes its name, which the game list matches on.
     */
    team,
    conference,
    division,
    rankings,
    collegeDivision,
    favorites
}
