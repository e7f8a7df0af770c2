/*
 * Returns a new random UUID string on each call.
 */
package app.network

import java.util.UUID

/**
 * Makes the OAuth state value that ties a redirect to its request.
 */
object StateGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
