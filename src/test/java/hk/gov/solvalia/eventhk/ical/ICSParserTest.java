/*
 * Parses a small iCalendar text with ICSParser and reads the app's own X- properties and
 * parameters through VEventHelper. It also checks that an unclosed event makes the parse throw
 * ParserException.
 */
package hk.gov.solvalia.eventhk.ical;

import static org.junit.Assert.assertEquals;

import hk.gov.solvalia.eventhk.ical.util.ICSParser;
import hk.gov.solvalia.eventhk.ical.util.VEventHelper;

import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VEvent;

import org.junit.Test;

public class ICSParserTest {

	/**
	 * CRLF line ends as in iCalendar; one event carrying each property the helper reads, including
	 * an X-SOURCE with an X-ID parameter and two CONTACT lines told apart by X-TYPE.
	 */
	private static final String ICS = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n"
			+ "BEGIN:VEVENT\r\nUID:42\r\nDTSTART;VALUE=DATE:20261220\r\nDTEND;VALUE=DATE:20261222\r\n"
			+ "SUMMARY:Harbour concert\r\nX-DT-DESC:Evenings\r\nX-DUR-DESC:2 hours\r\n"
			+ "X-PRICE-DESC:Free\r\nX-REMARK:Bring a coat\r\nX-SOURCE;X-ID=7:Culture office\r\n"
			+ "X-ENROL-START;VALUE=DATE:20261201\r\nX-ENROL-URL:https://example.org/enrol\r\n"
			+ "CONTACT;X-TYPE=tel:12345678\r\nCONTACT;X-TYPE=email:info@example.org\r\n"
			+ "END:VEVENT\r\nEND:VCALENDAR\r\n";

	@Test
	public void parsesTheAppsOwnPropertiesAndParameters() throws Exception {
		VEvent e = (VEvent) ICSParser.parse(ICS).getComponent("VEVENT");
		assertEquals("Evenings", VEventHelper.getDateTimeDesc(e).getValue());
		assertEquals("2 hours", VEventHelper.getDurationDesc(e).getValue());
		assertEquals("Free", VEventHelper.getPriceDesc(e).getValue());
		assertEquals("Bring a coat", VEventHelper.getRemark(e).getValue());
		assertEquals("Culture office", VEventHelper.getSource(e).getValue());
		assertEquals("7", VEventHelper.getSource(e).getParameter("X-ID").getValue());
		assertEquals("20261201", VEventHelper.getEnrolStartDate(e).getValue());
		assertEquals("https://example.org/enrol", VEventHelper.getEnrolUrl(e).getValue());
		// Index 0 is the first CONTACT line in text order, the telephone one.
		Property tel = (Property) VEventHelper.getContacts(e).get(0);
		assertEquals("tel", tel.getParameter("X-TYPE").getValue());
		assertEquals("12345678", tel.getValue());
	}

	@Test(expected = ParserException.class)
	public void refusesAMalformedText() throws Exception {
		// Dropping END:VEVENT leaves the event unclosed inside the calendar.
		ICSParser.parse(ICS.replace("END:VEVENT\r\n", ""));
	}
}
