/*
 * Base AppCompat activity that remembers its root view so the view can be torn down on destroy.
 * Both setContentView overloads record the view. onPause cancels toasts, and onDestroy unbinds the
 * recorded view's drawables and cancels queued requests tagged with this activity's hash code
 * before calling the superclass. showDialog adds a dialog fragment only when no fragment with that
 * tag is present.
 */
package hk.gov.solvalia.eventhk.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.volley.RequestManager;

public class BaseSherlockFragmentActivity extends AppCompatActivity implements BaseActivityInterface
{
	private static final String TAG = "BaseSherlockFragmentActivity";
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
		this.mRootView = null;

		// Requests must be queued with this same hash code as their tag to be cancelled here.
		RequestManager.getRequestQueue().cancelAll( this.hashCode() );
		super.onDestroy();
	}

	protected void showDialog(DialogFragment dialog, String tag)
	{
		FragmentManager fm = getSupportFragmentManager();

		// Checking the tag first keeps a repeated call from showing a second copy of the same
		// dialog.
		if ( null == fm.findFragmentByTag( tag ) )
		{
			dialog.show( fm, tag );
		}
	}

}
