/*
 * Starts MainActivity and checks the analytics start log, the two tab labels, the date and time
 * the search form starts with, and that choosing the second tab makes the favourites fragment
 * visible.
 */
package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithBothTabsAndTheNextHour() throws Exception {
		Stub.start();
		// The expected text is computed both before and after setup, so the test still passes if
		// the minute changes during startup.
		String before = inAnHour();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The first entry under the EasyTracker tag must be the start that onStart logs.
		assertEquals("start com.valnovex.MainActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		assertEquals(2, activity.actionBar.getTabCount());
		assertEquals("Szukaj", activity.actionBar.getTabAt(0).getText());
		assertEquals("Ulubione", activity.actionBar.getTabAt(1).getText());
		String shown = ((TextView) activity.findViewById(R.id.mainTextData)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.mainTextTime)).getText();
		assertTrue(shown, shown.equals(before) || shown.equals(inAnHour()));
		activity.actionBar.setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.mFragments.get(1).isVisible());
	}

	/** The date and time one hour from now in Polish winter time (GMT+1), as the search form shows them. */
	private static String inAnHour() {
		// A fixed GMT+1 zone has no summer time. For example, 23:40 in that zone gives the next
		// day's date and 0:40.
		Calendar next = Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00"));
		next.add(Calendar.HOUR_OF_DAY, 1);
		String month = new String[] { "stycznia", "lutego", "marca", "kwietnia", "maja", "czerwca", "lipca",
				"sierpnia", "września", "października", "listopada", "grudnia" }[next.get(Calendar.MONTH)];
		// Minutes are padded to two digits, so 9:07 stays 9:07 and not 9:7.
		return next.get(Calendar.DAY_OF_MONTH) + " " + month + " " + next.get(Calendar.YEAR) + " "
				+ String.format("%d:%02d", next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE));
	}
}
