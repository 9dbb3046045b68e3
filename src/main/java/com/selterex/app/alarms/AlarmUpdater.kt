package com.selterex.app.alarms

import com.google.firebase.messaging.FirebaseMessaging
import com.selterex.library.base.model.Alarmable
import com.selterex.library.base.model.GamePushTopic
import com.selterex.library.base.model.alarm

/** Keeps the push subscriptions of a game or team in line with its stored alarm. */
object AlarmUpdater {

    /**
     * Subscribes to the topics of every notification the stored alarm has on, and unsubscribes from
     * the rest; with no stored alarm, from all of them. Of the game-start topics only the one of the
     * alarm's lead time is kept.
     */
    fun update(alarmable: Alarmable) {
        val alarm = alarmable.alarm
        val messaging = FirebaseMessaging.getInstance()
        GamePushTopic.values().forEach {
            val topic = it.topicFor(alarmable)
            // Every topic is set on each call, so a notification turned off is unsubscribed even
            // if it was never subscribed.
            if (alarm != null && it.isOn(alarm)) messaging.subscribeToTopic(topic) else messaging.unsubscribeFromTopic(topic)
        }
        // At most one start topic stays subscribed: the one whose minutes equal the alarm's
        // gameStart. With no alarm or no match, none stays.
        GamePushTopic.startMinutes.forEach { (key, minutes) ->
            val topic = "${alarmable.alarmId}_$key"
            if (alarm?.gameStart == minutes) messaging.subscribeToTopic(topic) else messaging.unsubscribeFromTopic(topic)
        }
    }
}
