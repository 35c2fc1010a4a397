/*
 * Shows the journey's price and its troubles text. refresh parses the "http" intent extra with
 * TrainParser and stores the price in cena, which is -1 when the price is not a number. It then
 * paints the troubles text. The spinner recomputes the shown price from cena for the chosen
 * discount.
 */
package com.valnovex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

public class InfoFragment extends Fragment {
	
	private TextView textUtru;
	private TextView textCena;
	private Spinner spinnerPrice;
	private float cena;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_info, container, false);
		
		textUtru = (TextView)v.findViewById(R.id.infoTextUtru);
		textCena = (TextView) v.findViewById(R.id.infoTextCena);
		spinnerPrice = (Spinner) v.findViewById(R.id.infoSpinnerUlga);
		
		spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				double price = 0.0;
				
				if (cena < 0)
					textCena.setText("Brak informacji o cenie");
				
				else{
					
					// Positions 1 and 3 pay 63% and position 2 pays 49%. For cena 20, position 2
					// gives 9.8, shown as "9.80 zł" with the locale's decimal sign. "#.00" drops
					// the leading zero, so 0.5 shows as ".50". Any other position leaves price at
					// 0.
					switch(position){
			        case 0:
			        	price = cena;
			        	break;
			        	
			        case 1:
			        	price = cena * 0.63;
			        	break;
			        	
			        case 2:
			        	price = cena * 0.49;
			        	break;
			        	
			        case 3:
			        	price = cena * 0.63;
			        	break;
					}
					
					textCena.setText(new DecimalFormat("#.00").format(price) + " zł");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		refresh();
		
		return v;
	}
	
	public void refresh(){
		TrainParser parser = new TrainParser();
		String http = getActivity().getIntent().getExtras().getString("http");
		parser.loadResponse(http);
		
		try{
			cena = Float.valueOf(parser.getPrice());
		}
		
		catch(NumberFormatException e){
			cena = -1;
		}
		
        // Writes the unformatted float, so 12.5 shows as "12.5 zł". The spinner listener writes
        // the formatted form.
        textCena.setText(cena + " zł");
        String trouble = parser.getTroubles();
        // matches needs the whole text to equal "Brak", so any other text turns red. The color is
        // never reset, so it stays red across later refresh calls.
        if (!trouble.matches("Brak"))
        	textUtru.setTextColor(Color.rgb(255,  55,  55));
        textUtru.setText(trouble);
	}
}
