/*
 * The launcher activity builds the slide menu and swaps the fragment in the main container when a
 * menu row or an overview function is chosen. It pushes category and venue event lists onto the
 * back stack. Fragments report back through the listener interfaces: the title, the current menu
 * item, whether they can refresh, and whether the right pane is shown. Their refresh tags decide
 * whether the refresh action is visible and which fragments it refreshes. On a fresh start it also
 * runs a client config check, and the check's result code picks which dialog, if any, is shown.
 */
package hk.gov.solvalia.eventhk.activity;

import java.util.HashSet;
import java.util.Set;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.dialog.HoloAlertDialogFragment;
import hk.gov.solvalia.eventhk.fragment.BaseFragment;
import hk.gov.solvalia.eventhk.fragment.CalendarFragment;
import hk.gov.solvalia.eventhk.fragment.CategoryListFragment;
import hk.gov.solvalia.eventhk.fragment.EventDetailsFragment;
import hk.gov.solvalia.eventhk.fragment.EventListFragment;
import hk.gov.solvalia.eventhk.fragment.FavouriteEventsFragment;
import hk.gov.solvalia.eventhk.fragment.LocationEventsFragment;
import hk.gov.solvalia.eventhk.fragment.LocationListFragment;
import hk.gov.solvalia.eventhk.fragment.OverviewFragment;
import hk.gov.solvalia.eventhk.fragment.SearchEventsFragment;
import hk.gov.solvalia.eventhk.fragment.TodaySpecialEventsFragment;
import hk.gov.solvalia.eventhk.model.MajorVenue;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.ogcms.rm.checkclientconfig.ClientConfigChecker;

/**
 * The launcher screen: hosts the main fragments, with the slide menu behind them.
 */
public class MainActivity extends BaseSlidingFragmentActivity implements OnActionBarTitleChangeListener,
		BaseFragment.OnNavMenuChangeListener, BaseFragment.OnRefreshEnabledListener, BaseFragment.OnPaneLayoutChangeListener,
		OverviewFragment.OnCategorySelectedListener, OverviewFragment.OnFunctionChangeListener,
		LocationListFragment.OnLocationSelectedListener, EventDetailsFragment.OnEventStatusChangedListener,
		HoloAlertDialogFragment.OnClickListener, ClientConfigChecker.ClientConfigTaskPostExecuteListener
{
	private static final String TAG = "MainActivity";

	// the ids the fragments report through onCurrentNavItemChanged and OverviewFragment sends
	public static final int NAV_OVERVIEW = 0;
	public static final int NAV_SEARCH = 1;
	public static final int NAV_FAVOURITES = 2;
	public static final int NAV_VENUES = 3;
	public static final int NAV_CATEGORIES = 4;
	public static final int NAV_CALENDAR = 5;
	public static final int NAV_SETTINGS = 6;
	public static final int NAV_TODAY_SPECIAL = 7;

	// the screen of each row of R.array.mainSlideMenuItems
	private static final int[] MENU_NAV = { NAV_OVERVIEW, NAV_TODAY_SPECIAL, NAV_CATEGORIES, NAV_CALENDAR, NAV_VENUES,
			NAV_SEARCH, NAV_FAVOURITES, NAV_SETTINGS };

	/**
	 * Request code of the settings activity, checked in onActivityResult.
	 */
	private static final int ACT_SETTINGS = 1;
	/**
	 * Action codes given to the config dialogs and passed back to onClick; only
	 * ACTION_MARKET_OR_EXIT lets the negative button close the app.
	 */
	private static final int ACTION_MARKET = 1;
	private static final int ACTION_MARKET_OR_EXIT = 2;
	/**
	 * Tag of the fragment in the main container, which onEventStatusChanged and onKeyUp look up.
	 */
	private static final String FRAG_MAIN = "main";

	/**
	 * True when the layout has a details container, i.e. the two-pane layout.
	 */
	private boolean mDualPane = false;
	/**
	 * Tags of the fragments that currently offer a refresh; a null tag stands for the details pane
	 * fragment.
	 */
	private final Set<String> mRefreshTags = new HashSet<String>();
	private ListView mMenuList = null;
	/**
	 * Message of the last config check, opened by a dialog's positive button.
	 */
	private String mMarketUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Defaults are stored first, so the locale and font scale read below have values on a
		// first run.
		UserSettingsManager.setDefaultValues( this );
		super.onCreate( savedInstanceState );
		Debug.log( TAG, "onCreate" );

		// Locale and font scale are applied before setContentView, so the inflated views use them.
		AndroidUtils.changeLocale( this, UserSettingsManager.getLocale() );
		AndroidUtils.changeFontScale( this, UserSettingsManager.getFontScale() );
		AndroidUtils.forceActionBarOverflowButton( this );

		setContentView( R.layout.activity_main );
		setBehindContentView( R.layout.slide_menu );
		mDualPane = ( null != findViewById( R.id.details_fragment_container ) );

		ActionBar actBar = getSupportActionBar();
		actBar.setDisplayHomeAsUpEnabled( true );
		actBar.setHomeAsUpIndicator( R.drawable.ic_action_bar_menu );

		mMenuList = (ListView)findViewById( R.id.slide_menu );
		mMenuList.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
		mMenuList.setAdapter( new ArrayAdapter<String>( this, R.layout.slide_menu_item, R.id.slide_menu_item_title,
				getResources().getStringArray( R.array.mainSlideMenuItems ) ) );
		mMenuList.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row position is mapped through MENU_NAV, so its order must match the string
				// array; for example, row 1 opens NAV_TODAY_SPECIAL.
				onFunctionChange( MENU_NAV[position] );
			}
		} );

		// After a recreation the fragment manager restores the screens itself, and the config
		// check is not repeated.
		if ( null == savedInstanceState )
		{
			showScreen( NAV_OVERVIEW );
			checkClientConfig();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		AndroidUtils.changeLocale( this, UserSettingsManager.getLocale() );
		AndroidUtils.changeFontScale( this, UserSettingsManager.getFontScale() );
	}

	public boolean isDualPane()
	{
		return mDualPane;
	}

	private void checkClientConfig()
	{
		ClientConfigChecker checker = new ClientConfigChecker( this, getString( R.string.version_num ), Constants.APP_VER_PREFIX,
				Constants.APP_VER_JSON_URL, Constants.APP_VER_APP_ID, this, UserSettingsManager.getLocale().toString() );
		android.os.AsyncTask task = checker.getCheckClientConfigTask();

		// The checker may give no task, and then no check runs.
		if ( null != task )
		{
			task.execute( new Void[0] );
		}
	}

	@Override
	public void onPostExecute(Integer result, String message)
	{
		Debug.log( TAG, "client config: " + result );
		HoloAlertDialogFragment dialog = null;
		mMarketUrl = message;

		// Result 2 blocks the app with a dialog that cannot be cancelled, offering the market or
		// exit. Results 3 and 4 offer the market with OK. Result 5 with a message shows that HTML
		// in a web view. Any other result shows nothing.
		if ( result == 2 )
		{
			dialog = HoloAlertDialogFragment.newInstance( -1, R.string.app_not_supported, R.string.app_to_market, R.string.exit, ACTION_MARKET_OR_EXIT );
			dialog.setCancelable( false );
		}
		else if ( result == 3 )
		{
			dialog = HoloAlertDialogFragment.newInstance( -1, R.string.app_new_version_available, R.string.app_to_market, R.string.ok, ACTION_MARKET );
		}
		else if ( result == 4 )
		{
			dialog = HoloAlertDialogFragment.newInstance( -1, R.string.app_changes_required, R.string.app_to_market, R.string.ok, ACTION_MARKET );
		}
		else if ( result == 5 && null != message )
		{
			View view = View.inflate( this, R.layout.dialog_webview, null );
			( (WebView)view.findViewById( R.id.web_view ) ).loadDataWithBaseURL( null, message, "text/html", "utf-8", null );
			dialog = HoloAlertDialogFragment.newInstance( R.string.os_not_supported, -1, -1 ).setView( view );
		}

		// shown once: a dialog with this tag may already be there
		if ( null != dialog && !isFinishing() && null == getSupportFragmentManager().findFragmentByTag( "client_config" ) )
		{
			dialog.show( getSupportFragmentManager(), "client_config" );
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which, int action)
	{
		// The positive button opens the stored URL whatever the action. The negative button closes
		// the activity only for ACTION_MARKET_OR_EXIT.
		if ( which == DialogInterface.BUTTON_POSITIVE && null != mMarketUrl )
		{
			AndroidUtils.viewUri( this, mMarketUrl );
		}
		else if ( which == DialogInterface.BUTTON_NEGATIVE && action == ACTION_MARKET_OR_EXIT )
		{
			finish();
		}
	}

	/**
	 * Top-level screens do not stack. The whole back stack is cleared, and the new screen replaces
	 * the old one without a back-stack entry. NAV_OVERVIEW and any id without a case get the
	 * overview.
	 */
	private void showScreen(int nav)
	{
		Fragment fragment;

		switch ( nav )
		{
			case NAV_SEARCH: fragment = SearchEventsFragment.newInstance( 0 ); break;
			case NAV_FAVOURITES: fragment = FavouriteEventsFragment.newInstance( 0 ); break;
			case NAV_VENUES: fragment = LocationListFragment.newInstance( 0 ); break;
			case NAV_CATEGORIES: fragment = CategoryListFragment.newInstance( null, 0 ); break;
			case NAV_CALENDAR: fragment = CalendarFragment.newInstance( 0 ); break;
			case NAV_TODAY_SPECIAL: fragment = TodaySpecialEventsFragment.newInstance( 0 ); break;
			default: fragment = OverviewFragment.newInstance( 0 );
		}

		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, before the new
		// transaction is committed.
		getSupportFragmentManager().popBackStackImmediate( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
		replaceScreen( fragment, false );
	}

	private void replaceScreen(Fragment fragment, boolean addToBackStack)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction().replace( R.id.fragment_container, fragment, FRAG_MAIN );
		// In two-pane mode the details of the old screen are removed in the same transaction, so
		// they never sit beside an unrelated list.
		Fragment details = fm.findFragmentById( R.id.details_fragment_container );

		if ( null != details )
		{
			ft.remove( details );
		}
		if ( addToBackStack )
		{
			ft.addToBackStack( null );
		}
		ft.commit();
		showContent();
	}

	@Override
	public void onFunctionChange(int id)
	{
		// Settings is a separate activity rather than a fragment; its result is handled in
		// onActivityResult.
		if ( id == NAV_SETTINGS )
		{
			showContent();
			startActivityForResult( new Intent( this, SettingsActivity.class ), ACT_SETTINGS );
		}
		else
		{
			showScreen( id );
		}
	}

	@Override
	public void onCategorySelected(String id)
	{
		// Added to the back stack so that Back returns to the overview.
		replaceScreen( CategoryListFragment.newInstance( id, 0 ), true );
	}

	@Override
	public void onLocationSelected(MajorVenue location)
	{
		// Added to the back stack so that Back returns to the venue list.
		replaceScreen( LocationEventsFragment.newInstance( location, 0 ), true );
	}

	@Override
	public void onTitleChange(String title)
	{
		// A null title falls back to the app name. The int overload turns it into a string and
		// calls back here with a non-null value.
		if ( null == title )
		{
			onTitleChange( R.string.app_name );
			return;
		}

		// The title is shown as a centred custom view, so the built-in title is turned off in
		// onTitleChange(View).
		TextView titleView = (TextView)View.inflate( this, R.layout.actionbar_title, null );
		titleView.setText( title );
		titleView.setGravity( Gravity.CENTER );
		onTitleChange( titleView );
	}

	@Override
	public void onTitleChange(View titleView)
	{
		ActionBar actBar = getSupportActionBar();
		actBar.setDisplayShowTitleEnabled( false );
		actBar.setDisplayShowCustomEnabled( true );
		actBar.setCustomView( titleView, new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER ) );
	}

	@Override
	public void onTitleChange(int resTitleId)
	{
		onTitleChange( getString( resTitleId ) );
	}

	@Override
	public void onCurrentNavItemChanged(int navItem)
	{
		// Each nav id appears once in MENU_NAV, so exactly one row ends up checked for any of the
		// eight ids.
		for ( int i = 0; i < MENU_NAV.length; i++ )
		{
			if ( MENU_NAV[i] == navItem )
			{
				mMenuList.setItemChecked( i, true );
			}
		}
	}

	@Override
	public void onRefreshEnabled(String tag)
	{
		mRefreshTags.add( tag );
		// Invalidating makes the menu run onPrepareOptionsMenu again, which shows or hides the
		// refresh item.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onRefreshCleared(String tag)
	{
		mRefreshTags.remove( tag );
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate( R.menu.activity_main, menu );
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem( R.id.menu_refresh );

		if ( null != item )
		{
			// Refresh is visible only while at least one fragment has asked for it.
			item.setVisible( !mRefreshTags.isEmpty() );
		}
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if ( item.getItemId() == android.R.id.home )
		{
			toggle();
			return true;
		}
		else if ( item.getItemId() == R.id.menu_refresh )
		{
			FragmentManager fm = getSupportFragmentManager();

			// The loop runs over a copy, so calls back into onRefreshEnabled or onRefreshCleared
			// during refresh() cannot change the set being iterated.
			for ( String tag : new HashSet<String>( mRefreshTags ) )
			{
				// the details pane's fragment is added without a tag
				Fragment fragment = ( null == tag ) ? fm.findFragmentById( R.id.details_fragment_container ) : fm.findFragmentByTag( tag );

				if ( fragment instanceof BaseFragment )
				{
					( (BaseFragment)fragment ).refresh();
				}
			}
			// Every tag is dropped after refreshing; fragments must call onRefreshEnabled again to
			// bring the action back.
			mRefreshTags.clear();
			supportInvalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onShowRightPane(boolean isShown)
	{
		View pane = findViewById( R.id.details_fragment_container );

		// In the single-pane layout there is no right pane, so the call does nothing.
		if ( null != pane )
		{
			pane.setVisibility( isShown ? View.VISIBLE : View.GONE );
		}
	}

	@Override
	public void onEventStatusChanged()
	{
		// A status change from the details is passed on only when the main fragment is an event
		// list.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag( FRAG_MAIN );

		if ( fragment instanceof EventListFragment )
		{
			( (EventListFragment)fragment ).refreshEventsStatus();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag( FRAG_MAIN );

		// The main fragment handles the key first; the activity's default runs only if the
		// fragment does not consume it.
		if ( fragment instanceof BaseFragment && ( (BaseFragment)fragment ).onKeyUp( keyCode, event ) )
		{
			return true;
		}
		return super.onKeyUp( keyCode, event );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );

		if ( requestCode == ACT_SETTINGS && resultCode == SettingsActivity.RESULT_NEED_RESTART )
		{
			// The same intent is started after finishing, so the app comes back built from scratch
			// with the new locale and font scale.
			Intent intent = getIntent();
			finish();
			startActivity( intent );
		}
	}
}
