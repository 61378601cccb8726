/*
 * Base activity on the sliding-menu fragment activity with the same lifecycle handling as the
 * AppCompat base. The view set through either setContentView overload is remembered, and toasts
 * are cancelled on pause. On destroy the view's drawables are unbound and requests tagged with
 * this object's hash code are cancelled. Unlike that base, it has no showDialog helper.
 */
package hk.gov.solvalia.eventhk.activity;

import android.os.Bundle;
import android.view.View;

import com.slidingmenu.lib.app.SlidingFragmentActivity;

import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.volley.RequestManager;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity implements BaseActivityInterface
{
	private static final String TAG = "BaseSlidingFragmentActivity";
	private View mRootView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		AndroidUtils.applyRotationChangeLimit( this );
	}


	@Override
	public void setContentView(int layoutResID)
	{

		this.mRootView = View.inflate( this, layoutResID,  null  );
		super.setContentView( this.mRootView );
	}

	@Override
	public void setContentView(View view)
	{
		this.mRootView = view;
		super.setContentView( view );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ToastUtils.cancelToasts();
	}

	@Override
	public void onDestroy()
	{
		Debug.log( TAG, "onDestroy" );

		AndroidUtils.unbindDrawables( this.mRootView );
		// Clearing the field after unbinding drops this activity's reference to the destroyed view
		// tree.
		this.mRootView = null;

		RequestManager.getRequestQueue().cancelAll( this.hashCode() );
		super.onDestroy();
	}
}
