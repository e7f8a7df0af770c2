package errors

/**
 * An API failure: the server's error code (null when there was no answer) and its message.
 */
class ApiException2(val code: Int?, message: String?) : Exception(message)
