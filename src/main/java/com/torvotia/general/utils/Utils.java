/*
 * Holds the application context for the static helpers. Only the first init call stores it and
 * starts activity tracking, and later calls return at once. getContext returns null until init has
 * run.
 */
package com.torvotia.general.utils;

import android.app.Application;
import android.content.Context;

import com.torvotia.general.lifecycle.ActivityLifecycleTracker;

import java.util.concurrent.atomic.AtomicBoolean;

public class Utils {

  private static final AtomicBoolean init = new AtomicBoolean();
  private static Context applicationContext;

  public static Context getContext() {
    return applicationContext;
  }

  public static void init(Context context) {
    // getAndSet lets only the first caller through, even when calls are concurrent.
    if (init.getAndSet(true)) {
      return;
    }
    applicationContext = context.getApplicationContext();
    // The cast assumes the application context is the Application instance.
    ActivityLifecycleTracker.startTrack((Application) applicationContext);
  }
}
