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
	public void startsWithBothTabsAndTodaysDate() throws Exception {
		Stub.start();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("start com.valnovex.MainActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		assertEquals(2, activity.actionBar.getTabCount());
		assertEquals("Szukaj", activity.actionBar.getTabAt(0).getText());
		assertEquals("Ulubione", activity.actionBar.getTabAt(1).getText());
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		String month = new String[] { "stycznia", "lutego", "marca", "kwietnia", "maja", "czerwca", "lipca",
				"sierpnia", "września", "października", "listopada", "grudnia" }[today.get(Calendar.MONTH)];
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + " " + month + " " + today.get(Calendar.YEAR),
				((TextView) activity.findViewById(R.id.mainTextData)).getText().toString());
		activity.actionBar.setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.mFragments.get(1).isVisible());
	}
}
