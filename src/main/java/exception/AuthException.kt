package exception

/**
 * A sign-in failure; the message is shown to the user.
 */
class AuthException(message: String?, cause: Throwable? = null) : Exception(message, cause)
