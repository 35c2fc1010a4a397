/*
 * Shows the changes of one journey as a list. refresh parses the "http" string extra of the
 * hosting activity's intent with TrainParser and hands its getChanges() list to ChangesAdapter. It
 * also splits the "Ids" extra on "|" into Ids. The adapter pairs both lists by position, so row n
 * takes its icon from Ids entry n and its four text fields from change n. Both extras must be on
 * the intent before the view is created, since onCreateView calls refresh.
 */
package com.valnovex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChangesFragment extends Fragment {
	
	private ListView lvTrains;
	/**
	 * Holds one id per row, filled by refresh. getView reads it at the same position as the
	 * changes list.
	 */
	private List<String> Ids;
    
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ChangesFragment(){};
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_train, container, false);
        
        lvTrains = (ListView) v.findViewById(R.id.trainListView);
    
        // refresh sets the adapter on lvTrains, so it must run after the lookup above.
        refresh();
        
        return v;
	}
	
	public void refresh(){
		TrainParser parser = new TrainParser();
		String http = getActivity().getIntent().getExtras().getString("http");
		parser.loadResponse(http);
		
		String extraIds = getActivity().getIntent().getExtras().getString("Ids");
		Ids = new ArrayList<String>();
		
		// Only text followed by a '|' is added. For example, "TLK 1|Pieszo|" gives ["TLK 1",
		// "Pieszo"]. A piece after the last '|' is dropped, and a '|' at index 0 ends the loop at
		// once because Cut must be above 0.
		while(true){
			int Cut = extraIds.indexOf("|");
			if (Cut > 0){ //wiecej niz 1 polaczenie w pociagu
				Ids.add(extraIds.substring(0, Cut));
				extraIds = extraIds.substring(Cut + 1);
			}
			else
				break;
		}
		
        // Each call builds a new adapter. The row count comes from the changes list, not from Ids.
        lvTrains.setAdapter(new ChangesAdapter(getActivity(), 0, parser.getChanges()));
	}
	
	private class ChangesAdapter extends ArrayAdapter<String>{

		private List<String> changes;
		
		public ChangesAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			changes = objects;
		}		

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if(v == null) {
                LayoutInflater vi =
                        (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_changes, null);
            }
            
            ImageView image = (ImageView)v.findViewById(R.id.changesImage);
            TextView textStart = (TextView)v.findViewById(R.id.changesStStart);
            TextView textEnd = (TextView)v.findViewById(R.id.changesStEnd);
            TextView textLeave = (TextView)v.findViewById(R.id.changesTimeStart);
            TextView textArrive = (TextView)v.findViewById(R.id.changesTimeEnd);
                       
            // A recycled row is cleared first, so rows with no matching id are returned blank.
            image.setImageDrawable(null);
            textStart.setText("");
            textEnd.setText("");
            textLeave.setText("");
            textArrive.setText("");
            if (position < Ids.size()){
            
	            // For example, "SKM 5" contains "KM" but the SKM test keeps it out of that branch,
	            // so it falls through to skm_pic. Any id with an upper-case 'D' that no earlier
	            // check catches gets d_pic.
	            String Id = Ids.get(position);
	            
	            // The first match wins, so the order of these checks decides the icon. An id that
	            // matches none leaves the row without one.
	            if (Id.contains("Regio"))
	            	image.setImageResource(R.drawable.reg_pic);
	            else if (Id.contains("TLK"))
	            	image.setImageResource(R.drawable.tlk_pic);
	            else if (Id.contains("RE"))
	            	image.setImageResource(R.drawable.re_pic);
	            else if (Id.contains("IR"))
	            	image.setImageResource(R.drawable.ir_pic);
	            else if (Id.contains("iRb"))
	            	image.setImageResource(R.drawable.irb_pic);
	            else if (Id.contains("EIC"))
	            	image.setImageResource(R.drawable.eic_pic);
	            else if (Id.contains("EC"))
	            	image.setImageResource(R.drawable.ec_pic);
	            else if (Id.contains("D"))
	            	image.setImageResource(R.drawable.d_pic);
	            else if (Id.contains("KS"))
	            	image.setImageResource(R.drawable.ks_pic);
	            else if (Id.contains("KM") && !Id.contains("SKM"))
	            	image.setImageResource(R.drawable.km_pic);
	            else if (Id.contains("KW") && !Id.contains("SKW"))
	            	image.setImageResource(R.drawable.kw_pic);
	            else if (Id.contains("EN"))
	            	image.setImageResource(R.drawable.en_pic);
	            else if (Id.contains("Pieszo"))
	            	image.setImageResource(R.drawable.fuss_pic);
	            else if (Id.contains("Transfer"))
	            	image.setImageResource(R.drawable.transfer_pic);
	            else if (Id.contains("SKM"))
	            	image.setImageResource(R.drawable.skm_pic);
	            else if (Id.contains("SKW"))
	            	image.setImageResource(R.drawable.skw_pic);
	            
	            // change must hold at least three '|'. For example, "A|B|10:00|11:30" puts A, B
	            // and 10:00 in the first three views and everything after the third '|', here
	            // 11:30, in textArrive.
	            int Start = 0;
	            String change = changes.get(position);
	            int End = change.indexOf("|", Start);
	            textStart.setText(change.substring(Start, End));
	            
	            Start = End + 1;
	            End = change.indexOf("|", Start);
	            textEnd.setText(change.substring(Start, End));
	            
	            Start = End + 1;
	            End = change.indexOf("|", Start);
	            textLeave.setText(change.substring(Start, End));
	            
	            Start = End + 1;
	            End = change.length();
	            textArrive.setText(change.substring(Start, End));
            }
        	
            return v;
        }
		
	}
}
