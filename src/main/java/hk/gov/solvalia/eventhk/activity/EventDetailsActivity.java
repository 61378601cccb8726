/*
 * Shows one event's details. It is opened through a deep-link URI whose second path segment is the
 * event id and whose site query parameter is passed to an EventDetailsFragment. onCreate applies
 * the user's locale and font scale, sets up the action bar and layout, and then either closes
 * itself for the two-pane layout or adds the fragment on first creation. The fragment drives the
 * refresh menu item through onRefreshEnabled and onRefreshCleared, and reports changes through
 * onEventStatusChanged, which sets the result returned to the caller.
 */
package hk.gov.solvalia.eventhk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.fragment.BaseFragment;
import hk.gov.solvalia.eventhk.fragment.EventDetailsFragment;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;

import java.util.List;

public class EventDetailsActivity extends BaseSherlockFragmentActivity implements EventDetailsFragment.OnEventStatusChangedListener, BaseFragment.OnRefreshEnabledListener
{
	private static final String TAG = "EventDetailsActivity";
	private static final String FRAG_EVENT_DETAILS = "eventDetails";
	private static final String STATE_RETURN_CODE = "returnCode";

	public static final String EXTRA_FROM_OVERVIEW = "fromOverview";

	/**
	 * Result codes are distinct bit flags, 1 and 2, and setReturnResult passes them to setResult.
	 */
	public static final int RESULT_NEED_REFRESH = 1;
	public static final int RESULT_AUTO_CLOSE = 1<<1; //2

	/**
	 * -1 means no result has been set yet; the value is saved in onSaveInstanceState and read back
	 * in onRestoreInstanceState.
	 */
	private int mReturnCode = -1;
	private boolean mIsRefreshEnabled = false;


	public static Intent getIntent(Context context, Long eventId, String site)
	{
		Intent intent = new Intent( context, EventDetailsActivity.class );

		Uri.Builder builder = new Uri.Builder();
		Uri deepLink = builder.scheme( "https" ).authority( Constants.URI_HOST ).appendPath( "event" ).appendPath( String.valueOf( eventId ) ).appendQueryParameter( "site", site ).build();
		intent.setData( deepLink );

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		Debug.log( TAG, "onCreate" );

		AndroidUtils.changeLocale( this, UserSettingsManager.getLocale() );
		AndroidUtils.changeFontScale( this, UserSettingsManager.getFontScale() );
		AndroidUtils.forceActionBarOverflowButton( this );


		initActionBar();
		// The layout must be set before the findViewById calls below, which would otherwise find
		// nothing.
		setContentView( R.layout.event_details_container );

		// Pad the container so its content stays clear of the system bars
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.details_container), new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
				return insets;
			}
		});

		// setNavigationBarContrastEnforced exists only from API 29, so older devices skip it.
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
			getWindow().setNavigationBarContrastEnforced( false );
		}

		// When the inflated layout variant contains details_detect_2pane and the intent lacks
		// EXTRA_FROM_OVERVIEW, the activity reports RESULT_AUTO_CLOSE and finishes with no
		// transition animation; returning here skips fragment creation.
		if ( ( null != findViewById( R.id.details_detect_2pane ) ) &&
		     ( !this.getIntent().getBooleanExtra( EXTRA_FROM_OVERVIEW, false ) ) )
		{
			this.setReturnResult( RESULT_AUTO_CLOSE );
			this.finish();
			this.overridePendingTransition(R.anim.nothing, R.anim.nothing);
			return;
		}

		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if ( null == savedInstanceState )
		{
			Uri uri = this.getIntent().getData();
			String eventIdText = null;
			String site = null;

			if ( null != uri )
			{
				List<String> pathList = uri.getPathSegments();

				if ( pathList.size() >= 2 )
				{
					eventIdText = pathList.get( 1 );
				}

				site = uri.getQueryParameter( "site" );
			}

			Long  eventId = null;

			try
			{
				// A missing URI, fewer than two path segments or non-numeric text all make this
				// parse throw. A toast is then shown and no fragment is added, leaving the
				// container empty.
				eventId = Long.valueOf( eventIdText );
			}
			catch ( Exception ignore)
			{
				ToastUtils.showToast( this, R.string.no_matching_events, Toast.LENGTH_SHORT );
			}

			if ( null != eventId )
			{
				EventDetailsFragment fragment = EventDetailsFragment.newInstance( eventId, site );

				this.getSupportFragmentManager().beginTransaction().add(R.id.details_container, fragment, FRAG_EVENT_DETAILS).commit();
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Debug.log( TAG, "onRestoreInstanceState" );
		super.onRestoreInstanceState( savedInstanceState );

		if ( null != savedInstanceState )
		{
			this.mReturnCode = savedInstanceState.getInt( STATE_RETURN_CODE );
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState( outState );

		outState.putInt( STATE_RETURN_CODE, this.mReturnCode );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Debug.log( TAG, "onResume" );

		// Reapplied on every resume so setting changes made while this activity was in the
		// background take effect.
		AndroidUtils.changeLocale( this, UserSettingsManager.getLocale() );
		AndroidUtils.changeFontScale( this, UserSettingsManager.getFontScale() );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Debug.log( TAG, "onPause" );
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Debug.log( TAG, "onDestroy" );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate( R.menu.activity_details, menu );

		// Both menu callbacks sync the refresh item, so it matches mIsRefreshEnabled whether the
		// menu is newly built or invalidated.
		this.updateActionItems( menu );

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		this.updateActionItems( menu );

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if ( item.getItemId() == android.R.id.home )
		{
			AndroidUtils.navigateUp( this, MainActivity.class, true );

			return true;
		}
		else if ( item.getItemId() == R.id.activity_details_menu_refresh )
		{
			Fragment fragment = this.getSupportFragmentManager().findFragmentByTag( FRAG_EVENT_DETAILS );

			if ( ( null != fragment ) && ( fragment instanceof BaseFragment ) )
			{
				BaseFragment baseFragment = (BaseFragment)fragment;
				baseFragment.refresh();
			}

			// The refresh item is hidden right after a refresh and stays hidden until the fragment
			// calls onRefreshEnabled again; invalidating the menu leads to onPrepareOptionsMenu.
			this.mIsRefreshEnabled = false;
			this.supportInvalidateOptionsMenu();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void updateActionItems(Menu menu)
	{
		Debug.log( TAG, "updateActionItems: " + this.mIsRefreshEnabled );

		if ( null != menu )
		{
			MenuItem item;

			item = menu.findItem( R.id.activity_details_menu_refresh );

			if ( null != item )
			{
				if ( this.mIsRefreshEnabled )
				{
					item.setVisible( true );
				}
				else
				{
					item.setVisible( false );
				}
			}
		}
	}

	private void initActionBar()
	{
		ActionBar actBar = this.getSupportActionBar();

		// The cast requires action_bar_general_bg to be a bitmap drawable; the tiling repeats it
		// horizontally and mirrors it vertically.
		BitmapDrawable drawable = (BitmapDrawable)this.getResources().getDrawable(R.drawable.action_bar_general_bg, this.getTheme());
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		drawable.setTileModeY(Shader.TileMode.MIRROR);
		actBar.setBackgroundDrawable(drawable);
		actBar.setDisplayShowTitleEnabled(true);

		// The title is enabled above and disabled here and again below, so it ends up hidden.
		actBar.setDisplayShowTitleEnabled( false );
		actBar.setDisplayHomeAsUpEnabled( true );
		actBar.setNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD );
		actBar.setDisplayShowTitleEnabled( false );
	}

	private void setReturnResult(int flags)
	{
		// When mReturnCode is unset it takes the flags; once set, the new flags are combined by
		// bitwise AND, so a stored 1 and a new 1 stays 1. setResult always receives only the new
		// flags.
		if ( this.mReturnCode != -1 )
		{
			this.mReturnCode &= flags;
		}
		else
		{
			this.mReturnCode = flags;
		}

		this.setResult( flags );
	}

	@Override
	public void onEventStatusChanged()
	{
		// Marks the result RESULT_NEED_REFRESH for the activity that started this one.
		this.setReturnResult( RESULT_NEED_REFRESH );
	}

	@Override
	public void onRefreshEnabled(String tag)
	{
		Debug.log( TAG, "onRefreshEnabled: " + tag );

		// Fragments report their tag, but one flag serves them all, so the last enable or clear
		// call wins.
		this.mIsRefreshEnabled = true;
		this.supportInvalidateOptionsMenu();
	}

	@Override
	public void onRefreshCleared(String tag)
	{
		Debug.log( TAG, "onRefreshCleared: " + tag );

		this.mIsRefreshEnabled = false;
		this.supportInvalidateOptionsMenu();
	}

}
