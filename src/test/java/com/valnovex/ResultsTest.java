/*
 * Checks the results screen against TimetableServer's data. It covers one row per connection with
 * its times, change count and train icons, the no-results title, and the later and earlier
 * buttons, which start a new ShowActivity and finish the current one. The static text() helper is
 * shared with the other tests.
 */
package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
	private MainActivity main;

	@Before
	public void startApp() throws Exception {
		Stub.start();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsOneRowPerConnectionWithItsTrains() throws Exception {
		ShowActivity show = Stub.show(Stub.search(main, "Warszawa Centralna", "Łódź Fabryczna", 6));
		assertEquals("Warszawa Centralna -> Łódź Fabryczna", text(show.getWindow().getDecorView(), R.id.textStacjaShow));
		ListView rows = (ListView) show.findViewById(R.id.listViewShow);
		// The 6:00 Warszawa Centralna to Łódź Fabryczna search yields three connections.
		assertEquals(3, rows.getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("8:15", text(row, R.id.textOdjazd));
		assertEquals("13:30", text(row, R.id.textPrzyjazd));
		// textData holds the number of changes, which is 1 for the two-leg row that DetailsTest
		// opens at the same position.
		assertEquals("1", text(row, R.id.textData));
		assertEquals("5:15", text(row, R.id.textCzas));
		// There is one icon per train in the connection.
		assertEquals(2, ((LinearLayout) row.findViewById(R.id.showRowLayoutImage)).getChildCount());
		// The row tag joins one label per train, each ending in '|'.
		assertEquals("TLK|Regio|", row.getTag());
		assertEquals("KM|", rows.getAdapter().getView(2, null, rows).getTag());
	}

	@Test
	public void showsNoResultsForAnUnknownStation() throws Exception {
		ShowActivity show = Stub.show(Stub.search(main, "Kutno", "Zakopane", 6));
		assertEquals("Brak wyników.", text(show.getWindow().getDecorView(), R.id.textStacjaShow));
		assertEquals(0, ((ListView) show.findViewById(R.id.listViewShow)).getCount());
	}

	@Test
	public void laterRepeatsTheSearchTwoHoursLater() throws Exception {
		ShowActivity show = Stub.show(Stub.search(main, "Warszawa Centralna", "Łódź Fabryczna", 6));
		show.findViewById(R.id.showBtNext).performClick();
		// The button finishes this screen, and the test waits for that before it takes the started
		// intent.
		Stub.waitFor(() -> show.isFinishing());
		Intent later = shadowOf(show).getNextStartedActivity();
		ShowActivity next = Stub.show(later);
		ListView rows = (ListView) next.findViewById(R.id.listViewShow);
		// Two hours later, only two connections remain. The first leaves at 8:15, which was the
		// middle row of the first search.
		assertEquals(2, rows.getCount());
		assertEquals("8:15", text(rows.getAdapter().getView(0, null, rows), R.id.textOdjazd));

		next.findViewById(R.id.showBtPrev).performClick();
		Stub.waitFor(() -> next.isFinishing());
		ListView earlier = (ListView) Stub.show(shadowOf(next).getNextStartedActivity()).findViewById(R.id.listViewShow);
		// Earlier goes back to the first search's three results.
		assertEquals(3, earlier.getCount());
	}
}
