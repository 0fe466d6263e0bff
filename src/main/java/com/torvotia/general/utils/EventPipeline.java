/*
 * Forwards each event id and bundle to EventTracker.trackEvent, always passing false as the third
 * argument.
 */
package com.torvotia.general.utils;

import android.os.Bundle;

import app.events.EventTracker;

/** AppLogger's second sink: the events pipeline, batched. */
public final class EventPipeline {
	public static void add(String eventId, Bundle params) {
		EventTracker.trackEvent(eventId, params, false);
	}
}
