package com.selterex.library.base.model

/**
 * College divisions a game list can be filtered by; a filter's value is the ordinal.
 */
enum class CollegeDivision(val label: String) {
    /**
     * The filter value is the ordinal, so reordering entries changes what existing filter values
     * mean.
     */
    FBS("FBS"),
    FCS("FCS"),
    DivisionII("Division II"),
    DivisionIII("Division III"),
}
