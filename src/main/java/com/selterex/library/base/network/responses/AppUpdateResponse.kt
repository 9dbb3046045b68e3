/*
 * Parses the server's app settings JSON into read-only values fixed at construction. Optional
 * numbers and strings become null when their key is missing or JSON null (strings also when
 * empty), and missing booleans read as false.
 */
package com.selterex.library.base.network.responses

import com.selterex.library.base.model.AlertInfo
import com.selterex.library.base.network.intOrNull
import com.selterex.library.base.network.objects
import com.selterex.library.base.network.stringOrNull
import org.json.JSONObject

/**
 * The server's settings for the app (AppConfig.applyUpdate stores them). [waterfalls] maps a
 * waterfall's chance in percent to its ad keys in order.
 */
class AppUpdateResponse(json: JSONObject) {
    val showInterstitial: Boolean = json.optBoolean("showInterstitial")
    val hideLogs: Int? = json.intOrNull("hideLogs")
    /**
     * Reads the long only when the key is present and not JSON null, as intOrNull does for ints.
     */
    val serverTime: Long? = if (json.isNull("serverTime")) null else json.optLong("serverTime")
    val defaultTab: String? = json.stringOrNull("defaultTab")
    val gameListRectanglePosition: Int? = json.intOrNull("gameListRectanglePosition")
    val showUpgrade: Boolean = json.optBoolean("showUpgrade")
    val showHiddenFeatures: Boolean = json.optBoolean("showHiddenFeatures")
    val showPlayerPics: Boolean = json.optBoolean("showPlayerPics")
    val alertInfo: AlertInfo? = json.optJSONObject("alertInfo")?.let { AlertInfo(it) }

    /**
     * Keyed by percent, so of two waterfalls with the same percent only the last is kept; without
     * a waterfalls array the map is empty.
     */
    val waterfalls: Map<Int, List<String>> = json.objects("waterfalls").associate { waterfall ->
        val keys = waterfall.getJSONArray("adKeys")
        waterfall.getInt("percent") to (0 until keys.length()).map { keys.getString(it) }
    }

    val adKeys: Map<String, String>? = json.optJSONObject("adKeys")?.let { keys ->
        keys.keys().asSequence().associateWith { keys.getString(it) }
    }
}
