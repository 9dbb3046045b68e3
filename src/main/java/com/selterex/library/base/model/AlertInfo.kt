package com.selterex.library.base.model

import org.json.JSONObject

/**
 * A message the server asks the app to show its users.
 */
class AlertInfo(json: JSONObject) {
    /**
     * optString gives "" for a missing key.
     */
    val title: String = json.optString("title")
    val message: String = json.optString("message")
}
