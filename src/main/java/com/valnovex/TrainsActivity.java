/*
 * Sets the title from the intent's "title" extra, then inflates activity_trains, whose fragments
 * do the rest.
 */
package com.valnovex;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Details of one connection: InfoFragment (delay note and price) over ChangesFragment (the legs).
 * Both read the "http" and "Ids" extras from this activity's intent; "title" names the screen.
 */
public class TrainsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras, because getExtras() is null when it has none.
		setTitle(getIntent().getExtras().getString("title"));
		setContentView(R.layout.activity_trains);
	}
}
