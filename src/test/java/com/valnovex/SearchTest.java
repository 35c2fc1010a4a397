/*
 * Tests the search form on MainActivity. It covers station suggestions from the server, the date
 * picker, the radio button and checkboxes, the query URL carried in the "ask" extra, and the swap
 * button. It also covers the toasts for a missing station, no carrier and no network.
 */
package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private MainActivity main;
	private AutoCompleteTextView from;

	@Before
	public void startApp() throws Exception {
		Stub.start();
		main = Robolectric.setupActivity(MainActivity.class);
		from = (AutoCompleteTextView) main.findViewById(R.id.editPocz);
		// The station list arrives after a background fetch, so every test waits until the from
		// field has an adapter.
		Stub.waitFor(() -> from.getAdapter() != null);
	}

	@Test
	public void suggestsStationsByPrefixIgnoringCaseAndPolishLetters() throws Exception {
		ListAdapter stations = from.getAdapter();
		// The server knows eight stations, and an empty field lists them all.
		assertEquals(8, stations.getCount());
		// "lod" has no Polish letters, yet it must match Łódź Fabryczna.
		from.setText("lod");
		Stub.waitFor(() -> stations.getCount() == 1);
		assertEquals("Łódź Fabryczna", stations.getItem(0));
		from.setText("KRAK");
		Stub.waitFor(() -> stations.getCount() == 1 && stations.getItem(0).equals("Kraków Główny"));
	}

	@Test
	public void searchSendsTheFormAsTheQuery() throws Exception {
		main.findViewById(R.id.mainButtonDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 0 is January, shown as stycznia and sent as
		// month=1.
		date.updateDate(2027, 0, 5);
		Stub.press(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("5 stycznia 2027", ((TextView) main.findViewById(R.id.mainTextData)).getText().toString());
		main.findViewById(R.id.radioPrzy).performClick();
		((CheckBox) main.findViewById(R.id.checkICE)).setChecked(false);
		((CheckBox) main.findViewById(R.id.checkBezp)).setChecked(true);

		Intent intent = Stub.search(main, "Łódź Fabryczna", "Warszawa Centralna", 7);
		assertEquals("7:00", ((TextView) main.findViewById(R.id.mainTextTime)).getText().toString());
		assertEquals(ShowActivity.class.getName(), intent.getComponent().getClassName());
		// Station names are sent without spaces, which TimetableServer undoes by matching each
		// name with its spaces removed. The minute is sent as 00.
		assertEquals(System.getProperty("valnovex.server") + "/valnovex/get_conn.php?start=ŁódźFabryczna"
				+ "&end=WarszawaCentralna&day=5&month=1&year=2027&there=0&eic&posp&osob&direct=1&hour=7&minute=00",
				intent.getStringExtra("ask"));

		// The swap button exchanges the two station fields.
		main.findViewById(R.id.mainButtonChange).performClick();
		assertEquals("Warszawa Centralna", from.getText().toString());
		assertEquals("Łódź Fabryczna", ((TextView) main.findViewById(R.id.editKonc)).getText().toString());
	}

	@Test
	public void searchRefusesAnIncompleteFormOrNoNetwork() {
		// A blank destination is refused before any activity starts, so search returns null.
		assertNull(Stub.search(main, "Kutno", " ", 8));
		assertEquals("Podaj stacje", ShadowToast.getTextOfLatestToast());

		// Turns off all four carrier boxes on an otherwise complete form.
		for (int id : new int[] { R.id.checkICE, R.id.checkEX, R.id.checkPosp, R.id.checkOsob })
			((CheckBox) main.findViewById(id)).setChecked(false);
		assertNull(Stub.search(main, "Kutno", "Katowice", 8));
		assertEquals("Wybierz przewoźnika", ShadowToast.getTextOfLatestToast());

		// No network is checked last, on a form that otherwise passes.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(Stub.search(main, "Kutno", "Katowice", 8));
		assertEquals("Brak połączenia z internetem", ShadowToast.getTextOfLatestToast());
	}
}
