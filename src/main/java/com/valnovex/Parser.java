/*
 * Parses a '|'-delimited search response: a header with session data, a title and a time, followed
 * by connections separated by "|=|". loadResponse must run before any getter, since it fills the
 * fields that getTitle, getTrains, getParams and saveCurrentOnCache read. Each connection is
 * stored in trains as one '|'-joined string.
 */
package com.valnovex;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Parser {
	private String title;
	private List<String> trains;
	private Context context;
	
	private String data;
	private String seqnr;
	private String sessionID;
	private String serverID;
	private String time;
	
	public Parser(Context context){
		this.context = context;
	}
	
	public void loadResponse(String http){
		data=http;
		trains=new ArrayList<String>();
		
		// On an error or blank response, trains is empty and only title changes. sessionID,
		// serverID, seqnr and time keep their earlier values, which are null on a new Parser.
		if (data.contains("error, error") || data.trim().equals("")) title = "Brak wyników.";
		else{
			int Start = 0;
			int End;
			
			// For example, the header "+S1|V2|City|10:05 (Mon)|" gives seqnr "1", sessionID "S1",
			// serverID "V2", title "City" and time "10:05". The first character is skipped whether
			// or not it is '+'.
			if (data.substring(0, 1).equals("+")) seqnr = "1";
			else seqnr = "2";
		
			End = data.indexOf("|");
			sessionID = data.substring(Start + 1, End).trim();
			
			Start = End + 1; //ominięcie "|"
			End = data.indexOf("|", Start);
			serverID = data.substring(Start, End).trim();
			
			Start = End + 1; //ominięcie "|"
			End = data.indexOf("|", Start);
			title = data.substring(Start, End).trim(); //nazwa stacji/miasta
			
			Start = End + 1; //ominięcie "|"
			End = data.indexOf("|", Start);
			time = data.substring(Start, End);
                        // The time field must contain '(', since everything from it onward is cut
                        // off.
                        time = time.substring(0, time.indexOf("(")).trim();
                        
			// n connections need n+1 "|=|" markers. Each pass reads from one marker up to the
			// next, and that closing marker opens the following connection.
			while (data.indexOf("|=|", End + 1) > 0) { //połączenie
				Start = data.indexOf("|=|", End) + 3; //ominięcie "|=|"
				End = data.indexOf("|", Start);
				String odj = data.substring(Start, End).trim();
		
				Start = End + 1; //ominięcie "|"
				End = data.indexOf("|", Start);
				String przy = data.substring(Start, End).trim();
		
				Start = End + 1; //ominięcie "|"
				End = data.indexOf("|", Start);
				String czas = data.substring(Start, End).trim();
		
				Start = End + 1; //ominięcie "|"
				End = data.indexOf("|", Start);
				String prze = data.substring(Start, End).trim();
		
				Start = End + 2; //ominięcie "|="
				End = data.indexOf("|=|", Start);
				String ID = data.substring(Start, End).trim();
				
				// The ID part may hold several '|'-separated ids, so "TLK 1|Pieszo" becomes "TLK
				// 1;Pieszo;". This keeps the stored entry's own '|' fields intact. The entry is
				// stored as odj, przy, prze, ID, then czas last.
				ID = ID.replace("|", ";");
				ID += ";";
		
				// Dodajemy połączenie do listy
				trains.add(odj+"|"+przy+"|"+prze+"|"+ID+"|"+czas);
		      }
	
		}
	}
	
	public String getTitle(){
		return title;
	}
	
	public List<String> getTrains(){
		return trains;
	}
        
        public String getParams(){
            return "ident="+sessionID+"&cookie="+serverID+"&seq="+seqnr+"&";
        }
        
    public boolean saveCurrentOnCache(){
    	// The file holds one space, so title and time live only in its name. MODE_PRIVATE replaces
    	// any existing file of that name. The method returns false when opening or writing fails.
    	String fileName = title + "|" + time;
    	FileOutputStream fos;
    	
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(" ".getBytes());
    		fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
    	return true;
    }
}
