/*
 * A lazy single instance, created from three arguments on first request and read later without
 * arguments.
 */
package tortafen.octomobsdk

/**
 * Holds the one instance: getInstance(a, b, c) creates it on the first call, instance reads it.
 */
open class SingletonHolder<T, A, B, C>(private val creator: (A, B, C) -> T) {
    @Volatile
    private var created: T? = null

    val instance: T
        get() = created ?: throw IllegalStateException("Call getInstance(application, secretKey, baseUrl) first")

    /**
     * This is double-checked: the lock is taken only while no instance exists. Arguments passed
     * after creation are ignored.
     */
    fun getInstance(a: A, b: B, c: C): T =
        created ?: synchronized(this) { created ?: creator(a, b, c).also { created = it } }
}
