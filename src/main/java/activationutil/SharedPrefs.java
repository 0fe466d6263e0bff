/*
 * Each call fetches the private "StatisticSDK" file again and returns defVal for a missing key;
 * ActivationCore.context must be assigned first.
 */
package activationutil;

import android.content.Context;

import activationcore.ActivationCore;

/** Reads the statistics preferences through the activation block's context. */
public final class SharedPrefs {
	public static String getString(String key, String defVal) {
		return ActivationCore.context.getSharedPreferences("StatisticSDK", Context.MODE_PRIVATE).getString(key, defVal);
	}
}
