/*
 * A search form for a connection between two stations. onCreateView creates a task that, once
 * executed in onResume, downloads a station list, splits it into suggestions and puts them on both
 * station fields. The chosen date and time live in the string fields dzien, miesiac, rok, hour and
 * min. They get defaults here and are changed by the pickers and by setLike. The search button
 * reads them back with the station names and boxes to build a query URL and start ShowActivity.
 */
package com.valnovex;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

public class SearchFragment extends Fragment {
	private AutoCompleteTextView stPocz, stKon;
	private ImageButton  btChange, btTime, btData;
	private TextView textTime, textData;
	private RadioButton przy;
	/**
	 * Date and time are kept as strings and parsed back with Integer.parseInt wherever a number is
	 * needed. miesiac holds the zero-based month as Calendar gives it.
	 */
	private String dzien, miesiac, rok, ask, hour, min;
	private CheckBox ICE, EX, Osob, Posp, Bezp;
	private Button Szukaj;
	private Context context;
	private GetTask getStacje;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_search, container, false);

		stPocz = (AutoCompleteTextView) v.findViewById(R.id.editPocz);
		stKon = (AutoCompleteTextView) v.findViewById(R.id.editKonc);

		btChange = (ImageButton) v.findViewById(R.id.mainButtonChange);
		btTime = (ImageButton) v.findViewById(R.id.mainButtonTime);
		textTime = (TextView) v.findViewById(R.id.mainTextTime);

		btData = (ImageButton) v.findViewById(R.id.mainButtonDate);
		textData = (TextView) v.findViewById(R.id.mainTextData);

		przy = (RadioButton) v.findViewById(R.id.radioPrzy);
		ICE = (CheckBox) v.findViewById(R.id.checkICE);
		EX = (CheckBox) v.findViewById(R.id.checkEX);
		Osob = (CheckBox) v.findViewById(R.id.checkOsob);
		Posp = (CheckBox) v.findViewById(R.id.checkPosp);
		Bezp = (CheckBox) v.findViewById(R.id.checkBezp);

		Szukaj = (Button) v.findViewById(R.id.btnSzukaj);

		// getStacje.get() is read inside the completion callback, so it returns the finished
		// result. Parsing starts at index 5 and cuts each piece up to the next "</br>", then skips
		// that five-character tag. For example, "12345Abc</br>Def</br>" gives Abc and Def, and any
		// text after the last tag is dropped.
		getStacje = new GetTask(new GetTask.OnTaskCompleted() {

			@Override
			public void onTaskCompleted() {
				try {
					String string = getStacje.get();
					List<String> listStacje = new ArrayList<String>();
					int i = 5;
					while (true) {
						int ii = string.indexOf("</br>", i);
						if (ii == -1)
							break;
						listStacje.add(string.substring(i, ii));
						i = ii + 5;
					}
					// Both fields share one adapter, so a filter run from either field replaces
					// the list the other one shows as well. A threshold of 3 means suggestions
					// appear only after three typed characters.
					CustomAdapter<String> adapter = new CustomAdapter<String>(
							context, R.layout.dropdown, listStacje);
					stPocz.setAdapter(adapter);
					stKon.setAdapter(adapter);
					stPocz.setThreshold(3);
					stKon.setThreshold(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		});

		Calendar czas = Calendar.getInstance(TimeZone.getTimeZone("GMT+1:00"));
		// The default time is one hour from now, and the date moves on with it past midnight.
		czas.add(Calendar.HOUR_OF_DAY, 1);
		hour = czas.get(Calendar.HOUR_OF_DAY) + "";
		min = czas.get(Calendar.MINUTE) + "";
		// Only the minute is zero-padded, so nine o'clock five shows as "9:05", not "09:05".
		if (min.length() == 1)
			min = "0" + min;
		textTime.setText(hour + ":" + min);

		dzien = czas.get(Calendar.DAY_OF_MONTH) + "";
		rok = czas.get(Calendar.YEAR) + "";
		miesiac = czas.get(Calendar.MONTH) + "";
		// The months array is indexed by the zero-based month, so it needs twelve entries.
		textData.setText(dzien + " "
				+ getResources().getStringArray(R.array.months)[Integer
						.parseInt(miesiac)] + " " + rok);

		btChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The start text is copied to a String before stPocz is overwritten, which makes
				// the swap work.
				String pocz = stPocz.getText().toString();
				stPocz.setText(stKon.getText());
				stKon.setText(pocz);
			}
		});
		btData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens on the stored date. The zero-based miesiac matches what
				// DatePickerDialog expects.
				new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								dzien = dayOfMonth + "";
								miesiac = monthOfYear + "";
								rok = year + "";
								textData.setText(dzien
										+ " "
										+ getResources().getStringArray(
												R.array.months)[Integer
												.parseInt(miesiac)] + " " + rok);
							}
						}, Integer.parseInt(rok), Integer.parseInt(miesiac),
						Integer.parseInt(dzien)).show();
			}
		});
		btTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new TimePickerDialog(context,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								if (minute < 10)
									min = "0" + minute;
								else
									min = minute + "";
								hour = hourOfDay + "";
								textTime.setText(hour + ":" + min);

							}
						}, Integer.parseInt(hour), Integer.parseInt(min), true)
						.show();
			}
		});

		Szukaj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order and show only the first failing message. Bezp is not among
				// the required boxes, since it only sets the direct flag.
				if (!isNetworkAvailable())
					Toast.makeText(context, "Brak połączenia z internetem",
							Toast.LENGTH_LONG).show();
				else if (stPocz.getText().toString().trim().equals("")
						| stKon.getText().toString().trim().equals(""))
					Toast.makeText(context, "Podaj stacje", Toast.LENGTH_LONG)
							.show();
				else if (!(ICE.isChecked() | EX.isChecked() | Posp.isChecked() | Osob
						.isChecked()))
					Toast.makeText(context, "Wybierz przewoźnika",
							Toast.LENGTH_LONG).show();
				else {

					// Spaces are removed from station names. The month is sent one-based, so a
					// stored "0" becomes month=1.
					ask = GetTask.server() + "/valnovex/get_conn.php?start="
							+ stPocz.getText().toString().replace(" ", "")
							+ "&end="
							+ stKon.getText().toString().replace(" ", "")
							+ "&day=" + dzien + "&month="
							+ (Integer.parseInt(miesiac) + 1) + "&year=" + rok;
					// A checked przy sends there=0, and otherwise there=1. Each checked box adds a
					// bare flag with no value.
					if (przy.isChecked())
						ask += "&there=0";
					else
						ask += "&there=1";
					if (ICE.isChecked())
						ask += "&speed";
					if (EX.isChecked())
						ask += "&eic";
					if (Posp.isChecked())
						ask += "&posp";
					if (Osob.isChecked())
						ask += "&osob";
					if (Bezp.isChecked())
						ask += "&direct=1";
					else
						ask += "&direct=0";
					// askExtra is the query without hour and minute, and ask is the full one; both
					// are passed to ShowActivity.
					String askExtra = ask;
					ask += "&hour=" + hour + "&minute=" + min;

					// Only year, month, day, hour and minute are set. Seconds and milliseconds
					// keep the current time's values from getInstance.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, Integer.parseInt(rok));
					c.set(Calendar.MONTH, Integer.parseInt(miesiac));
					c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dzien));
					c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
					c.set(Calendar.MINUTE, Integer.parseInt(min));

					Intent intent = new Intent(context, ShowActivity.class);
					intent.putExtra("askExtra", askExtra);
					intent.putExtra("ask", ask);
					intent.putExtra("calendar", c);
					startActivity(intent);

				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each later resume calls execute again on the same task. Any RuntimeException from that
		// is caught and only logged, so a task created in onCreateView fetches the list at most
		// once.
		try {
			getStacje.execute(GetTask.server() + "/valnovex/get_stacje.php");
		} catch (RuntimeException e) {
			Log.d("com.valnovex", "Arleady executed.");
		}
	}

	/**
	 * Expects at least three entries: start station, end station and a time "H:MM". The time is
	 * split at its first colon, so "7:45" gives hour "7" and min "45". The stored date is left
	 * unchanged.
	 */
	public void setLike(List<String> data) {
		stPocz.setText(data.get(0));
		stKon.setText(data.get(1));
		String time = data.get(2);
		textTime.setText(time);
		hour = time.substring(0, time.indexOf(":"));
		min = time.substring(time.indexOf(":") + 1);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null and this yields false.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Keeps the full list and a current filtered list. getCount and getItem read only the filtered
	 * one, so the dropdown shows just the entries that match. Matching is by prefix, ignoring case
	 * and the Polish letters mapped in removePolish.
	 */
	public class CustomAdapter<T> extends ArrayAdapter<T> implements Filterable {
		private List<T> mOriginalValues;

		private List<T> mObjects;
		private CustomFilter mFilter;

		public CustomAdapter(Context context, int textViewResourceId,
				List<T> objects) {
			super(context, textViewResourceId, objects);
			// Both start as the same list. Filtering replaces mObjects with a new list while
			// mOriginalValues stays complete, so each filter run searches every station.
			mOriginalValues = objects;
			mObjects = objects;
		}

		@Override
		public Filter getFilter() {
			// One filter is created lazily and reused for every call.
			if (mFilter == null) {
				mFilter = new CustomFilter();
			}
			return mFilter;
		}

		@Override
		public int getCount() {
			return mObjects == null ? 0 : mObjects.size();
		}

		@Override
		public T getItem(int position) {
			return mObjects.get(position);
		}

		private class CustomFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// Both sides are lowercased and then stripped of diacritics. For example, typing
				// "lod" lowercases to "lod", and "Łódź" becomes "łódź" and then "lodz", so it
				// matches.
				String stringPrefix = prefix.toString().toLowerCase(
						Locale.getDefault());
				List<T> newValues = new ArrayList<T>();
				for (int i = 0; i < mOriginalValues.size(); i++) {
					String value = removePolish(mOriginalValues.get(i)
							.toString()
							.toLowerCase(Locale.getDefault()));
					if (value.startsWith(removePolish(stringPrefix))) {
						newValues.add(mOriginalValues.get(i));
					}
				}
				results.values = newValues;
				results.count = newValues.size();

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// A non-empty result refreshes the dropdown. An empty one calls
				// notifyDataSetInvalidated instead, and getCount then returns 0.
				mObjects = (List<T>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		/**
		 * Only lowercase letters are mapped, so callers lowercase the text first; uppercase "Ł",
		 * for example, would pass through unchanged.
		 */
		private String removePolish(String pl) {
			return pl.replace("ą", "a").replace("ę", "e").replace("ś", "s")
					.replace("ć", "c").replace("ż", "z").replace("ź", "z")
					.replace("ł", "l").replace("ó", "o").replace("ń", "n");
		}
	}

}
