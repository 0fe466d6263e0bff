/*
 * Static wrapper over one private SharedPreferences file named "default". It is opened when the
 * class loads via Utils.getContext(), so Utils.init must run before any member here is touched.
 * Single-argument getters fall back to false, zero or an empty value. Writes go through apply(),
 * which updates memory at once and writes to disk in the background. putMap and remove(Set) gather
 * several changes into one editor so they are applied together.
 */
package com.torvotia.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SPUtils {

  private static final String DEFAULT_NAME = "default";
  /**
   * Resolved during static initialization, so a null context at that point makes class loading
   * fail with the resulting NullPointerException.
   */
  private static final SharedPreferences sp =
      Utils.getContext().getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);

  public static void clear() {
    sp.edit().clear().apply();
  }

  public static boolean contains(String key) {
    return sp.contains(key);
  }

  public static Map<String, ?> getAll() {
    return sp.getAll();
  }

  public static boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  public static float getFloat(String key) {
    return getFloat(key, 0f);
  }

  public static int getInt(String key) {
    return getInt(key, 0);
  }

  public static long getLong(String key) {
    return getLong(key, 0);
  }

  public static String getString(String key) {
    return getString(key, "");
  }

  public static Set<String> getStringSet(String key) {
    // A new HashSet per call, so callers never share the default instance.
    return getStringSet(key, new HashSet<>());
  }

  /**
   * Only Integer, Long, Float, String and Boolean values are written. Any other type, or null,
   * leaves the key unchanged, yet apply() still runs.
   */
  public static void put(String key, Object object) {
    SharedPreferences.Editor editor = sp.edit();
    putObject(editor, key, object);
    editor.apply();
  }

  public static void putMap(Map<String, Object> params) {
    // Every entry goes into the same editor and a single apply(), so readers see the whole map or
    // none of it.
    Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
    SharedPreferences.Editor editor = sp.edit();
    while (iterator.hasNext()) {
      Entry<String, Object> keyValue = iterator.next();
      putObject(editor, keyValue.getKey(), keyValue.getValue());
    }
    editor.apply();
  }

  /**
   * Checked in order by runtime type. A Double such as an autoboxed 1.5, or a Short, matches no
   * branch and is not stored.
   */
  private static void putObject(SharedPreferences.Editor editor, String key, Object object) {
    if (object instanceof Integer) {
      editor.putInt(key, (Integer) object);
    } else if (object instanceof Long) {
      editor.putLong(key, (Long) object);
    } else if (object instanceof Float) {
      editor.putFloat(key, (Float) object);
    } else if (object instanceof String) {
      editor.putString(key, (String) object);
    } else if (object instanceof Boolean) {
      editor.putBoolean(key, (Boolean) object);
    }
  }

  public static void putStringSet(String key, Set<String> set) {
    sp.edit().putStringSet(key, set).apply();
  }

  public static void remove(String key) {
    sp.edit().remove(key).apply();
  }

  public static boolean getBoolean(String key, boolean def) {
    return sp.getBoolean(key, def);
  }

  public static float getFloat(String key, float def) {
    return sp.getFloat(key, def);
  }

  public static int getInt(String key, int def) {
    return sp.getInt(key, def);
  }

  public static long getLong(String key, long def) {
    return sp.getLong(key, def);
  }

  public static String getString(String key, String def) {
    return sp.getString(key, def);
  }

  /**
   * def is returned as-is when the key is absent.
   */
  public static Set<String> getStringSet(String key, Set<String> def) {
    return sp.getStringSet(key, def);
  }

  public static void remove(Set<String> removeKeys) {
    Iterator<String> iterator = removeKeys.iterator();
    // All keys are removed through one editor and committed with one apply().
    SharedPreferences.Editor editor = sp.edit();
    while (iterator.hasNext()) {
      editor.remove(iterator.next());
    }
    editor.apply();
  }
}
