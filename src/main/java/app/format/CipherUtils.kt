/*
 * Turns strings into upper-case hex of their AES encryption under CipherKey.KEY, turns such hex
 * back into text, and looks up translations in the locale JSON stored in PrefLocales. decrypt
 * accepts only the hex form that encrypt produces. localizeText parses the stored JSON on every
 * call and returns the original string whenever no translation applies.
 */
package app.format

import app.remote.config.LocalesResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales

fun String.encrypt() : String{
    val encryptionKey = CipherKey.KEY
    val keySpec = SecretKeySpec(encryptionKey, "AES")
    val encodedKey = keySpec.encoded

    val b = toByteArray()
    val spec = SecretKeySpec(encodedKey, "AES")
    // "AES" names no mode or padding, so the provider's default transformation is used; decrypt
    // asks for the same string, so both sides match.
    val c = Cipher.getInstance("AES")
    c.init(Cipher.ENCRYPT_MODE, spec)
    val encoded: ByteArray? = c.doFinal(b)
    if (encoded == null)
        return ""

    // Upper-case hex, two digits per byte
    val buffer = StringBuffer(encoded.size * 2)
    for (byte in encoded) {
        // The mask removes sign extension: byte -1 gives toInt() -1, and (shr 4) and 0xf gives 15,
        // so the pair becomes "FF".
        buffer.append("0123456789ABCDEF"[(byte.toInt() shr 4) and 0xf])
        buffer.append("0123456789ABCDEF"[byte.toInt() and 0xf])
    }
    return buffer.toString()
}

fun String.decrypt() : String{
    // Two hex digits per byte
    val encrypted = ByteArray(length / 2)
    for (i in encrypted.indices) {
        val start = i * 2
        // Parsing "FF" gives 255, and toByte() wraps it to -1, which restores the original byte.
        encrypted[i] = Integer.valueOf(substring(start, start + 2), 16).toByte()
    }
    val encryptionKey = CipherKey.KEY
    val keySpec = SecretKeySpec(encryptionKey, "AES")

    val spec = keySpec
    val c: Cipher = Cipher.getInstance("AES")
    c.init(Cipher.DECRYPT_MODE, spec)
    // doFinal throws if the bytes are not valid ciphertext under this key, so bad input raises an
    // exception rather than returning an empty string.
    val decodedValue: ByteArray = c.doFinal(encrypted)
    return String(decodedValue)
}

fun String.localizeText():String{
    val prefLocales =  PrefLocales
    // Null or blank JSON means no translations are loaded, so the key itself is returned.
    if (prefLocales.localesJson.isNullOrBlank())
        return this
    val type = object : TypeToken<Map<String?, LocalesResponse?>?>() {}.type
    val outputMap: Map<String, LocalesResponse> = Gson().fromJson(
        prefLocales.localesJson, type
    )
    if (outputMap.containsKey(this)){
        // Only these eight codes read a field of LocalesResponse; any other code, or a null field,
        // falls through to the elvis and returns the string unchanged.
        return when (PrefGame.currentLang2) {
            "cs" -> {
                outputMap[this]?.cs
            }
            "de" -> {
                outputMap[this]?.de
            }
            "es" -> {
                outputMap[this]?.es
            }
            "fr" -> {
                outputMap[this]?.fr
            }
            "it" -> {
                outputMap[this]?.it
            }
            "pl" -> {
                outputMap[this]?.pl
            }
            "ro" -> {
                outputMap[this]?.ro
            }
            "ru" -> {
                outputMap[this]?.ru
            }
            else -> {
                this
            }
        }?:this
    }
    return this
}
