package com.selterex.app.ui.fragments

/**
 * The step of the game list's toolbar arrows: one day, or one month for a team's schedule.
 */
enum class CalendarInterval {
    Day,
    /**
     * Used when the list shows one team's schedule.
     */
    Month
}
