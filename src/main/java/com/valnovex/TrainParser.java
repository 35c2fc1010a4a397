/*
 * Splits one response into a list of changes, a trouble note and a price. loadResponse must run
 * first, because until then every getter returns null.
 */
package com.valnovex;

import java.util.ArrayList;
import java.util.List;

public class TrainParser {

	private List<String> changes;
	private String data, cena, trouble;

	public void loadResponse(String odp) {
		this.data = odp;
		String dane, wydane;
		int Start;

		// "...|Trouble:late|Cena:12,50" gives trouble "late" and cena "12,50"; the price ':' is
		// searched from "|Cena" onward, so a ':' inside the trouble text is not taken for it.
		if (this.data.contains("Trouble")) {
			dane = this.data.substring(0, this.data.indexOf("|Trouble"));
			wydane = this.data.substring(this.data.indexOf("Trouble"));

			Start = wydane.indexOf(":") + 1;
			int End = wydane.indexOf("|Cena");
			this.trouble = wydane.substring(Start, End);

			Start = wydane.indexOf(":", End) + 1;
			this.cena = wydane.substring(Start);
		} else {
			dane = this.data.substring(0, this.data.indexOf("|Cena"));
			wydane = this.data.substring(this.data.indexOf("Cena"));

			// Without a trouble section, the note is "Brak" and the price is everything after the
			// first ':' following "Cena"; both branches need "|Cena" in the response.
			this.trouble = "Brak";

			Start = wydane.indexOf(":") + 1;
			this.cena = wydane.substring(Start);
		}

		// each change takes four '|'-separated fields
		Start = 0;
		changes = new ArrayList<String>();
		// Each pass reads four fields and stores the third before the second:
		// "A|10:05|B|12:40|Cena:12,50" gives "A|B|10:05|12:40".
		for (int End = 0; dane.indexOf("|", End) > 0; End++) {
			End = this.data.indexOf("|", Start);
			String from = this.data.substring(Start, End).trim();
			Start = End + 1;
			End = this.data.indexOf("|", Start);
			String departure = this.data.substring(Start, End).trim();
			Start = End + 1;
			End = this.data.indexOf("|", Start);
			String to = this.data.substring(Start, End).trim();
			Start = End + 1;
			End = this.data.indexOf("|", Start);
			String arrival = this.data.substring(Start, End).trim();
			changes.add(from + "|" + to + "|" + departure + "|" + arrival);
			Start = End + 1;
		}
	}

	public String getTroubles() {
		return this.trouble;
	}

	public String getPrice() {
		// "12,50" becomes "12.50".
		return this.cena.replace(",", ".");
	}

	public List<String> getChanges() {
		return this.changes;
	}
}
