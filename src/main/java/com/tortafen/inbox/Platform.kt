/*
 * A single-value enum; platform is the module's constant holding that value.
 */
package com.tortafen.inbox

/** The platform the inbox client runs on. */
enum class Platform { ANDROID }

val platform = Platform.ANDROID
