/*
 * Gson helpers that share one instance. It writes any Throwable as its toString text, and reading
 * that text back gives a plain Exception, so the thrown class and its stack trace do not survive.
 */
package com.tortafen.inbox.tools

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Writes a Throwable as its text and reads it back as an Exception: Gson cannot reach
 * java.lang.Throwable's fields.
 */
class ThrowableAdapter : TypeAdapter<Throwable>() {
    override fun write(out: JsonWriter, value: Throwable?) {
        out.value(value?.toString())
    }

    override fun read(reader: JsonReader): Throwable = Exception(reader.nextString())
}

private val gson = GsonBuilder().registerTypeHierarchyAdapter(Throwable::class.java, ThrowableAdapter()).create()

/** Gson JSON of any object. */
fun toJSON(x: Any?): String = gson.toJson(x)

/**
 * The JVM name keeps this extension apart from the top-level toJSON, which compiles to the same
 * signature.
 */
@JvmName("toJSONOf")
fun Any?.toJSON(): String = toJSON(this)
