/*
 * A null-safe optString: a null json or a JSON null value gives default rather than the text
 * "null".
 */
package app.util

import org.json.JSONObject

object JsonUtils {
    /**
     * The string at key, or default when the key is missing or JSON null.
     */
    fun optString(json: JSONObject?, key: String, default: String): String =
        if (json == null || json.isNull(key)) default else json.optString(key, default)
}
