/*
 * Creates the search and favourites fragments once and adds both to mainContainer, with the second
 * hidden. Two action-bar tabs share one listener, which shows or hides the fragment at the tab's
 * position. onStart and onStop report the screen to EasyTracker.
 */
package com.valnovex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: two action-bar tabs, search and favourites. Both fragments stay added and are
 * only shown or hidden, so a favourite can fill the live search form.
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener {

	/**
	 * The index equals the tab position: 0 is SearchFragment and 1 is ShowSavedFragment. The tab
	 * callbacks depend on this order.
	 */
	public List<Fragment> mFragments;
	/**
	 * Public because the tests select tabs through it.
	 */
	public ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mFragments = new ArrayList<Fragment>();
		mFragments.add(new SearchFragment());
		mFragments.add(new ShowSavedFragment());
		// Both adds and the hide go in one commit, so only the search fragment ever shows before a
		// tab is chosen.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.mainContainer, mFragments.get(0))
				.add(R.id.mainContainer, mFragments.get(1))
				.hide(mFragments.get(1)).commit();

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, so onTabSelected runs for position 0 before the second
		// tab exists.
		actionBar.addTab(actionBar.newTab().setText("Szukaj").setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText("Ulubione").setTabListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.show(mFragments.get(tab.getPosition()));
		// The favourites list reloads on every switch to it, so a search saved from the results
		// screen appears without a restart.
		if (tab.getPosition() == 1)
			((ShowSavedFragment) mFragments.get(1)).refresh();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.hide(mFragments.get(tab.getPosition()));
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
