package com.selterex.app.model.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selterex.app.model.GameFilter

/**
 * The filters of the game list, shared by the activity's fragments. An empty list means no filter.
 */
class GameFilterViewModel : ViewModel() {

    /**
     * It starts empty, not null, so observers first receive an empty list.
     */
    private val filtersData = MutableLiveData<List<GameFilter>>(emptyList())

    val gameFilters: LiveData<List<GameFilter>> get() = filtersData

    /**
     * Only non-null lists are set here; the fallback serves the LiveData's nullable value type.
     */
    val filters: List<GameFilter> get() = filtersData.value ?: emptyList()

    /**
     * Set on the main thread, so [filters] reads the new list at once.
     */
    fun setFilters(filters: List<GameFilter>) {
        // setValue must run on the main thread, where observers are called before it returns.
        filtersData.value = filters
    }
}
