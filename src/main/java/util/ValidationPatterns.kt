package util

import java.util.regex.Pattern

/**
 * Patterns the login dialog colours its fields by.
 */
object ValidationPatterns {
    /** local part, "@", a domain with at least one dot */
    val EMAIL_PATTERN: Pattern = Pattern.compile(
        "[A-Za-z0-9._%+\\-]{1,64}@[A-Za-z0-9](?:[A-Za-z0-9\\-]{0,62}[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9\\-]{0,62}[A-Za-z0-9])?)+"
    )

    /** letters, digits and common symbols; no spaces */
    val PASSWORD_PATTERN: Pattern = Pattern.compile(
        "[\\p{L}\\p{N}!@#$%^&*()_+=\\-\\[\\]{};:'\",.<>/?\\\\|`~]+"
    )
}
