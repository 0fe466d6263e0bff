/*
 * One process-wide mutable map from string keys to Gson instances, empty at start.
 */
package cache

import com.google.gson.Gson

object GsonCache {
    val gsons: MutableMap<String, Gson> = mutableMapOf()
}
