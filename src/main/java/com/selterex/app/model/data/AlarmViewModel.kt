package com.selterex.app.model.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selterex.library.base.model.Alarm
import com.selterex.library.base.model.Alarmable

/**
 * Saves alarms on the device and publishes them. Every screen's model shares one [alarms], so a save
 * on the notification screen reaches the game list's bells.
 */
class AlarmViewModel : ViewModel() {

    /**
     * Every instance returns the same companion LiveData.
     */
    val alarms: LiveData<List<Alarm>> = published

    init {
        // Each new model reloads the stored alarms into the shared value, and every observer
        // receives it. setValue must run on the main thread.
        published.value = Alarm.storedAll()
    }

    /**
     * Stores [alarm] as the alarm of [alarmable]. An alarm with nothing on is removed, unless
     * [hasTeamAlarm]: a game whose team has an alarm keeps its empty one, so that the team's alarm is
     * not seeded into it again.
     */
    fun saveAlarm(alarm: Alarm, alarmable: Alarmable, hasTeamAlarm: Boolean) {
        if (alarm.isEmpty && !hasTeamAlarm) {
            Alarm.remove(alarmable.alarmId)
        } else {
            Alarm.store(alarm)
        }
        // The whole stored list is republished after both a store and a removal.
        published.value = Alarm.storedAll()
    }

    private companion object {
        /**
         * This lives beyond any one view model, which is how screens share alarms.
         */
        val published = MutableLiveData<List<Alarm>>()
    }
}
