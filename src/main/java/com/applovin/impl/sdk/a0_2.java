package com.applovin.impl.sdk;

import app.events.EventDispatcher;
import app.events.FlushReason;

/** The events timer: flushes with reason TIMER and lets the next event arm the timer again. */
public final class a0_2 implements Runnable {
	public static final a0_2 j = new a0_2();

	@Override
	public void run() {
		EventDispatcher.flushTask = null;
		EventDispatcher.flushEvents(FlushReason.TIMER);
	}
}
