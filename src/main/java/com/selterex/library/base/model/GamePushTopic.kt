package com.selterex.library.base.model

/**
 * The push topics an alarm subscribes to. A topic is named "<alarmId>_<key>", e.g. "game_12_score";
 * the game-start topics are "<alarmId>_start_<minutes>".
 */
enum class GamePushTopic(val key: String, val isOn: (Alarm) -> Boolean) {
    Score("score", { it.score }),
    GameEnd("game_end", { it.gameEnd }),
    PeriodEnd("period_end", { it.periodEnd }),
    Overtime("overtime", { it.overtime }),
    CloseGame("close_game", { it.closeGame }),
    RedZone("red_zone", { it.redZone });

    /**
     * Example: Score for team 12, whose alarmId is "team_12", gives "team_12_score". The key
     * always follows one underscore.
     */
    fun topicFor(alarmable: Alarmable): String = "${alarmable.alarmId}_$key"

    companion object {
        /** The game-start topic keys with their lead time in minutes, in the order the time wheel lists them. */
        val startMinutes: List<Pair<String, Int>> = listOf(0, 5, 10, 15, 30, 45, 60).map { "start_$it" to it }
    }
}
