package com.selterex.library.base.model.baseball

import com.selterex.library.base.model.Team
import com.selterex.library.base.util.Localizer

/**
 * One baseball play. Title and text come in several languages, keyed by language code; the
 * localizer picks the one to show. Outs and score are null when the feed gives none.
 */
class BaseballPlay(
    val outs: Int?,
    val score: String?,
    val isScore: Boolean,
    val team: Team?,
    private val titles: Map<String, String>?,
    private val texts: Map<String, String>?
) {

    /**
     * titles may be null when the feed gives none. What is shown then is up to Localizer.pick.
     */
    fun title(localizer: Localizer): String? = localizer.pick(titles)

    fun text(localizer: Localizer): String? = localizer.pick(texts)
}
