/*
 * Keeps Robolectric's main looper running in short steps so that work posted from other threads is
 * executed while the test waits. It can wait for a fixed time, for a condition or for a recorded
 * event, each capped at 8 seconds. await fails the test when the time runs out.
 */
package com.bravezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs Robolectric's main looper while network threads deliver events (GUIDE: handlers post to
 * the main looper, which the test idles).
 */
public class MainLooper {

	/** Runs the main looper for ms milliseconds. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The loop body always runs at least once, even for ms <= 0. Each pass runs what is queued
		// and then sleeps 10 ms.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until condition holds, at most 8 s; returns whether it holds. */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			idle(10);
		}
		// The condition is checked again after the deadline, so one that turns true during the
		// last step still counts.
		return condition.call();
	}

	/** Runs the main looper until an event starting with prefix is in events; returns it. */
	public static String await(List<String> events, String prefix) {
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			idle(10);
			// The list is scanned afresh after every step because other threads may append to it
			// in the meantime.
			for (String event : events) {
				if (event.startsWith(prefix)) {
					return event;
				}
			}
		}
		fail("no " + prefix + " in " + events);
		return null;
	}
}
