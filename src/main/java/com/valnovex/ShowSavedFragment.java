/*
 * Lists saved searches kept as app-private files whose names contain '|', showing each as a name
 * and a time. Tapping one splits its name into start, destination and time, hands them to the
 * first fragment of MainActivity through setLike and switches to that tab. A long press opens a
 * popup whose delete item removes the file and reloads the list. refresh needs context and lvConn,
 * so it only works after onCreateView has run.
 */
package com.valnovex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ShowSavedFragment extends Fragment {
	
	private ListView lvConn;
	private Context context;
	/**
	 * refresh replaces files and gives the same list to the adapter, so click positions index the
	 * rows shown.
	 */
	List<String> files;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();
		View v =  inflater.inflate(R.layout.fragment_show_saved, container, false);
		
		lvConn = (ListView) v.findViewById(R.id.listViewShowSaved);
		lvConn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// saved name format: "from -> to|time"
				List<String> data = new ArrayList<String>();
				String s = files.get(position);
				// For "A -> B|10:00", the "->" index minus one cuts off the space and gives "A",
				// skipping three characters past "->" gives "B", and the text after '|' gives
				// "10:00".
				data.add(s.substring(0, s.indexOf("->")-1));
				data.add(s.substring(s.indexOf("->")+3, s.indexOf("|")));
				data.add(s.substring(s.indexOf("|")+1));				
				((SearchFragment) ((MainActivity) getActivity()).mFragments.get(0)).setLike(data);
				((MainActivity) getActivity()).actionBar.setSelectedNavigationItem(0);
			}
		});
		
		lvConn.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View v,
					final int position, long id) {
				
				final PopupMenu popup = new PopupMenu(context, v);
				popup.getMenuInflater().inflate(R.menu.show_saved, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.popup_delete) {
							// The row text is the file name, so deleting by it removes the saved
							// entry, and refresh then drops it from the list.
							context.deleteFile(files.get(position));
							popup.dismiss();
							refresh();
							return true;
						}
						return false;
					}
				});
				popup.show();
				return true;
			}
		});
		
		refresh();
		return v;
	}
	
	public void refresh () {
		files = new ArrayList<String>();
		// Names without '|' are skipped, so other private files of the app never appear here.
		for (int i = 0; i < context.fileList().length; i++) {
			if (context.fileList()[i].contains("|")) {
				files.add(context.fileList()[i]);
			}
		}
		
		// With no saved entries the list is hidden; the previous adapter stays in place but is not
		// shown.
		if (files.size() == 0) {
			lvConn.setVisibility(View.GONE);
		} else {
			lvConn.setVisibility(View.VISIBLE);
			lvConn.setAdapter(new SavedAdapter(context, R.layout.row_show, R.layout.row_show, files));
		}
	}
	
	private class SavedAdapter extends ArrayAdapter<String> {
		List<String> conn;

		public SavedAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			conn = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_saved, null);
			}
			
			TextView nameView = (TextView) v.findViewById(R.id.savedNameText);
			TextView timeView = (TextView) v.findViewById(R.id.savedTimeText);
			
			// Text before the first '|' is the name and the rest is the time; refresh admits only
			// names that contain '|'.
			nameView.setText(conn.get(position).substring(0,conn.get(position).indexOf("|")));
			timeView.setText(conn.get(position).substring(conn.get(position).indexOf("|")+1));
			
			return v;
		}
		
	}

}
