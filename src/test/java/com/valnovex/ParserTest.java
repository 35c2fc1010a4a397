/*
 * Plain JUnit test of Parser built with a null argument. It feeds raw replies shaped like those
 * TimetableServer writes and checks the title, the train records and the request parameters.
 */
package com.valnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ParserTest {

	@Test
	public void readsEachRecordThatAMarkerCloses() {
		Parser parser = new Parser(null);
		parser.loadResponse("+S7|2|A -> B|6:00 (1.2.2027)|=|6:30|8:40|2:10|0|=19521|"
				+ "=|7:00|9:00|2:00|1|=TLK 1|KM 2|=|9:00|10:00|1:00|0|=EIC 3|");
		assertEquals("A -> B", parser.getTitle());
		// Each record keeps departure, arrival, changes and train names, with ';' after each name,
		// and moves the duration to the end. The third record has no closing "=|" and is dropped.
		assertEquals(Arrays.asList("6:30|8:40|0|19521;|2:10", "7:00|9:00|1|TLK 1;KM 2;|2:00"), parser.getTrains());
		// seq counts loadResponse calls: 1 here, and 2 after the next reply.
		assertEquals("ident=S7&cookie=2&seq=1&", parser.getParams());

		parser.loadResponse("-S8|3|A -> B|7:00 (1.2.2027)|=|7:30|8:40|1:10|0|=19521|=|");
		assertEquals("ident=S8&cookie=3&seq=2&", parser.getParams());
	}

	@Test
	public void errorOrEmptyReplyHasNoResults() {
		Parser parser = new Parser(null);
		for (String reply : new String[] { "error, error", " " }) {
			parser.loadResponse(reply);
			assertEquals("Brak wyników.", parser.getTitle());
			assertTrue(parser.getTrains().isEmpty());
		}
	}
}
