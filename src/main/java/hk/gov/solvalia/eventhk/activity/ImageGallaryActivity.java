/*
 * Shows a full-screen, swipeable gallery of poster images whose URLs and start index come from
 * intent extras or saved state. onCreate builds a ViewPager whose adapter creates one ImageView
 * per page, tags it with a Holder and asks the shared image loader for its bitmap. The listener
 * fills the view, marks it loaded and fades it in when it is the current page. A single tap
 * toggles an overlay action bar. Its share action writes the current bitmap to one PNG in the
 * external cache, which a FileProvider URI hands to the chosen app, and onDestroy deletes that
 * file.
 */
package hk.gov.solvalia.eventhk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.volley.MyImageLoader;
import hk.gov.solvalia.eventhk.volley.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageGallaryActivity extends BaseSherlockFragmentActivity {
	private static final String TAG = "ImageGallaryActivity";
	/**
	 * Name of the one PNG in the external cache that the share listener overwrites and onDestroy
	 * deletes.
	 */
	private static final String IMAGE_TEMP_FILE = "shareImage.png";
	/**
	 * Main-looper handler on which pending auto-hide callbacks for the action bar are cancelled.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * These keys are shared by the launch extras and the saved state, so onCreate reads either
	 * source the same way.
	 */
	private static final String STATE_URLS = "urls";
	private static final String STATE_POSITION = "position";
	private String[] mUrls;
	/**
	 * Screen size in pixels, filled in onCreate and passed to the loader as the target size of
	 * every bitmap.
	 */
	private int mImgWidth;
	private int mImgHeight;
	/**
	 * Index of the shown page; onPageSelected keeps it current and onSaveInstanceState stores it.
	 */
	private int mPosition;
	private ViewPager mViewPager;
	private Animation mAnimation;
	/**
	 * While false, the adapter builds empty placeholder Views instead of image pages; onCreate
	 * sets it true before selecting the start page.
	 */
	private boolean mStartImageLoading = false;
	private GestureDetector mGestureDetector;
	
	/**
	 * Builds the launch intent. This static overload sits beside Activity.getIntent(), which
	 * onCreate calls to read the extras back; for example urls {a, b, c} with position 1 opens on
	 * b.
	 */
	public static Intent getIntent(Context context, String []imageUrls, int position) {
		Intent intent = new Intent(context, ImageGallaryActivity.class);
		Bundle b = new Bundle();
		b.putStringArray(STATE_URLS, imageUrls);
		b.putInt(STATE_POSITION, position);
		intent.putExtras(b);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.log(TAG, "onCreate");

		// Locale and font scale are applied before the action bar and layout are set up, so
		// inflated text uses them; onResume applies them again.
		AndroidUtils.changeLocale(this, UserSettingsManager.getLocale());
    	AndroidUtils.changeFontScale(this, UserSettingsManager.getFontScale());

    	AndroidUtils.forceActionBarOverflowButton(this);
    	
		// Must run before setContentView, because it requests a window feature.
		initActionBar();
		
		setContentView(R.layout.image_gallary);
		
		// Saved state is preferred over the intent, so the page the user swiped to survives
		// recreation instead of going back to the launch position.
		if (savedInstanceState != null) {
			mUrls = savedInstanceState.getStringArray(STATE_URLS);
			mPosition = savedInstanceState.getInt(STATE_POSITION);
		} else {
			mUrls = getIntent().getExtras().getStringArray(STATE_URLS);
			mPosition = getIntent().getExtras().getInt(STATE_POSITION);
		}
		Debug.log(TAG, "onCreate: " + mPosition);
		
		// Fade-in that animateCurrentImage plays when a bitmap arrives for the visible page.
		mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

		Point p = AndroidUtils.getScreenDimension(this);
		mImgWidth = p.x;
		mImgHeight = p.y;

		mViewPager = (ViewPager) findViewById(R.id.image_gallary_pager);
		// Gap of 20 pixels between neighbouring pages while swiping.
		mViewPager.setPageMargin(20);
        mViewPager.setAdapter(new ImageGallaryPagerAdapter(this, mUrls));
        // Selects a neighbour first, wrapping with the modulo (3 URLs at position 2 gives 0),
        // while the flag is still false. The flag is then set and the real position selected.
        mViewPager.setCurrentItem((mPosition + 1) % mUrls.length);

		mStartImageLoading = true;

        mViewPager.setCurrentItem(mPosition);
        // Only records the selected index, so that a rotation restores the same page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// save state
				mPosition = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

        mGestureDetector = new GestureDetector(this, new SingleTapDetector());
        
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Debug.log(TAG, "onTouch");
                // Taps go to the gesture detector, but false is returned so the ViewPager still
                // gets the events and can swipe.
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Debug.log(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }    
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray(STATE_URLS, mUrls);
		outState.putInt(STATE_POSITION, mPosition);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Debug.log(TAG, "onResume");
		
		AndroidUtils.changeLocale(this, UserSettingsManager.getLocale());
    	AndroidUtils.changeFontScale(this, UserSettingsManager.getFontScale());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Debug.log(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.log(TAG, "onDestroy");
		
		// The external cache dir can be null when external storage is unavailable; then there is
		// no file to delete.
		File prefDirFile = App.getAppContext().getExternalCacheDir();
		if (prefDirFile != null) {
			try {
				File tempImgFile = new File(prefDirFile, IMAGE_TEMP_FILE);
				if (tempImgFile.exists())
					tempImgFile.delete();
			} catch (Exception e) {
				Log.e(TAG, "Failed to delete temp cache image for sharing");
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_gallary, menu);
		MenuItem shareMenuItem = menu.findItem(R.id.menu_share);
		// The intent is fixed here; the file it points at is written only when a share target is
		// picked.
		ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The stream names the one temp file, which the listener fills with the poster shown
		// before the provider starts the chosen target with this intent.
		File prefDirFile = App.getAppContext().getExternalCacheDir();
		if (prefDirFile != null) {
			// getUriForFile needs a FileProvider registered under this authority. The read grant
			// lets the receiving app open the URI. With no cache dir, the intent carries no
			// stream.
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
					getPackageName() + ".fileprovider", new File(prefDirFile, IMAGE_TEMP_FILE)));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		shareActionProvider.setShareIntent(intent);
		shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source,
					Intent intent) {
				Debug.log(TAG, "onShareTargetSelected");
				boolean success = false;
				// Cancels any pending auto-hide of the action bar.
				mHandler.removeCallbacks(mAutoHideActionBarRunnable);
				final ViewPager pager = mViewPager;
				// instantiateItem sets each page's id to its position, so the current item index
				// finds the current ImageView.
				final ImageView imgView = (ImageView)pager.findViewById(pager.getCurrentItem());
				// isLoaded turns true only after a real bitmap is set, so placeholder and error
				// images are never written.
				if (imgView != null && ((Holder)imgView.getTag()).isLoaded) {
					File prefDirFile = App.getAppContext().getExternalCacheDir();
					if (prefDirFile != null) {
						File tempImgFile = new File(prefDirFile, IMAGE_TEMP_FILE);
						if (imgView.getDrawable() != null && 
							imgView.getDrawable() instanceof BitmapDrawable) {
							// write to cache dir										
							Bitmap bm = ((BitmapDrawable)imgView.getDrawable()).getBitmap();
							if (bm != null) {
								Debug.log(TAG, "onShareTargetSelected write to cache");
								FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(tempImgFile);
									// PNG is lossless, so compress ignores the quality value 80.
									bm.compress(Bitmap.CompressFormat.PNG, 80, fos);
									success = true;
								} catch (Exception e) {
									success = false;
								} finally {
									// The stream is closed in finally, so it is released even when
									// compress throws.
									if (fos != null) {
										try {
											fos.close();
										} catch (IOException e) {
										}
									}
								}
							} else {
								Debug.log(TAG, "Image view bitmap is null");
							}
						} else {
							Debug.log(TAG, "Image view not bitmap drawable");
						}
					}
				} else {
					Debug.log(TAG, "image view not loaded");
				}

				// Any branch that did not reach a finished compress shows the failure toast.
				if (!success) {
					ToastUtils.showToast(ImageGallaryActivity.this, R.string.failed_process_request, Toast.LENGTH_SHORT);
				}
				
				// The provider starts the chosen target itself and ignores the value returned.
				return true;
			}
		});
		updateActionItems(menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The share item is made visible every time the menu is prepared.
		updateActionItems(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Debug.log(TAG, "onOptionsItemSelected: " + item.getItemId());
		// Up goes to EventDetailsActivity through AndroidUtils.navigateUp.
		if (item.getItemId() == android.R.id.home) {
			AndroidUtils.navigateUp(this, EventDetailsActivity.class, true);
			return true;
		}
		
		// A tap on share cancels the auto-hide, then falls through to the default handling.
		if (item.getItemId() == R.id.menu_share) {
			mHandler.removeCallbacks(mAutoHideActionBarRunnable);
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides the action bar when run; showActionBar(true), a share and an opening menu each remove
	 * it from the handler.
	 */
	private Runnable mAutoHideActionBarRunnable = new Runnable() {
		
		@Override
		public void run() {
			showActionBar(false);
		}
	};
	
	/**
	 * Showing also drops any pending auto-hide. Without an action bar, the call does nothing.
	 */
	private void showActionBar(boolean show) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (show) {
				actionBar.show();
				mHandler.removeCallbacks(mAutoHideActionBarRunnable);
			} else {
				actionBar.hide();
			}
		}
	}

	/**
	 * Uses the confirmed single tap, so a double tap does not toggle the bar. The return value is
	 * unused because onTouch ignores the detector's result.
	 */
	private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
            Debug.log(TAG, "onSingleTapConfirmed");
            toggleActionBar();
	        return false;
	    }
	}	

	private void toggleActionBar() {
	    final ActionBar actionBar = getSupportActionBar();
	    final boolean isShow = actionBar.isShowing();
	    if (isShow) {
	        showActionBar(false);
	    } else {
	        showActionBar(true);
	    }
	}	
	
	private void updateActionItems(Menu menu) {
		menu.findItem(R.id.menu_share).setVisible(true);
	}
	
	private void initActionBar() {
		// The overlay feature lets the bar float over the images instead of shrinking the pager.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		ActionBar actionBar = getSupportActionBar();
		actionBar.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {

			@Override
			public void onMenuVisibilityChanged(boolean isVisible) {
				Debug.log(TAG, "onMenuVisibilityChanged: " + isVisible);
				if (isVisible) {
					mHandler.removeCallbacks(mAutoHideActionBarRunnable);
				}
			}
		});
		// Alpha 128 of 255 gives a black bar at about half opacity, so the image shows through.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.argb(128, 0, 0, 0)));
		// After this line and the next, the title stays disabled.
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeActionContentDescription(R.string.abs__action_bar_up_description);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(false);
	}
	
	/**
	 * A view's id equals its page position. Neighbouring pages load too, so a bitmap for page 2
	 * while page 1 is shown does not animate. reset lets the fade play again.
	 */
	private void animateCurrentImage(ImageView imgView) {
		if (mViewPager.getCurrentItem() == imgView.getId()) {
			mAnimation.reset();
			imgView.startAnimation(mAnimation);
		}
	}

	/**
	 * Holds both targets weakly, so a late response neither keeps a finished activity or page
	 * alive nor touches it; a cleared reference makes the callback do nothing.
	 */
	private static class MyImageLoaderListener implements MyImageLoader.ImageListener {
		private WeakReference<ImageGallaryActivity> mActivityRef;
		private WeakReference<ImageView> mImageViewRef;
		
		public MyImageLoaderListener(ImageGallaryActivity activity, ImageView imgView) {
			mActivityRef = new WeakReference<ImageGallaryActivity>(activity);
			mImageViewRef = new WeakReference<ImageView>(imgView);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// The error image needs only the view, so a gone activity does not stop it.
			ImageView imgView = mImageViewRef.get();
			if (imgView != null) {
				imgView.setImageResource(R.drawable.image_failed);
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		}

		@Override
		public void onResponse(MyImageLoader.ImageContainer response,
				boolean isImmediate) {
			Debug.log(TAG, "onResponse: " + response.getBitmap());
			ImageView imgView = mImageViewRef.get();
			ImageGallaryActivity activity = mActivityRef.get();
			if (imgView != null && activity != null) {
				// A null bitmap keeps the download placeholder. A real one is fitted, marks the
				// page loaded and fades in if it is current.
				if (response.getBitmap() != null) {
					imgView.setImageBitmap(response.getBitmap());
					imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					((Holder)imgView.getTag()).isLoaded = true;
					activity.animateCurrentImage(imgView);
				} else {
					imgView.setImageResource(R.drawable.image_download);
					imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
		}
	};
	
	/**
	 * One per page ImageView tag. isLoaded gates sharing, and imageRequest lets destroyItem cancel
	 * the download.
	 */
	private static class Holder {
		public boolean isLoaded = false;
		public MyImageLoader.ImageContainer imageRequest;
	}

	/**
	 * Inner class, so it reads the activity's mStartImageLoading flag and screen size when it
	 * builds pages.
	 */
	private class ImageGallaryPagerAdapter extends PagerAdapter {
		private Context mContext;
		private String [] mUrls;
		
		public ImageGallaryPagerAdapter(Context context, String []urls) {
			mContext = context;
			mUrls = urls;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return view == object;
		}
		
		@Override
		public int getCount() {
			return mUrls.length;
		}
		
		@Override
		public void destroyItem(View collection, int position, Object view) {
			Debug.log(TAG, "destroyItem: " + position);
			// Cancels the image request of a removed page. Placeholder Views are not ImageViews,
			// so they are only removed.
			if (view instanceof ImageView) {
				Holder holder = (Holder)((ImageView)view).getTag();
				if (holder != null)
					holder.imageRequest.cancelRequest();
			}
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			Debug.log(TAG, "instantiateItem: " + position);
			
			Context context = mContext;
			ViewPager pager = ((ViewPager) collection);
			if (mStartImageLoading) {
				Debug.log(TAG, "instantiateItem load: " + position);
				String url = mUrls[position];
				ImageView imgView = new ImageView(context);
				imgView.setTag(new Holder());
				// The id equals the position; the share listener and animateCurrentImage rely on
				// this.
				imgView.setId(position);
				// One-based label, so position 0 reads as the poster string followed by 1.
				imgView
						.setContentDescription(getResources()
								.getString(R.string.poster)
								+ " " + (position + 1));
				imgView.setFocusable(true);
				// The download placeholder stays until the listener sets a bitmap or the error
				// image.
				imgView.setImageResource(R.drawable.image_download);
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				pager.addView(imgView, params);

				loadBitmap(url, imgView);

				return imgView;
			} else {
				View view = new View(ImageGallaryActivity.this);
				pager.addView(view);
				return view;
			}
		}
	
		/**
		 * Stores the returned container in the Holder so destroyItem can cancel it. The screen
		 * size is passed as the target size and the adapter's hashCode as the last argument.
		 */
		private void loadBitmap(String url, ImageView imgView) {
			Debug.log(TAG, "loadBitmap: " + url);
			Holder holder = (Holder)imgView.getTag();
			holder.imageRequest = RequestManager.getImageLoader().get(url, 
					new MyImageLoaderListener(ImageGallaryActivity.this, imgView),
					mImgWidth, mImgHeight, 24 * 60 * 60 * 1000L, hashCode());
		}
		
	};

}
