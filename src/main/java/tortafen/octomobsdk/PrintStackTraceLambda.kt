/*
 * Holds an error handler that only prints the exception's stack trace.
 */
package tortafen.octomobsdk

import errors.ApiException2

internal val PrintStackTraceLambda = { it: ApiException2 ->
    it.printStackTrace()
}
