/*
 * Keeps analytics IDs, a first-launch flag and sets of purchase strings in Kotpref preferences.
 * The functions and getters below only return these same stored values under other names.
 */
package tortafen.octomobsdk.shared

import com.appsflyer.AppsFlyerLib
import com.chibatching.kotpref.KotprefModel
import com.my.tracker.MyTracker
import java.util.UUID

object PrefAnalytics : KotprefModel() {
    /**
     * The default is evaluated when the object initializes: the AppsFlyer UID, then the PrefUser
     * device id, and a random UUID only if both are null.
     */
    private var AppsFlyerUID: String by stringPref(appsFlyerUidDefault())
    var OctoMyTrackerId: String by stringPref(MyTracker.getTrackerConfig().id)
    var firebaseAppInstanceIdPref: String by stringPref("")
    private var isFirstLaunch: Boolean by booleanPref(true)
    /**
     * Delegates to isFirstLaunch, so reads and writes go to the same stored key.
     */
    var isFirstLaunchPref: Boolean by this::isFirstLaunch

    /**
     * getTrans2 and pendingTransactions read through this same delegate, as getPurchasesToConsume2
     * does for purchasesToConsume.
     */
    val trans: MutableSet<String> by stringSetPref(emptySet())
    val purchasesToConsume: MutableSet<String> by stringSetPref(emptySet())

    /**
     * Возвращает значение по умолчанию для AppsFlyerUID:
     * UID из AppsFlyer, иначе из PrefUser, иначе случайный UUID
     */
    private fun appsFlyerUidDefault(): String =
        AppsFlyerLib.getInstance().getAppsFlyerUID(context)
            ?: PrefUser.getDeviceId()
            ?: UUID.randomUUID().toString()

    fun getPurchasesToConsume2(): MutableSet<String> {

        return purchasesToConsume
    }

    fun getTrans2(): MutableSet<String> {

        return trans
    }


    val pendingTransactions: MutableSet<String> get() = trans

    /**
     * Флаг проверяет 1 запуск приложения
     */
    val isFirstLaunch2: Boolean get() {

        return isFirstLaunch
    }
}
