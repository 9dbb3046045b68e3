package com.selterex.library.base.model

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.selterex.app.global.Globals
import com.selterex.library.base.network.intOrNull
import com.selterex.library.base.network.stringOrNull
import org.json.JSONObject

/**
 * A team of the league, as the scores server sends it. The app's own team (Globals.teamKey) is the
 * favorite.
 */
class Team(json: JSONObject) : GameItem, Alarmable {
    val id: Int = json.getInt("id")
    val key: String = json.getString("key")
    val name: String = json.getString("name")
    val location: String = json.optString("location")
    val shortName: String = json.optString("shortName", key.uppercase())
    /**
     * Without fullName, "$location $name" is trimmed, so an empty location leaves just the name.
     */
    val fullName: String = json.stringOrNull("fullName") ?: "$location $name".trim()

    /** The name to show for the team; the server may send a replacement for [name]. */
    val nameModified: String = json.stringOrNull("nameModified") ?: name

    /** A placeholder team (e.g. a winner not yet known), which has no team screen. */
    val isTemporary: Boolean = json.optBoolean("temporary")

    /** Season record, e.g. "55-40". */
    val record: String = json.optString("record")
    val conferenceId: Int? = json.intOrNull("conferenceId")
    val divisionId: Int? = json.intOrNull("divisionId")

    /**
     * Example: id 12 gives "team_12", the prefix of every push topic for this team.
     */
    override val alarmId: String
        get() = "team_$id"

    /**
     * Compared on every read, so a change of Globals.teamKey shows at once.
     */
    val isFavorite: Boolean
        get() = key == Globals.teamKey()

    /** Location and name on two lines. */
    val fullNameBreak: String
        get() = if (location.isBlank()) name else "$location\n$name"

    /**
     * Example: "ABCDEFG" gives "ABCDE"; names of five letters or fewer are unchanged.
     */
    val shortNameMax5: String
        get() = shortName.take(5)

    /**
     * The record shown beside the team in [game]: the record the server sent with the game for that
     * side ([home] or away), else the current season record.
     */
    fun getRecordForGame(game: Game, home: Boolean): String {
        return (if (home) game.homeRecord else game.awayRecord) ?: record
    }

    /** The drawable id of the team's logo, "logo_<key>", or 0 when there is none. */
    fun logoResource(context: Context): Int =
        context.resources.getIdentifier("logo_$key", "drawable", context.packageName)

    /** The team's logo; [large] prefers "logo_<key>_large" when there is one. */
    fun logo(context: Context, large: Boolean = false): Drawable? {
        // getIdentifier returns 0 when no such drawable exists. The large name is only looked up
        // when asked for.
        val largeId = if (large) context.resources.getIdentifier("logo_${key}_large", "drawable", context.packageName) else 0
        val id = if (largeId > 0) largeId else logoResource(context)
        // Null when neither the large nor the plain logo exists.
        return if (id > 0) ContextCompat.getDrawable(context, id) else null
    }
}
