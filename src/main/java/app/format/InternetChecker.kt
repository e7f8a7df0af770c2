/*
 * Checks reachability by opening a TCP connection to TortaFen.instance.baseUrl on port 80 inside
 * an AsyncTask, then passes the result to the callback in onPostExecute. The init block starts the
 * task, so constructing an instance is enough to run the check.
 */
package app.format

import android.os.AsyncTask
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import tortafen.octomobsdk.TortaFen

class InternetChecker(private val onInternetChecked: (Boolean) -> Unit) : AsyncTask<Void, Void, Boolean>(){

    override fun doInBackground(vararg voids: Void?): Boolean? {
        var result: Boolean? = null
        try {
            val socket = Socket()
            val socketAddress: SocketAddress =
                InetSocketAddress(TortaFen.instance.baseUrl, 80)
            // The connection attempt waits at most 1500 ms; a timeout, refusal or unresolved host
            // throws an IOException and is reported as false.
            socket.connect(socketAddress, 1500)
            socket.close()
            result = true
        } catch (e: IOException) {
            result = false
        }

        return result
    }

    override fun onPostExecute(result: Boolean) {
        onInternetChecked(result)
    }

    init {
        execute()
    }
}
