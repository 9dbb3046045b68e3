package com.selterex.library.base.model.baseball

import com.selterex.library.base.model.Team

/**
 * Half of an inning; team is the side batting in it.
 */
class Inning(val number: Int, val isTop: Boolean, val team: Team?) {

    /**
     * Example: the top of 1 gives "Top 1st", the bottom of 12 gives "Bottom 12th".
     */
    val displayLong: String
        get() {
            // 11, 12 and 13 take "th" (11th, not 11st). Testing number % 100 also covers 111 to
            // 113.
            val suffix = if (number % 100 in 11..13) "th" else when (number % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
            return (if (isTop) "Top " else "Bottom ") + number + suffix
        }
}
