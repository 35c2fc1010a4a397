/*
 * Tests the connection details screen. details() runs a search through Stub, taps one result row,
 * waits for ShowActivity to start TrainsActivity, and builds that activity from the started
 * intent. The assertions read the delay note and its colour, the price for each discount spinner
 * position, and each leg row of the changes list, including the drawable each icon was made from.
 * The expected values come from the timetable that Stub.start serves.
 */
package com.valnovex;

import static com.valnovex.ResultsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/** Searches from -> to at the given hour and taps the given result row. */
	private static TrainsActivity details(String from, String to, int hour, int position) throws Exception {
		Stub.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ShowActivity show = Stub.show(Stub.search(main, from, to, hour));
		ListView rows = (ListView) show.findViewById(R.id.listViewShow);
		// A freshly built row view is passed to performItemClick, which runs the list's item
		// listener as a tap would, with the position also used as the id.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		// The started intent is polled for rather than read at once, because it appears only after
		// the tap's work reaches the main looper.
		Stub.waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
		Intent intent = shadowOf(show).getNextStartedActivity();
		TrainsActivity trains = Robolectric.buildActivity(TrainsActivity.class, intent).setup().get();
		// Runs what the fragments posted during setup before the caller reads their views.
		shadowOf(Looper.getMainLooper()).idle();
		return trains;
	}

	private static ListView legs(TrainsActivity trains) {
		// The changes fragment's root view is the ListView itself.
		return (ListView) trains.getSupportFragmentManager().findFragmentById(R.id.trainsChanges).getView();
	}

	/** The drawable resource that a leg row's icon was made from. */
	private static int icon(View leg) {
		// Robolectric records which resource id a drawable was loaded from, so icons can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) leg.findViewById(R.id.changesImage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsLegsNoteAndPricePerDiscount() throws Exception {
		// Row 2 of the 6:00 search is the direct connection, one leg from 9:00 to 11:05.
		TrainsActivity trains = details("Warszawa Centralna", "Łódź Fabryczna", 6, 2);
		View screen = trains.getWindow().getDecorView();
		assertEquals("Warszawa Centralna -> Łódź Fabryczna", trains.getTitle());
		TextView note = (TextView) trains.findViewById(R.id.infoTextUtru);
		assertEquals("Opóźniony o 10 min", note.getText().toString());
		assertEquals(Color.rgb(255, 55, 55), note.getCurrentTextColor());

		Spinner discount = (Spinner) trains.findViewById(R.id.infoSpinnerUlga);
		// The spinner order gives these totals. 6.30 and 4.90 are 63% and 49% of 10.00, and
		// positions 1 and 3 give the same price.
		String[] prices = { "10.00 zł", "6.30 zł", "4.90 zł", "6.30 zł" };
		for (int i = 0; i < prices.length; i++) {
			discount.setSelection(i);
			// Runs whatever the selection posted before the price text is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(prices[i], text(screen, R.id.infoTextCena));
		}

		ListView legs = legs(trains);
		assertEquals(1, legs.getCount());
		View leg = legs.getAdapter().getView(0, null, legs);
		assertEquals("Warszawa Centralna", text(leg, R.id.changesStStart));
		assertEquals("Łódź Fabryczna", text(leg, R.id.changesStEnd));
		assertEquals("9:00", text(leg, R.id.changesTimeStart));
		assertEquals("11:05", text(leg, R.id.changesTimeEnd));
		assertEquals(R.drawable.km_pic, icon(leg));
	}

	@Test
	public void showsEachLegOfAChangeAndAnUnknownPrice() throws Exception {
		// Row 1 of the same search is the two-leg connection, which has no delay note and no known
		// price.
		TrainsActivity trains = details("Warszawa Centralna", "Łódź Fabryczna", 6, 1);
		TextView note = (TextView) trains.findViewById(R.id.infoTextUtru);
		// Without a note the text reads Brak and the red colour used for a delay is not applied.
		assertEquals("Brak", note.getText().toString());
		assertNotEquals(Color.rgb(255, 55, 55), note.getCurrentTextColor());
		assertEquals("Brak informacji o cenie", text(trains.getWindow().getDecorView(), R.id.infoTextCena));

		ListView legs = legs(trains);
		assertEquals(2, legs.getCount());
		// The second leg is the change at Kutno, leaving at 12:10 with the reg_pic icon.
		View change = legs.getAdapter().getView(1, null, legs);
		assertEquals("Kutno", text(change, R.id.changesStStart));
		assertEquals("12:10", text(change, R.id.changesTimeStart));
		assertEquals(R.drawable.reg_pic, icon(change));
	}

	@Test
	public void anSkmTrainKeepsItsOwnIcon() throws Exception {
		// The first Katowice to Kraków Główny result at 15 must show skm_pic rather than another
		// icon.
		TrainsActivity trains = details("Katowice", "Kraków Główny", 15, 0);
		ListView legs = legs(trains);
		View leg = legs.getAdapter().getView(0, null, legs);
		assertEquals(R.drawable.skm_pic, icon(leg));
	}
}
