/*
 * A thin wrapper that sends initialization and registration events through sendAnalyticEvent with
 * fixed names and small maps.
 */
package tortafen.octomobsdk.features.analytics

import android.app.Application
import app.login.LoginResultItem
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.shared.PrefAnalytics

/**
 * The SDK's analytics: events go through sendAnalyticEvent with the tracker id.
 */
class Analytic(val application: Application) {

    fun initAnalytics() {
        sendAnalyticEvent("analytics_init", mapOf("tracker_id" to PrefAnalytics.OctoMyTrackerId))
    }

    fun logRegister(item: LoginResultItem) {
        // The platform is logged by its enum name, not by a display string.
        sendAnalyticEvent("register", mapOf("platform" to item.platform.name, "id" to item.id))
    }
}
