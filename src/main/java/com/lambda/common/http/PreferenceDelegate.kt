/*
 * Backs a Kotlin delegated property with a shared-preferences entry stored under key. Long,
 * String, Int, Boolean and Float use the typed getters and setters. Any other type goes through
 * Java serialization, is read as ISO-8859-1 text and is URL-encoded into a string entry. getValue
 * picks its branch from the type of defaultValue, but setValue picks its branch from the type of
 * the assigned value, so both must be the same kind for a key to round-trip.
 */
package com.lambda.common.http

import cache.SpCache
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(private val key: String, private val defaultValue: T) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val sp = SpCache["", 0]
        // A value stored under this key with a different type makes the typed getters throw
        // ClassCastException, so a key must always keep one type.
        val res: Any? = when (defaultValue) {
            is Long -> sp.prefs.getLong(key, defaultValue)
            is String -> sp.prefs.getString(key, defaultValue)
            is Int -> sp.prefs.getInt(key, defaultValue)
            is Boolean -> sp.prefs.getBoolean(key, defaultValue)
            is Float -> sp.prefs.getFloat(key, defaultValue)
            else -> {
                val objectStr = serialize(defaultValue)
                // A missing key yields the serialized default, so decoding returns a fresh copy of
                // defaultValue rather than the same instance.
                val value = sp.prefs.getString(key, objectStr)
                if (value == null) {
                    null
                } else {
                    val utf8 = URLDecoder.decode(value, "UTF-8")
                    // ISO-8859-1 maps each byte from 0 to 255 to exactly one char and back, so the
                    // bytes written by serialize come back unchanged.
                    val iso88591 = utf8.toByteArray(Charset.forName("ISO-8859-1"))
                    val byteArrayInputStream = ByteArrayInputStream(iso88591)
                    val objectInputStream = ObjectInputStream(byteArrayInputStream)
                    val obj = objectInputStream.readObject()
                    objectInputStream.close()
                    byteArrayInputStream.close()
                    obj
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return (res ?: "") as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        val sp = SpCache["", 0]
        when (value) {
            is Long -> sp.prefs.edit().putLong(key, value).apply()
            is String -> sp.prefs.edit().putString(key, value).apply()
            is Int -> sp.prefs.edit().putInt(key, value).apply()
            is Boolean -> sp.prefs.edit().putBoolean(key, value).apply()
            is Float -> sp.prefs.edit().putFloat(key, value).apply()
            else -> {
                val byteArrayOutputStream = ByteArrayOutputStream()
                val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
                objectOutputStream.writeObject(value)
                val encode = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8")
                objectOutputStream.close()
                byteArrayOutputStream.close()
                // apply() updates memory at once and writes to disk in the background, so a
                // following getValue already sees the new value.
                sp.prefs.edit().putString(key, encode).apply()
            }
        }
    }

    fun <A> serialize(value: A): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(value)
        val str = byteArrayOutputStream.toString("ISO-8859-1")
        val encode = URLEncoder.encode(str, "UTF-8")
        objectOutputStream.close()
        byteArrayOutputStream.close()
        return encode
    }

}
