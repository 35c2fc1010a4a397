/*
 * Runs as a test without assertions. It starts MainActivity against TimetableServer, waits for the
 * station list, and prints its size and the text of every visible TextView in the window.
 */
package com.valnovex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app at MainActivity against the stand-in timetable server and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Stub.start();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		AutoCompleteTextView from = (AutoCompleteTextView) activity.findViewById(R.id.editPocz);
		Stub.waitFor(() -> from.getAdapter() != null);
		System.out.println("Stacje: " + from.getAdapter().getCount());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// isShown is also false inside hidden parents, so text from the hidden favourites fragment
		// is skipped.
		if (view instanceof TextView && view.isShown())
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
