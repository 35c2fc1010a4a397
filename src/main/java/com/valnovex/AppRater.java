/*
 * Stores a call counter and a stop flag in the private "apprater" preferences. Once the counter
 * reaches CALLS_UNTIL_PROMPT, it builds a three-button dialog. Only the rate and decline buttons
 * write the flag, so after the neutral button the prompt is still due on every later call.
 */
package com.valnovex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app. Calls are counted; from the third on the prompt shows until the
 * user rates or declines for good.
 */
public class AppRater {
	private final static int CALLS_UNTIL_PROMPT = 3;

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		int calls = prefs.getInt("calls", 0) + 1;
		prefs.edit().putInt("calls", calls).commit();
		// With 3, calls 1 and 2 return here, and call 3 and each later call reach the dialog.
		if (calls < CALLS_UNTIL_PROMPT)
			return;

		new AlertDialog.Builder(context)
				.setTitle("Oceń aplikację")
				.setMessage("Jeśli aplikacja Ci się podoba, oceń ją. Dziękujemy!")
				.setPositiveButton("Oceń", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is set before the store page opens, so after a rating the
						// prompt never comes back.
						prefs.edit().putBoolean("dontshowagain", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.valnovex")));
					}
				})
				.setNeutralButton("Później", null)
				.setNegativeButton("Nie, dziękuję", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				}).show();
	}
}
