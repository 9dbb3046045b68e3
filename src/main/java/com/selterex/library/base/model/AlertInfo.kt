package com.selterex.library.base.model

import com.selterex.library.base.network.stringOrNull
import org.json.JSONObject

/**
 * A message the server asks the app to show its users, with an optional link.
 */
class AlertInfo(json: JSONObject) {
    val title: String = json.optString("title")
    val message: String = json.optString("message")
    val url: String? = json.stringOrNull("url")
}
