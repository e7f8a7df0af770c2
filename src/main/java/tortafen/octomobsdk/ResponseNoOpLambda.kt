/*
 * Declares a private suspend response callback that ignores its argument.
 */
package tortafen.octomobsdk

import app.remote.config.LocalesResponse
import retrofit2.Response

private val ResponseNoOpLambda: suspend (Response<LocalesResponse?>) -> Unit =
    { Unit }
