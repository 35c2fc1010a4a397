/*
 * Tests saving a search from the results screen and using it from the favourites tab. A saved
 * search is listed, tapped to refill the form, and deleted with a long press. A like before any
 * results arrive only reports an error. The context menu is found by walking the views of the
 * newest window.
 */
package com.valnovex;

import static com.valnovex.ResultsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Test
	public void savedSearchIsListedOpenedAndDeleted() throws Exception {
		Stub.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View form = main.getWindow().getDecorView();
		ListView saved = (ListView) main.findViewById(R.id.listViewShowSaved);
		// With nothing saved, the favourites list is GONE rather than just empty.
		assertEquals(View.GONE, saved.getVisibility());

		ShowActivity show = Stub.show(Stub.search(main, "Warszawa Centralna", "Łódź Fabryczna", 6));
		show.findViewById(R.id.showBtLike).performClick();
		assertEquals("Dodano do ulubionych", ShadowToast.getTextOfLatestToast());
		((android.widget.TextView) main.findViewById(R.id.editPocz)).setText("Kutno");

		// Selecting tab 1 runs MainActivity.onTabSelected, which refreshes the favourites
		// fragment.
		main.actionBar.setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, saved.getVisibility());
		assertEquals(1, saved.getCount());
		View row = saved.getAdapter().getView(0, null, saved);
		assertEquals("Warszawa Centralna -> Łódź Fabryczna", text(row, R.id.savedNameText));
		assertEquals("6:00", text(row, R.id.savedTimeText));

		// Kutno was typed into the form after saving, so the checks below prove that the tap
		// restored the saved values.
		saved.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a saved row switches back to tab 0.
		assertEquals(0, main.actionBar.getSelectedNavigationIndex());
		assertEquals("Warszawa Centralna", text(form, R.id.editPocz));
		assertEquals("Łódź Fabryczna", text(form, R.id.editKonc));
		assertEquals("6:00", text(form, R.id.mainTextTime));

		main.actionBar.setSelectedNavigationItem(1);
		saved.getOnItemLongClickListener().onItemLongClick(saved, row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The long-press menu opens in its own window. The window list is fetched by reflection,
		// and the last entry is taken as the menu's.
		List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
		ListView menu = find((ViewGroup) windows.get(windows.size() - 1));
		assertEquals("Usuń", ((MenuItem) menu.getAdapter().getItem(0)).getTitle());
		// Deleting the only entry makes the list GONE again.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, saved.getVisibility());
	}

	@Test
	public void likeBeforeTheResultsLoadSavesNothing() throws Exception {
		Stub.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent intent = Stub.search(main, "Warszawa Centralna", "Łódź Fabryczna", 6);
		// The paused executor keeps AsyncTask work queued, so no results have loaded when like is
		// clicked.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
		show.findViewById(R.id.showBtLike).performClick();
		assertEquals("Błąd w zapisie", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Depth-first search that returns the first ListView in the tree, or null if there is none.
	 */
	private static ListView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView)
				return (ListView) child;
			ListView inside = child instanceof ViewGroup ? find((ViewGroup) child) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}
}
