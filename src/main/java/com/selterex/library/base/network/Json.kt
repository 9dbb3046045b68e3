package com.selterex.library.base.network

import org.json.JSONObject

/** The string at [name], or null when it is missing, null or empty. */
internal fun JSONObject.stringOrNull(name: String): String? =
    if (isNull(name)) null else optString(name).ifEmpty { null }

/** The int at [name], or null when it is missing or null. */
internal fun JSONObject.intOrNull(name: String): Int? = if (isNull(name)) null else optInt(name)

/** The objects of the array at [name]; an empty list when there is none. */
internal fun JSONObject.objects(name: String): List<JSONObject> {
    // A missing key or a value that isn't an array gives an empty list.
    val array = optJSONArray(name) ?: return emptyList()
    // getJSONObject throws JSONException when an element isn't an object.
    return (0 until array.length()).map { array.getJSONObject(it) }
}
