/*
 * Writes a named event and its data as one log line under a fixed tag.
 */
package tortafen.octomobsdk.events

import android.util.Log
import com.google.gson.Gson

/**
 * Reports an SDK event to the analytics log.
 */
fun sendAnalyticEvent(name: String, data: Any? = null) {
    // Gson turns null data into "null". If serialization throws, the line falls back to toString.
    Log.i("TortaFen.Event", "$name ${try { Gson().toJson(data) } catch (e: Exception) { data.toString() }}")
}
