package exception

/**
 * A purchase failure, reported through onPayError.
 */
class BillingException(message: String?) : Exception(message)
