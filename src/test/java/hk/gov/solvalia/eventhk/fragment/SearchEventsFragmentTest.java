/*
 * Drives the keyword search screen of MainActivity under Robolectric against the local server that
 * ServerTestBase provides. Each test opens the screen from the slide menu and enters a keyword by
 * typing it or by voice. It starts the search with the keyboard's search action or the action-bar
 * item, then waits for the event list's progress view to go before reading the shown titles. The
 * filter dialog, its date picker and the voice dialogs are child dialog fragments of the search
 * fragment, found by tag. Dates are built and formatted in the Hong Kong zone so expected labels
 * match the app's. The helpers read mActivity, mFragment and mRoot, so openSearch must run first
 * in every test.
 */
package hk.gov.solvalia.eventhk.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.dialog.SearchFilterDialogFragment;
import hk.gov.solvalia.eventhk.view.EventListView;
import hk.gov.solvalia.eventhk.view.SearchView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchEventsFragmentTest extends ServerTestBase {

	/**
	 * Titles expected for the keyword "harbour", in list order; compared as a whole, so order
	 * matters.
	 */
	private static final List<String> HARBOUR = Arrays.asList("Old Harbour Photographs", "Harbour Music Evening", "Harbour Food Festival");

	/**
	 * Set by openSearch and null before it; every helper reading these fields needs it called
	 * first.
	 */
	private MainActivity mActivity;
	private Fragment mFragment;
	private View mRoot;

	@Test
	public void searchesTheKeywordAndPagesTheResultsInByEight() {
		openSearch();
		assertTrue(mActivity.getSupportActionBar().getCustomView() instanceof SearchView);
		// Before any search only the hint shows.
		assertEquals(View.VISIBLE, mRoot.findViewById(R.id.search_events_hint).getVisibility());

		// typed and sent by the keyboard's search key
		EditText query = queryText();
		query.setText("harbour");
		// IME_ACTION_SEARCH stands for the keyboard's search key; the keyword is read from the
		// field at that moment.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForList();
		assertEquals(View.GONE, mRoot.findViewById(R.id.search_events_hint).getVisibility());
		assertEquals(HARBOUR, shownTitles());

		// sent by the action bar's search item: all eleven events match, eight come first
		query.setText("a");
		assertTrue(selectMenuItem(R.id.menu_search));
		waitForList();
		ListView list = (ListView) mRoot.findViewById(R.id.event_list_list);
		// 11 matches arrive as a first page of 8; the footer row marks that 3 more remain.
		assertEquals(8, shownTitles().size());
		assertEquals(1, list.getFooterViewsCount());
		// getCount includes the footer, so this selects the footer itself; the following layout
		// pass lets the list ask for the next page.
		list.setSelection(list.getCount() - 1);
		layout();
		waitFor(() -> shownTitles().size() == 11);
		// Once all 11 are loaded the footer is removed, so a list with no footer means nothing
		// more to fetch.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void anEmptyKeywordStartsNoSearch() {
		openSearch();
		assertTrue(selectMenuItem(R.id.menu_search));
		EditText query = queryText();
		query.setText("   ");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A single idle is enough because no load is expected; waitForList would wait on a
		// progress view that never changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, mRoot.findViewById(R.id.search_events_hint).getVisibility());
		// The whitespace-only keyword leaves the screen as it was before any search.
		assertEquals(View.GONE, mRoot.findViewById(R.id.search_events_events).getVisibility());
	}

	@Test
	public void warnsOfTooManyResultsFromAHundredOn() throws Exception {
		openSearch();
		// the local server has ten events, so the first-page handler is fed the id lists
		Field field = SearchEventsFragment.class.getDeclaredField("mSearchEventListViewListener");
		field.setAccessible(true);
		EventListView.EventListViewListener listener = (EventListView.EventListViewListener) field.get(mFragment);
		// Threshold check: 99 ids must pass silently and 100 must warn, so the limit is exactly
		// 100.
		listener.onFirstPageLoaded(ids(99));
		// getLatestToast is null here because no toast has been shown in this test so far.
		assertNull(ShadowToast.getLatestToast());
		listener.onFirstPageLoaded(ids(100));
		// the app's toasts carry their own text view
		assertEquals(mActivity.getString(R.string.too_many_results), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void filtersTheResultsByDatesAndClearsTheFilter() {
		openSearch();
		queryText().setText("harbour");
		queryText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForList();
		assertEquals(HARBOUR, shownTitles());

		assertTrue(selectMenuItem(R.id.menu_filter));
		SearchFilterDialogFragment filter = (SearchFilterDialogFragment) shownDialog(mFragment, "filterDialog");
		Dialog dialog = filter.getDialog();
		// With a keyword already entered, the confirm button reads "search"; without one it reads
		// "set", as the later test checks.
		assertEquals(mActivity.getString(R.string.search), button(dialog, R.id.button1));
		assertEquals(mActivity.getString(R.string.any_date), button(dialog, R.id.filter_start_date));
		// from: the date picker, "any date" first
		dialog.findViewById(R.id.filter_start_date).performClick();
		Dialog picker = shownDialog(filter, "filterDateDialog").getDialog();
		CheckBox anyDate = (CheckBox) picker.findViewById(R.id.checkbox_anydate);
		assertTrue(anyDate.isChecked());
		// The box starts checked; clearing it makes the picked day count when the picker is
		// confirmed.
		anyDate.performClick();
		// Four days from now in the Hong Kong zone, keeping the current time of day.
		Calendar day = hongKongDay(4);
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.button1).performClick();
		// Idling lets the picker's result reach the filter dialog before its label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(format("EEE, d MMM yyyy", 4), button(dialog, R.id.filter_start_date));
		// to: as a picker hands it over
		filter.onDateSet(2, hongKongDay(5).getTime());
		assertEquals(format("EEE, d MMM yyyy", 5), button(dialog, R.id.filter_end_date));
		dialog.findViewById(R.id.button1).performClick();
		waitForList();
		// Of the three harbour events, only this one falls within days 4 to 5.
		assertEquals(Arrays.asList("Old Harbour Photographs"), shownTitles());
		// The criteria bar puts the two dates on separate lines, without weekday names.
		assertEquals("From " + format("d MMM yyyy", 4) + "\nto " + format("d MMM yyyy", 5),
				((TextView) mRoot.findViewById(R.id.search_events_criteria_text)).getText().toString());
		assertEquals(View.VISIBLE, mRoot.findViewById(R.id.search_events_criteria).getVisibility());

		mRoot.findViewById(R.id.btn_clear_filter).performClick();
		waitForList();
		// The extra second of idling lets delayed main-looper work run before the criteria bar is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(HARBOUR, shownTitles());
		assertEquals(View.GONE, mRoot.findViewById(R.id.search_events_criteria).getVisibility());
	}

	@Test
	public void theQueryAsksForTheHongKongDaysOfTheFilter() {
		openSearch();
		queryText().setText("harbour");
		queryText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForList();
		assertTrue(selectMenuItem(R.id.menu_filter));
		SearchFilterDialogFragment filter = (SearchFilterDialogFragment) shownDialog(mFragment, "filterDialog");
		// 06:00 in Hong Kong, still the day before on clocks west of it: days 4 to 7 hold two
		filter.onDateSet(1, Date.from(LocalDate.now().plusDays(4).atTime(6, 0).atZone(ZoneId.of("Asia/Hong_Kong")).toInstant()));
		filter.onDateSet(2, Date.from(LocalDate.now().plusDays(7).atTime(6, 0).atZone(ZoneId.of("Asia/Hong_Kong")).toInstant()));
		filter.getDialog().findViewById(R.id.button1).performClick();
		waitForList();
		// Two of the three harbour events fall within days 4 to 7 in Hong Kong.
		assertEquals(Arrays.asList("Old Harbour Photographs", "Harbour Food Festival"), shownTitles());
	}

	@Test
	public void theFilterRefusesAnEndWithoutAStartAndKeepsTheRangeInOrder() {
		openSearch();
		assertTrue(selectMenuItem(R.id.menu_filter));
		SearchFilterDialogFragment filter = (SearchFilterDialogFragment) shownDialog(mFragment, "filterDialog");
		Dialog dialog = filter.getDialog();
		// no keyword yet
		assertEquals(mActivity.getString(R.string.set), button(dialog, R.id.button1));

		// the dates as the date pickers hand them over
		filter.onDateSet(2, hongKongDay(5).getTime());
		dialog.findViewById(R.id.button1).performClick();
		Dialog missing = shownDialog(filter, "startDateMissingDialog").getDialog();
		assertEquals(mActivity.getString(R.string.start_date_missing), ((TextView) missing.findViewById(R.id.message)).getText().toString());
		// The refusal keeps the filter dialog open so the user can add a start.
		assertTrue(dialog.isShowing());
		missing.dismiss();

		// a start after the end moves the end to it
		filter.onDateSet(1, hongKongDay(8).getTime());
		assertEquals(format("EEE, d MMM yyyy", 8), button(dialog, R.id.filter_end_date));
		dialog.findViewById(R.id.button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With both dates present the confirm closes the dialog.
		assertFalse(dialog.isShowing());
		// with no keyword only the criteria bar shows
		assertEquals("From " + format("d MMM yyyy", 8) + "\nto " + format("d MMM yyyy", 8),
				((TextView) mRoot.findViewById(R.id.search_events_criteria_text)).getText().toString());
		assertEquals(View.VISIBLE, mRoot.findViewById(R.id.search_events_hint).getVisibility());
		assertEquals(View.GONE, mRoot.findViewById(R.id.search_events_events).getVisibility());
	}

	@Test
	public void aVoiceResultOffersTheRecognisedPhrasesToChooseFrom() {
		// Registers a resolvable activity for ACTION_RECOGNIZE_SPEECH, so a package-manager query
		// for that intent finds one.
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "org.example.voice";
		recogniser.activityInfo.name = "org.example.voice.Recognise";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		openSearch();
		View voice = mActivity.getSupportActionBar().getCustomView().findViewById(R.id.search_voice_btn);

		// nothing recognised
		voice.performClick();
		// The started intent is taken from the shadow's record, and receiveResult delivers a
		// result for it as if the recogniser had returned.
		Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
		// A cancelled result with no data must show the voice-failed dialog.
		shadowOf(mActivity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		Dialog failed = shownDialog(mFragment, "voiceSearchFailedDialog").getDialog();
		assertEquals(mActivity.getString(R.string.no_matching_results), ((TextView) failed.findViewById(R.id.message)).getText().toString());
		failed.dismiss();

		// two phrases: the one chosen is searched
		voice.performClick();
		intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("lantern", "harbour")));
		shadowOf(mActivity).receiveResult(intent, Activity.RESULT_OK, result);
		shownDialog(mFragment, "voiceSearchResultDialog");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The choice lists the phrases in the order the recogniser returned them.
		assertArrayEquals(new CharSequence[] { "lantern", "harbour" }, shadowOf(choice).getItems());
		// Item 0 is "lantern", so the query field and the results must both follow that phrase,
		// not "harbour".
		shadowOf(choice).clickOnItem(0);
		waitForList();
		assertEquals("lantern", queryText().getText().toString());
		assertEquals(Arrays.asList("Lantern Fair", "Lantern Making Workshop"), shownTitles());
	}

	/**
	 * Builds MainActivity through its full lifecycle and taps slide-menu row 5, which these tests
	 * expect to be search. It then idles so the fragment transaction commits, keeps the fragment
	 * tagged "main" and its view, and lays the window out once.
	 */
	private void openSearch() {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) mActivity.findViewById(R.id.slide_menu);
		menu.performItemClick(menu.getChildAt(5), 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		mFragment = mActivity.getSupportFragmentManager().findFragmentByTag("main");
		mRoot = mFragment.getView();
		layout();
	}

	/**
	 * Measures and lays out the whole window at exactly 480 by 800 pixels so list rows and footers
	 * exist; it is called again after each load because new rows need a fresh pass.
	 */
	private void layout() {
		View decor = mActivity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	private EditText queryText() {
		return (EditText) mActivity.getSupportActionBar().getCustomView().findViewById(R.id.search_src_text);
	}

	/**
	 * The RoboMenuItem carries only the id and is routed through the activity as an options-panel
	 * selection; the result tells whether the item was handled.
	 */
	private boolean selectMenuItem(int id) {
		return mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
	}

	/**
	 * Idles first so a posted search can start, waits until the progress view is gone, then lays
	 * out so shownTitles sees the new rows.
	 */
	private void waitForList() {
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> mRoot.findViewById(R.id.event_list_progress).getVisibility() == View.GONE);
		layout();
	}

	private List<String> shownTitles() {
		return titles((ListView) mRoot.findViewById(R.id.event_list_list));
	}

	/**
	 * Idles so a pending show commits, then looks the dialog up in the parent's child fragment
	 * manager; an absent tag ends the test with a NullPointerException at the isShowing check.
	 */
	private static DialogFragment shownDialog(Fragment parent, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
		assertTrue(dialog.getDialog().isShowing());
		return dialog;
	}

	/**
	 * Moves the current moment by whole days in the Hong Kong zone; a negative offset goes back.
	 */
	private static Calendar hongKongDay(int offset) {
		Calendar c = Calendar.getInstance(Constants.TIMEZONE_HONGKONG);
		c.add(Calendar.DATE, offset);
		return c;
	}

	/**
	 * Formats in the Hong Kong zone as well, so the text matches the app's labels whatever the
	 * machine's default zone.
	 */
	private static String format(String pattern, int offset) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(Constants.TIMEZONE_HONGKONG);
		return f.format(hongKongDay(offset).getTime());
	}

	private static String button(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Builds count pairs with "B" as the first element and consecutive numbers from 100001; ids(3)
	 * gives 100001, 100002 and 100003.
	 */
	private static List<String[]> ids(int count) {
		List<String[]> ids = new ArrayList<String[]>();
		for (int i = 0; i < count; i++) {
			ids.add(new String[] { "B", String.valueOf(100001 + i) });
		}
		return ids;
	}
}
