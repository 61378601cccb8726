/*
 * Sends each of the app's Volley requests through RequestManager's queue to the local server, with
 * Reply acting as both listeners. It also calls parseNetworkResponse directly with hand-made
 * bodies to reach edge cases. Covered are id lists, the category list, events read from ICS files
 * in a given language, an EventsAsyncLoader with no ids, and missing or withdrawn events.
 */
package hk.gov.solvalia.eventhk.volley;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.asynctask.EventsAsyncLoader;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.Category;
import hk.gov.solvalia.eventhk.model.Event;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class RequestsTest extends ServerTestBase {

	/** What a request delivered: its value, or its error. */
	private static class Reply<T> implements Response.Listener<T>, Response.ErrorListener {
		/**
		 * Set by either callback; send waits on it, and afterwards value or error holds the
		 * outcome.
		 */
		boolean done;
		T value;
		VolleyError error;

		@Override
		public void onResponse(T response) {
			value = response;
			done = true;
		}

		@Override
		public void onErrorResponse(VolleyError e) {
			error = e;
			done = true;
		}

		/**
		 * Adds the request to the shared queue and blocks until one callback fires; it returns
		 * this so the reply can be read at once.
		 */
		Reply<T> send(Request<T> request) {
			RequestManager.getRequestQueue().add(request);
			waitFor(() -> done);
			return this;
		}
	}

	/**
	 * A response with a UTF-8 body only, enough to call parseNetworkResponse without the server.
	 */
	private static NetworkResponse body(String text) {
		return new NetworkResponse(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * For example icsUrl("100002", "tc") gives the data prefix followed by "ics/100002_tc.ics".
	 */
	private static String icsUrl(String id, String lang) {
		return Constants.EVENT_DATA_PREFIX + "ics/" + id + "_" + lang + ".ics";
	}

	@Test
	public void anIdListIsAListOfSiteAndIdPairs() {
		Reply<List<String[]>> reply = new Reply<List<String[]>>();
		reply.send(new EventIdListRequest(Constants.EVENT_HIGHLIGHTS_URL, 3600000L, reply, reply));
		assertNull(reply.error);
		String[][] highlights = { { "B", "100001" }, { "B", "100002" }, { "1", "100005" }, { "B", "100011" }, { "2", "100008" } };
		// toArray yields an array of String arrays, and assertArrayEquals compares them deeply,
		// pair by pair and in server order.
		assertArrayEquals(highlights, reply.value.toArray());

		// "[]" is an empty list; an empty body is no list
		EventIdListRequest request = new EventIdListRequest(Constants.EVENT_HIGHLIGHTS_URL, 3600000L, reply, reply);
		assertTrue(request.parseNetworkResponse(body("[]")).result.isEmpty());
		assertTrue(request.parseNetworkResponse(body("")).error instanceof ParseError);
	}

	@Test
	public void oneInvalidCategoryRejectsTheWholeList() {
		Reply<List<Category>> reply = new Reply<List<Category>>();
		reply.send(new CategoryListRequest(reply, reply));
		assertEquals(6, reply.value.size());
		assertEquals("Talks & Workshops", reply.value.get(4).nameEn);
		assertEquals("E5412D", reply.value.get(0).color);

		CategoryListRequest request = new CategoryListRequest(reply, reply);
		String sports = "{\"id\": 3, \"nameEn\": \"Sports\", \"nameTc\": \"體育\", \"nameSc\": \"体育\", \"color\": \"27AE60\"}";
		// A single valid entry parses to a one-item list.
		assertEquals(1, request.parseNetworkResponse(body("[" + sports + "]")).result.size());
		// the second entry has no simplified Chinese name
		String noSc = "{\"id\": 6, \"nameEn\": \"Family\", \"nameTc\": \"親子活動\", \"color\": \"16A085\"}";
		Response<List<Category>> rejected = request.parseNetworkResponse(body("[" + sports + ", " + noSc + "]"));
		// The whole list is rejected with a ParseError and no result, rather than returned without
		// the bad entry.
		assertNull(rejected.result);
		assertTrue(rejected.error instanceof ParseError);
	}

	@Test
	public void anEventIsBuiltFromItsIcsInTheAskedLanguage() {
		Reply<Event> tc = new Reply<Event>();
		// The false flag makes an empty body an error, as the withdrawn-event test below shows.
		tc.send(new EventRequest(icsUrl("100002", "tc"), 3600000L, false, tc, tc));
		Event event = tc.value;
		assertEquals("海港音樂晚會", event.title);
		assertEquals("香港文化中心", event.location);
		assertEquals("表演藝術", event.category);
		assertEquals("文化事務處", event.sourceName);
		assertEquals("culture", event.sourceId);
		assertEquals("晚上七時三十分至九時三十分", event.dtDesc);
		assertEquals("2345 6701", event.contactTel);
		assertEquals("culture@example.org", event.contactEmail);
		assertEquals(3, event.imageUrls.size());
		assertEquals("22.2937", event.lat.toString());
		assertEquals("2", event.version);
		assertTrue(!event.startEndIsDateType);

		// a date-only event, in English: its days at 09:00, the last day inclusive
		Reply<Event> en = new Reply<Event>();
		en.send(new EventRequest(icsUrl("100003", "en"), 3600000L, false, en, en));
		event = en.value;
		assertEquals("Lantern Fair", event.title);
		assertEquals("Hong Kong City Hall", event.location);
		assertTrue(event.startEndIsDateType);
		// Expectations use the default zone, and the first 8 characters of the formatted text are
		// the day.
		Calendar day = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
		assertEquals(format.format(day.getTime()).substring(0, 8) + " 09:00", format.format(event.startDate));
		day.add(Calendar.DATE, 2);
		assertEquals(format.format(day.getTime()).substring(0, 8) + " 09:00", format.format(event.endDate));
	}

	@Test
	public void noIdsLoadNoEventsAtOnce() {
		List<EventsAsyncLoader.EventsAsyncLoaderResult> results = new ArrayList<EventsAsyncLoader.EventsAsyncLoaderResult>();
		// The result list is filled through the callback, and it is checked right after load
		// returns, so with no ids the single result is delivered before load returns.
		new EventsAsyncLoader(new ArrayList<String[]>(), "en", 0).load(results::add);
		assertEquals(1, results.size());
		assertFalse(results.get(0).hasError);
		assertEquals(0, results.get(0).events.length);
	}

	@Test
	public void anEventTheServerDoesNotHaveIsAnError() {
		Reply<Event> unknown = new Reply<Event>();
		unknown.send(new EventRequest(icsUrl("100098", "en"), 3600000L, true, unknown, unknown));
		assertNull(unknown.value);
		// An unknown id is answered with status 404, carried on the error's networkResponse.
		assertEquals(404, unknown.error.networkResponse.statusCode);

		// a withdrawn event answers with an empty body: no event where that is allowed, else an error
		Reply<Event> allowed = new Reply<Event>();
		allowed.send(new EventRequest(icsUrl("100099", "en"), 3600000L, true, allowed, allowed));
		assertNull(allowed.error);
		assertNull(allowed.value);
		Reply<Event> refused = new Reply<Event>();
		// The same withdrawn event with the flag false is refused as a ParseError.
		refused.send(new EventRequest(icsUrl("100099", "en"), 3600000L, false, refused, refused));
		assertTrue(refused.error instanceof ParseError);
	}
}
