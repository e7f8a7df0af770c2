/*
 * A process-wide lifecycle listener. It records the most recently resumed activity and clears it
 * when that activity is destroyed. Pausing or stopping does not clear it.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the activity in the foreground.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    var current: Activity? = null
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        current = activity
    }
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // This compares against the stored activity, so destroying any other activity leaves
        // current unchanged.
        if (current == activity) current = null
    }
}
