/*
 * Hosts the SDK in an activity whose content is an empty FrameLayout. It passes the SDK a callback
 * that prints every event, forwards activity results to it, and unregisters it when the activity
 * is destroyed. TortaFen.getInstance runs in onCreate, before onActivityResult and onDestroy read
 * TortaFen.instance, so the SDK is in use from onCreate until onDestroy.
 */
package tortafen.example

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.billing.Transaction

/**
 * The shortest game that embeds the SDK: it starts it, registers and prints every callback.
 */
class ExampleHostActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        // register hands the SDK this activity and the callback that receives every event printed
        // below.
        TortaFen.getInstance(application, "example-secret", "localhost")
            .register(this, object : TortaFen.TortaFenCallBack {
                override fun onLanguageChanged(language: String) = println("onLanguageChanged($language)")
                override fun onUserAuthSuccess(gameUserId: Long, signature: String) =
                    println("onUserAuthSuccess($gameUserId, $signature)")
                override fun onUserAuthFailure(error: Throwable) = println("onUserAuthFailure(${error.message})")
                override fun onUserLogOut() = println("onUserLogOut()")
                override fun onPurchased(sku: String, transaction: Transaction?) = println("onPurchased($sku, $transaction)")
                override fun onPayError(errorCode: Int, error: Throwable?) = println("onPayError($errorCode, ${error?.message})")
                override fun onServerChanged(server: String) = println("onServerChanged($server)")
                override fun onServerChangeError(error: Throwable?) = println("onServerChangeError(${error?.message})")
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of activities the SDK starts for result, such as sign-in screens, reach it only
        // through this forward.
        TortaFen.instance.activityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // unRegister runs before super.onDestroy, so the SDK lets go of this activity and its
        // callback before the activity is torn down.
        TortaFen.instance.unRegister()
        super.onDestroy()
    }
}
