/*
 * Shows the connections returned for one search query and lets the user open a row, save the
 * search or step the departure time. onCreate starts a GetTask with the "ask" extra; its callback
 * builds a Parser from the response, sets the title and fills the list through TrainsAdapter,
 * which splits each row string into text fields and train-type icons. A row click fetches that
 * connection's changes and opens TrainsActivity. The next and previous buttons move the shared
 * Calendar by two hours and replace this screen with a fresh one for the new time. An interstitial
 * ad may load on resume, and when it is ready it is shown in place of the first back press.
 */
package com.valnovex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class ShowActivity extends ActionBarActivity {

	/**
	 * getTrains holds the list fetch and is reassigned by changeTime; getTrain holds the latest
	 * row-click fetch. Each callback reads the result of its own task through get().
	 */
	private GetTask getTrains, getTrain;
	private Parser parser;
	private TextView textStacje;
	private ListView lvTrains;
	private Context context;
	private ImageButton btLike, btNext, btPrev;
	private InterstitialAd interstitial;
	private Handler retry = new Handler();
	
	/**
	 * c is the search time received in the "calendar" extra; changeTime changes it in place and
	 * passes it on to the next screen. trainAsk is the base query before hour and minute are
	 * appended.
	 */
	private Calendar c;
	private String trainAsk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);

		this.context = this;
		
		// Zero display options plus hide() leave this screen with no action bar; the title is
		// drawn in textStacje instead.
		getSupportActionBar().setDisplayOptions(0);
		getSupportActionBar().hide();
		
		// getExtras() is dereferenced directly, so the caller has to supply "askExtra", "calendar"
		// and "ask".
		trainAsk = getIntent().getExtras().getString("askExtra");
		c = (Calendar) getIntent().getExtras().get("calendar");

		this.lvTrains = (ListView) findViewById(R.id.listViewShow);
		this.textStacje = (TextView) findViewById(R.id.textStacjaShow);
		this.btLike = (ImageButton) findViewById(R.id.showBtLike);
		this.btNext = (ImageButton) findViewById(R.id.showBtNext);
		this.btPrev = (ImageButton) findViewById(R.id.showBtPrev);

		this.textStacje.setTypeface(null, Typeface.BOLD);
		// This placeholder stays until the list fetch completes and the parser's title replaces
		// it.
		this.textStacje.setText("Proszę czekać...");

		// parser is assigned only here. Row clicks read it, and the favourite button fails to save
		// until this callback has run.
		this.getTrains = new GetTask(new GetTask.OnTaskCompleted() {
			@Override
			public void onTaskCompleted() {
				try {
					parser = new Parser(ShowActivity.this);
					// Reads the response of the same task whose completion triggered this
					// callback.
					parser.loadResponse(getTrains.get());
					textStacje.setText(parser.getTitle());
					// The adapter gets parser.getTrains(), one '|'-separated string per row;
					// getView inflates row_show itself and never uses the superclass view.
					lvTrains.setAdapter(new TrainsAdapter(context,
							R.layout.row_show, R.layout.row_show, parser
									.getTrains()));
				} catch (InterruptedException e) {
					// If get() throws, parser is already set but has loaded nothing, the title
					// keeps the placeholder and no adapter is set.
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		});
		this.getTrains.execute(getIntent().getExtras().getString("ask"));
		
		interstitial = new InterstitialAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad ad) {
			}
			
			@Override
			public void onPresentScreen(Ad ad) {
			}
			
			@Override
			public void onLeaveApplication(Ad ad) {
			}
			
			// Every failure schedules one more load 5000 ms later, so retries continue until a
			// load succeeds or the screen is destroyed.
			@Override
			public void onFailedToReceiveAd(final Ad ad, AdRequest.ErrorCode error) {
				// retry loading the ad after a delay
				final Runnable r = new Runnable() {
					
					@Override
					public void run() {
						ad.loadAd(new AdRequest());
					}
				};
				retry.postDelayed(r, 5000);
			}
			
			@Override
			public void onDismissScreen(Ad ad) {
				// Closing the interstitial that onBackPressed showed runs the rating logic; the
				// screen is still open, so the user has to press back again to leave.
				AppRater.app_launched(ShowActivity.this);
			}
		});
		
		this.btLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null check covers presses before the list fetch has finished; a missing
				// parser and a false result from saveCurrentOnCache both show the error toast.
				if (parser != null && parser.saveCurrentOnCache())
					Toast.makeText(context, "Dodano do ulubionych",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "Błąd w zapisie",
							Toast.LENGTH_SHORT).show();
			}
		});
		
		// Both arrows go through changeTime, one forward and one back by two hours.
		this.btNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTime(true);
			}
		});
		
		this.btPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTime(false);
			}
		});

		// Rows exist only after the adapter is set, and the adapter is set right after parser in
		// the same callback, so parser is non-null here.
		this.lvTrains.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The request reuses the current search's parameters and appends "id=" plus the
				// row position, so the third row sends "id=2".
				String ask = GetTask.server() + "/valnovex/get_changes.php?" + parser.getParams()
						+ "id=" + position;
				getTrain = new GetTask(new GetTask.OnTaskCompleted() {
					@Override
					public void onTaskCompleted() {
						Intent intent = new Intent(ShowActivity.this,
								TrainsActivity.class);
						try {
							// "http" carries the raw response and "Ids" the type list that getView
							// stored as the row tag, such as "TLK|RE|".
							intent.putExtra("http", getTrain.get());
							intent.putExtra("Ids", view.getTag().toString());
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
						// This runs even when get() threw, so TrainsActivity then starts with only
						// the title extra.
						intent.putExtra("title", parser.getTitle());
						startActivity(intent);
					}
				});
				// The toast shows at once, while the next screen opens only when the fetch
				// finishes; each tap starts its own fetch and its own activity.
				Toast.makeText(context, "Proszę czekać...", Toast.LENGTH_LONG)
						.show();
				getTrain.execute(ask);
			}
		});
	}

	
	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with onStop so the analytics library sees when this screen is visible.
	    EasyTracker.getInstance(context).activityStart(this);
	}
		 
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(context).activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any ad retry still queued, so no load is posted after the screen is gone.
		retry.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// nextInt(9) yields 0 to 8 and only 5, 6, 7 and 8 pass, so an ad is requested on about
		// four resumes in nine.
		if (new Random().nextInt(9) > 4) {
			interstitial.loadAd(new AdRequest());			
		}
	}
	
	@Override
	public void onBackPressed() {
		// When an ad is ready, the back press only shows it and the activity stays open.
		if (interstitial.isReady()) {
			interstitial.show();
		}
		else {
			super.onBackPressed();			
		}
	}
	
	/**
	 * Moves the shared Calendar two hours forward or back, fetches that time, and replaces this
	 * screen with a new ShowActivity for it.
	 */
	private void changeTime (boolean future) {
		// Calendar.add rolls past midnight: 23:30 plus two hours gives 1:30 on the next day, so
		// the query then carries hour=1&minute=30.
		if (future) 
			c.add(Calendar.HOUR_OF_DAY, 2);
		else
			c.add(Calendar.HOUR_OF_DAY, -2);
		
		// Only hour and minute go into the query; c itself, date included, travels in the
		// "calendar" extra.
		final String ask = trainAsk + "&hour=" + c.get(Calendar.HOUR_OF_DAY) + "&minute=" + c.get(Calendar.MINUTE);

		getTrains = new GetTask(new GetTask.OnTaskCompleted() {
			@Override
			public void onTaskCompleted() {				
				// The new instance runs its own list fetch from the "ask" extra in onCreate.
				// finish() removes this screen, so back does not return to the previous time.
				Intent intent = new Intent(context,	ShowActivity.class);
				intent.putExtra("askExtra", trainAsk);
				intent.putExtra("ask", ask);
				intent.putExtra("calendar", c);						
				startActivity(intent);		
				finish();
			}
		});
		
		Toast.makeText(context, "Proszę czekać...", Toast.LENGTH_LONG).show();
		getTrains.execute(ask);
	}
	
	/**
	 * Renders rows such as "08:00|10:15|x|TLK 1;RE 2;|2:15": the first field goes to textOdjazd,
	 * the second to textPrzyjazd, the third to textData, the fourth holds the ';'-terminated train
	 * ids, and the rest goes to textCzas.
	 */
	private class TrainsAdapter extends ArrayAdapter<String> {
		List<String> trains;

		public TrainsAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			trains = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as it is; only a null convertView is inflated, from
			// row_show and with no parent.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_show, null);
			}

			TextView textPrzy = (TextView) v.findViewById(R.id.textPrzyjazd);
			TextView textOdj = (TextView) v.findViewById(R.id.textOdjazd);
			TextView textPrze = (TextView) v.findViewById(R.id.textData);
			TextView textCzas = (TextView) v.findViewById(R.id.textCzas);
			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.showRowLayoutImage);

			// row fields are separated by '|', train ids inside by ';'
			int Start = 0;

			String train = trains.get(position);

			// indexOf returns -1 when a '|' is missing, and substring then throws, so every row
			// string needs at least four '|'.
			int End = train.indexOf("|", Start);
			textOdj.setText(train.substring(Start, End));

			Start = End + 1;
			End = train.indexOf("|", Start);
			textPrzy.setText(train.substring(Start, End));

			Start = End + 1;
			End = train.indexOf("|", Start);
			textPrze.setText(train.substring(Start, End));

			Start = End + 1;
			End = train.indexOf("|", Start);

			String ID = train.substring(Start, End);
			final List<String> Ids = new ArrayList<String>();
			int StartID = 0;

			// Collects each ';'-terminated id, so "TLK 1;RE 2;" gives "TLK 1" and "RE 2". Text
			// after the last ';' is dropped, and a ';' at index 0 ends the loop at once because
			// EndID <= 0.
			while (true) {
				int EndID = ID.indexOf(";", StartID);
				if (EndID <= 0) {
					break;
				}
				Ids.add(ID.substring(StartID, EndID));
				StartID = EndID + 1;
			}

			// A recycled row still holds the previous row's icons, so they are removed before new
			// ones are added.
			layout.removeAllViews();

			// collects the train types, stored as the row tag
			String types = "";
			// The tests run in order and the first match wins. "SKM 5" fails the KM test because
			// of its SKM guard and reaches the SKM test. An id made only of digits counts as
			// Regio, and so does an id that matches nothing. Each id adds one icon and one "type|"
			// entry.
			for (int i = 0; i < Ids.size(); i++) {
				String trainId = Ids.get(i);

				if (trainId.contains("TLK")) {
					types += "TLK|";
					ImageView image = new ImageView(context);
					image.setImageResource(R.drawable.tlk_pic);
					layout.addView(image);
				} else {
					if (trainId.contains("RE")) {
						types += "RE|";
						ImageView image = new ImageView(context);
						image.setImageResource(R.drawable.re_pic);
						layout.addView(image);
					} else {
						if (trainId.contains("IR")) {
							types += "IR|";
							ImageView image = new ImageView(context);
							image.setImageResource(R.drawable.ir_pic);
							layout.addView(image);
						} else {
							if (trainId.contains("iRb")) {
								types += "iRb|";
								ImageView image = new ImageView(context);
								image.setImageResource(R.drawable.irb_pic);
								layout.addView(image);
							} else {
								if (trainId.contains("EIC")) {
									types += "EIC|";
									ImageView image = new ImageView(context);
									image.setImageResource(R.drawable.eic_pic);
									layout.addView(image);
								} else {
									if (trainId.contains("EC")) {
										types += "EC|";
										ImageView image = new ImageView(context);
										image.setImageResource(R.drawable.ec_pic);
										layout.addView(image);
									} else {
										if (trainId.matches("[0-9]+")) {
											types += "Regio|";
											ImageView image = new ImageView(
													context);
											image.setImageResource(R.drawable.reg_pic);
											layout.addView(image);
										} else {
											if (trainId.contains("KM") && !trainId.contains("SKM")) {
												types += "KM|";
												ImageView image = new ImageView(
														context);
												image.setImageResource(R.drawable.km_pic);
												layout.addView(image);
											} else {
												if (trainId.contains("KW") && !trainId.contains("SKW")) {
													types += "KW|";
													ImageView image = new ImageView(
															context);
													image.setImageResource(R.drawable.kw_pic);
													layout.addView(image);
												} else {
													if (trainId.contains("KS")) {
														types += "KS|";
														ImageView image = new ImageView(
																context);
														image.setImageResource(R.drawable.ks_pic);
														layout.addView(image);
													} else {
														if (trainId.contains("D")) {
															types += "D|";
															ImageView image = new ImageView(
																	context);
															image.setImageResource(R.drawable.d_pic);
															layout.addView(image);
														} else {
															if (trainId.contains("EN")) {
																types += "EN|";
																ImageView image = new ImageView(
																		context);
																image.setImageResource(R.drawable.en_pic);
																layout.addView(image);
															} else {
																if (trainId.contains("Transfer")) {
																	types += "Transfer|";
																	ImageView image = new ImageView(
																			context);
																	image.setImageResource(R.drawable.transfer_pic);
																	layout.addView(image);
																} else {
																	if (trainId.contains("Pieszo")) {
																		types += "Pieszo|";
																		ImageView image = new ImageView(
																				context);
																		image.setImageResource(R.drawable.fuss_pic);
																		layout.addView(image);	
																	} else {
																		if (trainId.contains("RB")) {
																			types += "RB|";
																			ImageView image = new ImageView(
																					context);
																			image.setImageResource(R.drawable.rb_pic);
																			layout.addView(image);	
																		} else {
																			if (trainId.contains("SKW")) {
																				types += "SKW|";
																				ImageView image = new ImageView(
																						context);
																				image.setImageResource(R.drawable.skw_pic);
																				layout.addView(image);	
																			} else {
																				if (trainId.contains("SKM")) {
																					types += "SKM|";
																					ImageView image = new ImageView(
																							context);
																					image.setImageResource(R.drawable.skm_pic);
																					layout.addView(image);	
																				} else {
																					types += "Regio|";
																					ImageView image = new ImageView(
																							context);
																					image.setImageResource(R.drawable.reg_pic);
																					layout.addView(image);	
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// The row click sends this tag as the "Ids" extra, for example "TLK|RE|" for the ids
			// above.
			v.setTag(types);

			// End is still at the fourth '|', so the rest of the string, "2:15" in the example,
			// goes to textCzas.
			Start = End + 1;
			End = train.length();

			textCzas.setText(train.substring(Start, End));

			return v;

		}
	}
}
