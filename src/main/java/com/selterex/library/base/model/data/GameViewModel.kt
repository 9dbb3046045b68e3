package com.selterex.library.base.model.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selterex.library.base.model.Game
import com.selterex.library.base.network.Api
import com.selterex.library.base.repository.GameRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One game for the game screen: the schedule's copy at once, then its detail from the server.
 */
class GameViewModel : ViewModel() {

    /**
     * Reading before load throws UninitializedPropertyAccessException. When the schedule has no
     * copy, it is set only once the fetch succeeds.
     */
    lateinit var game: Game

    private val result = MutableLiveData<Result<Game>>()

    /** The detail fetch's outcome: the game, or the failure (which leaves [game] as it was). */
    val gameObservable: LiveData<Result<Game>> get() = result

    /**
     * Sets [game] to the schedule's copy of [gameId] when there is one, then fetches the detail off
     * the main thread, sets [game] to it and posts the result.
     */
    fun load(gameId: Int): Job {
        GameRepo.game(gameId)?.let { game = it }
        return viewModelScope.launch(Dispatchers.IO) {
            val fetched = runCatching { Api.game(gameId) }
            fetched.getOrNull()?.let { game = it }
            // postValue because this runs on an IO thread. A failed fetch is posted as a failure
            // Result.
            result.postValue(fetched)
        }
    }
}
