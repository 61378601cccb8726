/*
 * Parses iCalendar text into an ical4j Calendar, using a property registry and a parameter
 * registry that map this project's X- names to its own factories. The registries live in static
 * fields, are filled on the first call and reused after that, while a new parser and builder are
 * made for each call. The whole method is synchronized, so parses from different threads run one
 * at a time.
 */
package hk.gov.solvalia.eventhk.ical.util;

import hk.gov.solvalia.eventhk.ical.parameter.Id;
import hk.gov.solvalia.eventhk.ical.parameter.Type;
import hk.gov.solvalia.eventhk.ical.property.DateTimeDescription;
import hk.gov.solvalia.eventhk.ical.property.DurationDescription;
import hk.gov.solvalia.eventhk.ical.property.EnrolEndDate;
import hk.gov.solvalia.eventhk.ical.property.EnrolStartDate;
import hk.gov.solvalia.eventhk.ical.property.EnrolUrl;
import hk.gov.solvalia.eventhk.ical.property.PriceDescription;
import hk.gov.solvalia.eventhk.ical.property.Remark;
import hk.gov.solvalia.eventhk.ical.property.Source;

import java.io.IOException;
import java.io.StringReader;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarParser;
import net.fortuna.ical4j.data.CalendarParserFactory;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ParameterFactoryRegistry;
import net.fortuna.ical4j.model.PropertyFactoryRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;

public class ICSParser {
	
	/**
	 * Null until the first parse; after that it holds the X-TYPE and X-ID parameter factories.
	 */
	private static ParameterFactoryRegistry ICS_PARAM_REGISTRY;
	private static PropertyFactoryRegistry ICS_PROP_REGISTRY;
	
	
	public static synchronized Calendar parse(String icsText) throws IOException, ParserException {
		
		// Both registries are built on the first call and then shared by every later call. The
		// method is synchronized, so a concurrent first call waits until both are filled.
		if (ICS_PROP_REGISTRY == null) {
			// Each X- name registered below is read back by the same string in VEventHelper, so
			// the two sets of names must match for those accessors to find the properties.
			ICS_PROP_REGISTRY = new PropertyFactoryRegistry();
			//VEvent
			ICS_PROP_REGISTRY.register("X-DT-DESC", DateTimeDescription.FACTORY);
			ICS_PROP_REGISTRY.register("X-DUR-DESC", DurationDescription.FACTORY);
			ICS_PROP_REGISTRY.register("X-ENROL-END", EnrolEndDate.FACTORY);
			ICS_PROP_REGISTRY.register("X-ENROL-START", EnrolStartDate.FACTORY);
			ICS_PROP_REGISTRY.register("X-ENROL-URL", EnrolUrl.FACTORY);
			ICS_PROP_REGISTRY.register("X-PRICE-DESC", PriceDescription.FACTORY);
			ICS_PROP_REGISTRY.register("X-REMARK", Remark.FACTORY);
			ICS_PROP_REGISTRY.register("X-SOURCE", Source.FACTORY);
		}
		
		if (ICS_PARAM_REGISTRY == null) {
			ICS_PARAM_REGISTRY = new ParameterFactoryRegistry();
			ICS_PARAM_REGISTRY.register("X-TYPE", Type.FACTORY);
			ICS_PARAM_REGISTRY.register("X-ID", Id.FACTORY);
		}
		
		// The builder is not kept between calls; only the two registries are shared, and a fresh
		// time zone registry is made on each call too.
		CalendarParser parser = CalendarParserFactory.getInstance().createParser();

	    // Define the calendar builder instance to parse the text
	    CalendarBuilder builder =
	            new CalendarBuilder(
	                parser, 
	                ICS_PROP_REGISTRY,
	                ICS_PARAM_REGISTRY,
	                TimeZoneRegistryFactory.getInstance().createRegistry()
	              );

	    // Malformed text surfaces as ParserException and read failures as IOException, both thrown
	    // on to the caller.
	    return builder.build(new StringReader(icsText));
		
	}

}
