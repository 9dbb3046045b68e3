package com.selterex.library.base.model

/**
 * One column of a linescore (an inning, or R / H / E): its header label and the two teams'
 * values; values is null for a column not yet played.
 */
class LinescoreColumn(val label: String?, val values: Values?) {

    /**
     * Each side can be null on its own, even when the column has values.
     */
    class Values(val away: String?, val home: String?)
}
