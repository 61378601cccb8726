/*
 * Shows a horizontal strip of remote images with a crossfading title, where neighbouring pages
 * overlap and tilt in 3D while the user drags. setData builds an adapter whose page count is one
 * hundred times the number of image URLs and then jumps to the middle, so each virtual position
 * maps back to a real index by modulo and the strip scrolls a long way in both directions. The
 * inner page-change listener fades titles and images and applies a Camera transform during a
 * scroll, then snaps everything to the settled page when scrolling goes idle. Each page is a
 * CoverflowImageView that folds its own fit-centre scale and offset into every image matrix. Its
 * bitmap arrives through a weakly referenced loader callback, and removing the page cancels that
 * request.
 */
package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.volley.MyImageLoader;
import hk.gov.solvalia.eventhk.volley.RequestManager;
import hk.gov.solvalia.view.ImageOnlyButton;

import java.lang.ref.WeakReference;

public class CoverflowViewPager extends FrameLayout {

    private static final String TAG = "CoverflowViewPager";
    /**
     * Number of extra page widths on each side; onMeasure divides the width by 2 * value + 1.
     */
    private static int PAGER_DESIRED_MARGIN;
    /**
     * One Camera shared by every transform; transformImageBitmap brackets its use with save and
     * restore so each call starts from the same state.
     */
    private final Camera mCamera = new Camera();
    private MotionLockedViewPager mViewPager;
    private TextView mTitleView;
    private View mProgress;
    private TextView mEmpty;
    private ImageView emptyPicture;
    private CoverflowPagerAdapter mPagerAdapter;
    /**
     * Titles indexed by actual image position; stays null until setData receives a non-empty
     * array, which getCount and onPageSelected check.
     */
    private String[] mTitles = null;
    /**
     * Focus target copied onto each image page created afterwards; zero means none.
     */
    private int mNextFocusDownId;
    /**
     * Size of this view from onSizeChanged, used as the pivot for the 3D transform and as the
     * requested decode size of each image.
     */
    private int mImgWidth;
    private int mImgHeight;
    /**
     * False while setAdapter builds the first pages, so they become empty placeholders; set true
     * before the jump to the middle position, where real image pages are built.
     */
    private boolean mStartImageLoading;
    /**
     * Tag passed with every image request; it is read when each request starts.
     */
    private Integer mRequestTag;
    /**
     * Width-to-height ratio and height cap used by onMeasure; both stay zero until
     * setDesiredDimension is called.
     */
    private float mAspect;
    private int mMaxHeight;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Outside listener that receives every page event after the internal handling, with virtual
     * positions.
     */
    private ViewPager.OnPageChangeListener mListener;

    /**
     * Drives all scroll visuals: onPageScrolled fades and tilts titles and images, and
     * onPageScrollStateChanged snaps them to the final page.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Debug.log(TAG, "onPageSelected: " + position);
            if (mTitles != null) {
                // The pager reports a virtual position, and modulo by the URL count turns it into
                // a title index: with 4 URLs, position 201 maps to 1. The title array may be
                // shorter than the URL array, hence the bound check.
                int i = mPagerAdapter.getActualPosition(position);
                if (i < mTitles.length) {
                    mTitleView.setText(mTitles[i]);
                }
            }

            if (mListener != null) {
                // Forwards the virtual position, not the actual one.
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

            // The right neighbour wraps around: with 5 URLs, virtual position 9 gives left 4 and
            // right getActualPosition(5) = 0.
            int realLeftPosition = mPagerAdapter.getActualPosition(position);
            int realRightPosition = mPagerAdapter
                    .getActualPosition(realLeftPosition + 1);

            String[] titles = mTitles;
            TextView titleView = mTitleView;
            MotionLockedViewPager pager = mViewPager;

            // Handles fading in and out of texts as they crossfade.
            if (positionOffset < 0.5f) { // fading left title out
                // Title alpha falls from 1 to 0 over the first half of the drag and rises again
                // over the second half, with the text switching at the midpoint; at offset 0.25
                // the alpha is 0.5 with the left title, and at 0.75 it is 0.5 with the right
                // title.
                setTextViewAlpha(titleView, 1.0f - positionOffset * 2);

                if (realLeftPosition < titles.length)
                    titleView.setText(titles[realLeftPosition]);
            } else { // fading right title in
                setTextViewAlpha(titleView, (positionOffset - 0.5f) * 2);

                if (realRightPosition < titles.length)
                    titleView.setText(titles[realRightPosition]);

            }

            // Fade between two views
            CoverflowImageView leftView = (CoverflowImageView) pager
                    .findViewById(realLeftPosition);
            // Pages carry their actual index as view id, so findViewById locates them by the same
            // index used for titles.
            CoverflowImageView rightView = (CoverflowImageView) pager
                    .findViewById(realRightPosition);

            // Images crossfade with the drag: at offset 0.25 the left page gets (int)(255 * 0.75)
            // = 191 and the right page 64. Non-current pages start GONE, so each is made visible
            // once its alpha is above zero.
            final int alpha = (int) (255 * (1.0f - positionOffset));
            if (leftView != null) {
                leftView.setAlpha(alpha);
                if (alpha > 0) {
                    leftView.setVisibility(View.VISIBLE);
                }
                // The left page tilts by the offset (0 to 1) and the right page by offset − 1 (−1
                // to 0), so each is flat exactly when it is centred.
                transformImageBitmap(leftView, positionOffset);
            }
            if (rightView != null) {
                rightView.setAlpha(255 - alpha);
                if (255 - alpha > 0) {
                    rightView.setVisibility(View.VISIBLE);
                }
                transformImageBitmap(rightView, positionOffset - 1);
            }

            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Runs only on idle and clears any partial fade left by the last onPageScrolled call.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                Debug.log(TAG, "onPageScrollStateChanged idle");
                MotionLockedViewPager pager = mViewPager;
                int realPosition = mPagerAdapter.getActualPosition(pager
                        .getCurrentItem());
                String[] titles = mTitles;
                TextView titleView = mTitleView;

                if (realPosition >= 0 && realPosition < titles.length) {
                    titleView.setText(titles[realPosition]); // in case we've
                                                             // landed in
                                                             // between fades
                    titleView.getBackground().setAlpha(0xFF);
                    titleView.setTextColor(titleView.getTextColors().withAlpha(
                            0xFF));

                    // Fix wrong alphas after scrolling is finished.
                    for (int i = 0, n = pager.getChildCount(); i < n; i++) {
                        View view = pager.getChildAt(i);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    // Every child was hidden just above. Only the page whose id equals the actual
                    // index is shown again, fully opaque, and setImageMatrix(null) drops the
                    // camera transform while keeping its fit-centre scale and offset.
                    final CoverflowImageView currentView = (CoverflowImageView) pager
                            .findViewById(realPosition);
                    if (currentView != null) {
                        currentView.setAlpha(255);
                        currentView.setVisibility(View.VISIBLE);
                        currentView.setImageMatrix(null);
                    } else {
                        Log.e(TAG,
                                "Failed to find current coverflow image view");
                    }
                }
            }

            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }

        // Builds a perspective matrix from the signed page offset: at −0.75 the camera pushes the
        // image 300 units away, turns it −7.5 degrees about Y and 22.5 degrees about X. The pre-
        // and post-translations by half the view size move the pivot from the top-left corner to
        // the centre. The result goes through CoverflowImageView.setImageMatrix, which appends the
        // fit-centre matrices.
        private void transformImageBitmap(CoverflowImageView imageView,
                float position) {
            mCamera.save();

            final Matrix matrix = new Matrix();
            final int w = mImgWidth;
            final int h = mImgHeight;

            // lift the image away as it moves off the current page
            mCamera.translate(0.0f, 0.0f, Math.abs(position) * 400);
            // spinning of two images
            mCamera.rotateY(position * 10);
            mCamera.rotateX(Math.abs(position * 30));

            mCamera.getMatrix(matrix);
            matrix.preTranslate(-w / 2.0f, -h / 2.0f);
            matrix.postTranslate(w / 2.0f, h / 2.0f);

            imageView.setImageMatrix(matrix);

            // Restore undoes the translate and rotations, so the shared camera does not accumulate
            // them across calls.
            mCamera.restore();

        }

        private void setTextViewAlpha(TextView textView, float v) {
            // Applies the same alpha to the title background and text colour; v of 0.5 gives 127.
            final int alpha = (int) (255 * v);
            textView.getBackground().setAlpha(alpha);
            textView.setTextColor(textView.getTextColors().withAlpha(alpha));
        }
    };

    public CoverflowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        Debug.log(TAG, "CoverflowViewPager");
        prepareViews(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only logs; FrameLayout decides the interception.
        boolean ret = super.onInterceptTouchEvent(ev);
        Debug.log(TAG, "onInterceptTouchEvent: " + ev.getAction());
        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float aspect = mAspect;
        final int maxHeight = mMaxHeight;
        // Height follows width: width / (2 * margin + 1) / aspect, capped at maxHeight; width 900,
        // margin 1 and aspect 1.5 give 200. If setDesiredDimension was never called, aspect 0
        // yields infinity, which casts to Integer.MAX_VALUE and is then capped at the zero max
        // height, so the view measures zero tall.
        int pagerHeight = (int) (MeasureSpec.getSize(widthMeasureSpec)
                / (PAGER_DESIRED_MARGIN * 2 + 1) / aspect);
        pagerHeight = pagerHeight <= maxHeight ? pagerHeight : maxHeight;

        // The width spec passes through unchanged; the height is forced exactly.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Debug.log(TAG, "onSizeChanged: " + w + ", " + h);

        // Stored for later transforms and image requests; requests already started keep their
        // earlier size.
        mImgHeight = h;
        mImgWidth = w;

        // A negative margin of half the width makes each page overlap its neighbours by half, so
        // side images show beside the centred one.
        mViewPager.setPageMargin(-(int) (w / 2.0f));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        mListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Called with the actual index of the current page when any image page is clicked.
        mOnItemClickListener = onItemClickListener;

    }

    public void setOnUserActionListener(final MotionLockedViewPager.OnUserActionListener l) {
        // Passed straight to the pager, which the constructor has already found through
        // prepareViews.
        mViewPager.setOnUserActionListener(l);
    }

    /**
     * Null titles and empty titles both show the empty picture instead of the pager, and the
     * progress view is hidden in every case. When titles are present, imgUrls must be non-null
     * because its length is read.
     */
    public void setData(String[] titles, String[] imgUrls, Integer requestTag) {
        Debug.log(TAG, "setData");
        if (titles != null) {
            if (titles.length > 0) {
                mTitles = titles;
                mTitleView.setVisibility(View.VISIBLE);
                // Each call makes a new adapter; titles and URLs are matched by index but may
                // differ in length.
                mPagerAdapter = new CoverflowPagerAdapter(mContext, imgUrls);
                mStartImageLoading = false;
                // Set first, so the requests the pages below start carry this tag.
                mRequestTag = requestTag;
                // setAdapter and setCurrentItem(0) build the first pages while loading is off, so
                // those become empty placeholders.
                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.setCurrentItem(0);
                mStartImageLoading = true;
                // Jumps to the middle of the 100-fold virtual range: with 4 URLs the count is 400,
                // and position 200 maps to actual index 0, leaving 200 pages of travel each way.
                // The jump builds real image pages around that position.
                setCurrentItem(imgUrls.length * 50);
                mViewPager.setVisibility(View.VISIBLE);
            } else { // no matching events
                mEmpty.setText(R.string.no_matching_events);
                mEmpty.setVisibility(View.GONE);
                emptyPicture.setVisibility(View.VISIBLE);

            }
        } else {
            mEmpty.setText(R.string.no_data);
            mEmpty.setVisibility(View.GONE);
            emptyPicture.setVisibility(View.VISIBLE);
        }
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Hides all content and shows only the progress view until setData runs.
     */
    public void setIsLoading() {
        mTitleView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
        emptyPicture.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Counts titles, not virtual pages; returns 0 before data arrives.
     */
    public int getCount() {
        if (mTitles == null) {
            return 0;
        } else {
            return mTitles.length;
        }
    }

    public void setDesiredDimension(float aspect, int maxHeight) {
        mAspect = aspect;
        mMaxHeight = maxHeight;
    }

    /**
     * Returns the virtual position; modulo by the URL count gives the actual index.
     */
    public int getCurrentItem() {
        Debug.log(TAG, "getCurrentItem: " + mViewPager.getCurrentItem());
        return mViewPager.getCurrentItem();
    }

    /**
     * The index is virtual; setData passes the URL count times 50.
     */
    public void setCurrentItem(int index) {
        Debug.log(TAG, "setCurrentItem: " + index);
        mViewPager.setCurrentItem(index);
    }

    public void setCurrentItem(int index, boolean smoothScroll) {
        Debug.log(TAG, "setCurrentItem: " + index);
        mViewPager.setCurrentItem(index, smoothScroll);
    }

    public PagerAdapter getAdapter() {
        return mViewPager.getAdapter();
    }

    @Override
    public void setNextFocusDownId(int nextFocusDownId) {
        // Overrides the View focus setter without calling super. The id is stored and copied only
        // onto image pages instantiated later, and only when it is above zero.
        mNextFocusDownId = nextFocusDownId;

    }

    private void prepareViews(Context context) {

        mContext = context;

        mNextFocusDownId = 0;
        mStartImageLoading = false;

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent, so the children found below are its descendants.
        inflater.inflate(R.layout.coverflow, this, true);

        mProgress = findViewById(R.id.coverflow_progress);
        mEmpty = (TextView) findViewById(R.id.coverflow_empty);
        emptyPicture = (ImageView) findViewById(R.id.emptyimageView);
        mViewPager = (MotionLockedViewPager) findViewById(R.id.coverflow_pager);
        mTitleView = (TextView) findViewById(R.id.coverflow_title);
        // The internal listener is the pager's only listener; outside code registers through
        // setOnPageChangeListener instead.
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        // Logs touches and returns false, so the pager still handles the gesture.
        mViewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Debug.log(TAG, "onTouch");
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Debug.log(TAG, "onTouch down");
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    Debug.log(TAG, "onTouch up");
                    break;
                }
                }
                return false;
            }
        });

        setClickable(true);
    }

    /**
     * Receives the actual index of the page that is current when an image is tapped.
     */
    public interface OnItemClickListener {
        public void onItemClick(int pos);
    }

    /**
     * Turns a URL array into a virtual page range one hundred times longer. getActualPosition
     * reduces every virtual position to a real index, and each live page holds its pending request
     * so it can be cancelled.
     */
    private class CoverflowPagerAdapter extends PagerAdapter {

        private Context mContext;
        private String[] mUrls;

        public CoverflowPagerAdapter(Context context, String[] imgUrls) {
            Debug.log(TAG, "CoverflowPagerAdapter: " + imgUrls);
            mContext = context;
            mUrls = imgUrls;
        }

        private class Holder {
            /**
             * Pending request for the page, set in loadBitmap and cancelled in destroyItem.
             */
            public MyImageLoader.ImageContainer imageRequest;
        }

        @Override
        public int getCount() {
            // Zero URLs give zero pages.
            return mUrls.length * 100;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Debug.log(TAG, "instantiateItem: " + position);
            View view = null;
            // Read once per page, so pages built before setData enables loading stay placeholders
            // even after the flag changes.
            final boolean drawImages = mStartImageLoading;
            final Context context = mContext;
            final ViewPager vp = (ViewPager) container;

            if (drawImages) {
                Debug.log(TAG, "instantiateItem start: " + position);
                final int realPosition = getActualPosition(position);

                String url = mUrls[realPosition];
                Debug.log(TAG, "instantiateItem url: " + realPosition + ": "
                        + url);

                final CoverflowImageView imageView = new CoverflowImageView(
                        context);
                imageView.setPosition(position);
                imageView.setTag(new Holder());
                // The id is the actual index so the scroll listener can find the page by it.
                imageView.setId(realPosition);
                // A URL without a title gets no description.
                imageView.setContentDescription(realPosition < mTitles.length ? mTitles[realPosition] : null);
                imageView.setFocusable(true);
                if (mNextFocusDownId > 0) {
                    imageView.setNextFocusDownId(mNextFocusDownId);
                }

                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reports the pager's current item, reduced to an actual index, rather
                        // than this page's own position.
                        if (mOnItemClickListener != null && mViewPager != null) {
                            mOnItemClickListener
                                    .onItemClick(getActualPosition(mViewPager
                                            .getCurrentItem()));
                        }
                    }
                });
                // MATRIX scale type lets the camera and fit-centre matrices place the drawable;
                // the placeholder is not scaled to fit.
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setScaleToFit(false);
                imageView.setImageResource(R.drawable.image_download);
                ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();

                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;

                vp.addView(imageView, layoutParams);

                // Only the current page starts visible; neighbours appear when onPageScrolled
                // raises their alpha.
                if (vp.getCurrentItem() != position) {
                    imageView.setAlpha(0);
                    imageView.setVisibility(View.GONE);
                }

                // A null URL leaves the download placeholder in place.
                if (url != null) {
                    loadBitmap(url, imageView);
                }

                view = imageView;
            } else {
                // Placeholder page until image loading starts
                view = new View(context);
                vp.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Debug.log(TAG, "destroyItem: " + position);
            // Cancel the pending image request of the removed page.
            if (object instanceof ImageView) {
                // Placeholder pages are plain Views and skip this step; image pages carry the
                // Holder set in instantiateItem.
                Holder holder = (Holder) ((ImageView) object).getTag();
                if (holder != null) {
                    MyImageLoader.ImageContainer imageRequest = holder.imageRequest;
                    if (imageRequest != null) {
                        imageRequest.cancelRequest();
                    }
                }
            }
            ((ViewPager) container).removeView((View) object);
        }

        /** Adjusts untrimmed position for actual image position. */
        public int getActualPosition(int position) {
            // Maps a virtual index to an actual index by modulo, so 203 with 4 URLs gives 3; the
            // URL array must be non-empty.
            return position % mUrls.length;
        }

        private void loadBitmap(String url, CoverflowImageView imageView) {
            Debug.log(TAG, "loadBitmap: " + url + "," + imageView);
            final Holder holder = (Holder) imageView.getTag();
            // The loader receives the current view size as the target size, a one-day duration and
            // the request tag. The returned container is kept so destroyItem can cancel it.
            holder.imageRequest = RequestManager.getImageLoader().get(
                    url,
                    new CoverflowImageLoaderListener(imageView),
                    mImgWidth,
                    mImgHeight,
                    DateUtils.DAY_IN_MILLIS,
                    mRequestTag
            );
        }
    }

    /** {@link MyImageLoader.ImageListener} for the coverflow images. */
    private static class CoverflowImageLoaderListener implements
            MyImageLoader.ImageListener {
        /**
         * Held weakly, so a pending response does not keep a removed page reachable; once the view
         * is collected, the response is ignored.
         */
        private WeakReference<CoverflowImageView> mImageViewRef;

        public CoverflowImageLoaderListener(CoverflowImageView imageView) {
            mImageViewRef = new WeakReference<CoverflowImageView>(imageView);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            CoverflowImageView imageView = mImageViewRef.get();
            if (imageView != null) {
                imageView.setImageResource(R.drawable.image_failed);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
            }
        }

        @Override
        public void onResponse(MyImageLoader.ImageContainer response, boolean isImmediate) {
            CoverflowImageView imageView = mImageViewRef.get();

            if (imageView != null) {
                Debug.log(TAG, "onResponse: " + response.getBitmap() + "," + imageView);
                if (response.getBitmap() != null) {
                    // The flag is set before the bitmap because setImageBitmap immediately runs
                    // fitCenter, which reads it.
                    imageView.setScaleToFit(true);
                    imageView.setImageBitmap(response.getBitmap());
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                } else {
                    // No bitmap yet, so the download placeholder is shown at natural size.
                    imageView.setScaleToFit(false);
                    imageView.setImageResource(R.drawable.image_download);
                }
            }
        }
    }

    /**
     * Image page that keeps its own scale and offset matrices and folds them into any matrix set
     * from outside, so the 3D transform always acts on a fitted image.
     */
    private class CoverflowImageView extends AppCompatImageView {

        private int mPosition;

        public CoverflowImageView(Context context) {
            super(context);
        }

        /**
         * Scale from fitCenter; null until the first fit.
         */
        private Matrix mScaleMatrix = null;

        private Matrix mTranslateMatrix = null;

        private boolean mScaleToFit = false;

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            // Before layout the size is zero, and onSizeChanged performs the fit instead.
            if (getWidth() > 0 && getHeight() > 0) {
                fitCenter(getWidth(), getHeight());
            }
        }

        @Override
        public void setImageResource(int resId) {
            super.setImageResource(resId);
            if (getWidth() > 0 && getHeight() > 0) {
                fitCenter(getWidth(), getHeight());
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes both spec sizes as given, whatever the mode, so the page fills what the pager
            // offers.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
        }

        public void setScaleToFit(boolean scaleToFit) {
            mScaleToFit = scaleToFit;
        }

        /**
         * Stores the scale and rebuilds the image matrix from the stored matrices alone, which
         * discards any camera transform until the next scroll.
         */
        private void setScale(float scale) {
            Debug.log(TAG, "CoverflowImageView setScale: " + scale);
            if (mScaleMatrix == null) {
                mScaleMatrix = new Matrix();
            }
            mScaleMatrix.setScale(scale, scale);

            setScaleType(ScaleType.MATRIX);
            setImageMatrix(null);
        }

        private void setTranslate(float translateX, float translateY) {
            if (mTranslateMatrix == null) {
                mTranslateMatrix = new Matrix();
            }
            mTranslateMatrix.setTranslate(translateX, translateY);

            setScaleType(ScaleType.MATRIX);
            setImageMatrix(null);
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public void setImageMatrix(Matrix pMatrix) {
            // The final matrix is given × translate × scale, so a drawable point is scaled first,
            // then offset, then passed through the camera matrix. Copying leaves the caller's
            // matrix unchanged.
            final Matrix m = pMatrix == null ? new Matrix() : new Matrix(
                    pMatrix);
            if (mTranslateMatrix != null) {
                m.preConcat(mTranslateMatrix);
            }
            if (mScaleMatrix != null) {
                m.preConcat(mScaleMatrix);
            }
            super.setImageMatrix(m);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Debug.log(TAG, "CoverflowImageView setColorFilter: " + mPosition);
                // Tints while pressed and clears the tint on release or cancel; super is still
                // called so clicks are delivered.
                setColorFilter(ImageOnlyButton.ON_PRESSED_COLOR,
                        PorterDuff.Mode.SRC_ATOP);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                clearColorFilter();
                break;
            }
            }

            return super.onTouchEvent(event);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth,
                int oldHeight) {
            Debug.log(TAG, "CoverflowImageView onSizeChanged: " + width + "," + height);
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            // Refits the current drawable to the new size.
            fitCenter(width, height);
        }

        /**
         * Only bitmap drawables are fitted; other drawables keep their previous matrices. With a
         * 600×400 view and a 300×300 bitmap, fitting gives scale min(2, 1.33) = 1.33, a 400×400
         * image and offset (100, 0). Without fitting, the scale is 1 and the offset is (150, 50).
         */
        private void fitCenter(int width, int height) {
            if (getDrawable() instanceof BitmapDrawable) {
                final Bitmap bitmap = ((BitmapDrawable) getDrawable())
                        .getBitmap();
                final int bwidth = bitmap.getWidth();
                final int bheight = bitmap.getHeight();
                final float scale;

                float finalWidth = width;
                float finalHeight = height;

                if (mScaleToFit) {
                    scale = Math.min((float) width / (float) bwidth,
                            (float) height / (float) bheight);
                } else {
                    scale = 1.0f;
                }

                finalWidth = bwidth * scale;
                finalHeight = bheight * scale;

                setScale(scale);
                setTranslate((width - finalWidth) / 2, (height - finalHeight)
                        / 2);
            }
        }

    }



}
