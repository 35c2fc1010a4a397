/*
 * Shared test driver. start() runs one TimetableServer per JVM and puts its address in the
 * valnovex.server system property, which the app's query URLs begin with, and tests call it before
 * creating MainActivity. search() fills and submits the form through the real dialogs, show()
 * opens results once they are loaded, and waitFor() and press() keep the main looper running.
 */
package com.valnovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import timetable.TimetableServer;

/** Starts the stand-in timetable server once, points the app at it, and drives the app as a user. */
class Stub {
	/**
	 * Kept across tests in the same JVM, so the server starts only once.
	 */
	private static String address;

	static void start() throws Exception {
		if (address == null) {
			// Port 0 lets the system choose a free port. The data path is relative to the working
			// directory.
			int port = new TimetableServer(Paths.get("stubs/timetable/timetable.txt")).start(0);
			address = "http://127.0.0.1:" + port;
		}
		System.setProperty("valnovex.server", address);
	}

	/** Runs the main looper until the condition holds, as background fetches finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds of real time, each followed by running the
		// main looper. A final check throws if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the search form at the given time and presses "Szukaj"; returns the intent it starts. */
	static Intent search(MainActivity main, String from, String to, int hour) {
		((TextView) main.findViewById(R.id.editPocz)).setText(from);
		((TextView) main.findViewById(R.id.editKonc)).setText(to);
		main.findViewById(R.id.mainButtonTime).performClick();
		// The time button opens a TimePickerDialog, and the minutes are always set to 0.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, 0);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		main.findViewById(R.id.btnSzukaj).performClick();
		// Null when the form refuses the search and starts nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the results that an intent asks for, once they are loaded. */
	static ShowActivity show(Intent intent) throws InterruptedException {
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
		TextView title = (TextView) show.findViewById(R.id.textStacjaShow);
		// The title reads "Proszę czekać..." while loading, and any other text means the reply has
		// been shown.
		waitFor(() -> !title.getText().toString().equals("Proszę czekać..."));
		shadowOf(Looper.getMainLooper()).idle();
		return show;
	}
}
