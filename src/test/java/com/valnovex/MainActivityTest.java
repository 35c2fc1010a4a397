package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithBothTabsAndTodaysDate() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("start com.valnovex.MainActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		assertEquals(2, activity.actionBar.getTabCount());
		assertEquals("Szukaj", activity.actionBar.getTabAt(0).getText());
		assertEquals("Ulubione", activity.actionBar.getTabAt(1).getText());
		String date = ((TextView) activity.findViewById(R.id.mainTextData)).getText().toString();
		assertTrue(date, date.matches("\\d+ \\p{L}+ \\d{4}"));
		activity.actionBar.setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.mFragments.get(1).isVisible());
	}
}
