package app.network

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.result.Result
import io.reactivex.Single

/**
 * Runs the request when subscribed and emits its body as a Result.
 */
fun Request.toSingle(): Single<Result<String, Exception>> = Single.fromCallable { responseString().third }
