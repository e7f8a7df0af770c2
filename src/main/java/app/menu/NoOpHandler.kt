/*
 * Error handler that takes an ApiException2 and deliberately does nothing.
 */
package app.menu

import errors.ApiException2

// Ignores the error.
internal object NoOpHandler : (ApiException2) -> Unit {
    override fun invoke(error: ApiException2) = Unit
}
