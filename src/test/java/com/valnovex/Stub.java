package com.valnovex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import timetable.TimetableServer;

/** Starts the stand-in timetable server once, points the app at it, and waits for the app's work. */
class Stub {
	private static String address;

	static void start() throws Exception {
		if (address == null) {
			int port = new TimetableServer(Paths.get("stubs/timetable/timetable.txt")).start(0);
			address = "http://127.0.0.1:" + port;
		}
		System.setProperty("valnovex.server", address);
	}

	/** Runs the main looper until the condition holds, as background fetches finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
