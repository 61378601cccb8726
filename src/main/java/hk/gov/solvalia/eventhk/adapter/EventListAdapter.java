/*
 * Binds a list of DisplayEvent items to reusable row views, each with an image, a title, a
 * location, a date range, status icons and a background. getView inflates or reuses a row, keeps
 * its views in a ViewHolder, and rebinds only when the row's position or event has changed. It
 * fetches the event's first image through the shared image loader, and the result comes back to an
 * EventImageLoaderListener that holds the holder weakly. Dates are formatted in the Hong Kong time
 * zone and compared through one shared Calendar. The top padding and the slide-in start position
 * are read by later getView calls, so setting them affects only rows that are drawn afterwards.
 */
package hk.gov.solvalia.eventhk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.android.volley.VolleyError;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.model.DisplayEvent;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.volley.MyImageLoader;
import hk.gov.solvalia.eventhk.volley.MyImageLoader.ImageContainer;
import hk.gov.solvalia.eventhk.volley.MyImageLoader.ImageListener;
import hk.gov.solvalia.eventhk.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.fortuna.ical4j.model.property.Status;

public class EventListAdapter extends ArrayAdapter<DisplayEvent> {
    private static final String TAG = "EventListAdapter";

    private final LayoutInflater mInflater;
    /**
     * Passed as the tag of every image request this adapter makes; it is an Integer, so it may be
     * null.
     */
    private Integer mRequestTag;
    /**
     * Width and height are handed unchanged to each image request as its decode size.
     */
    private int mImgWidth;
    private int mImgHeight;

    /**
     * Prototype backgrounds for even and odd rows; getView gives each row view its own copy
     * created from the drawable's constant state.
     */
    private StateListDrawable mEvenBgDrawable;
    private StateListDrawable mOddBgDrawable;

    /**
     * Only the value "en" changes output: it decides which end of a same-year date range gets the
     * full format.
     */
    private String mLang;

    /**
     * -1 turns the slide-in animation off; any other value is the lowest position that is still
     * animated the next time it is drawn.
     */
    private int mStartAnimationPosition = -1;

    /**
     * Extra top padding added only to row 0.
     */
    private int mFirstItemTopPadding = 0;

    /**
     * All four patterns come from string resources and use the Hong Kong zone; the ACCESS variants
     * feed content descriptions rather than the visible text.
     */
    private SimpleDateFormat EVENT_LIST_SHORT_DATE_FORMAT;
    private SimpleDateFormat EVENT_LIST_FULL_DATE_FORMAT;
    private SimpleDateFormat EVENT_LIST_SHORT_DATE_ACCESS_FORMAT;
    private SimpleDateFormat EVENT_LIST_FULL_DATE_ACCESS_FORMAT;

    public static class ViewHolder {
        public View imageContainer;
        public ImageView image;
        public TextView title;
        public TextView location;
        public TextView date;
        public ImageView updated;
        public View favourite;
        public View textContainer;

        /**
         * Kept so the pending request can be cancelled when the holder is rebound to a different
         * row or event.
         */
        public MyImageLoader.ImageContainer imageRequest;
        /**
         * Fade-in animation, loaded the first time an image arrives asynchronously and then reused
         * for later loads.
         */
        public Animation animation;

        // Keep track of position and event in order to distinguish reuse of
        // ViewHolder with actual change
        public int position = -1;
        public DisplayEvent displayEvent;
    }

    @SuppressLint("SimpleDateFormat")
    public EventListAdapter(Context context, int evenBackgroundColor, String lang, int imgWidth, int imgHeight, Integer requestTag) {
        super(context, android.R.layout.simple_list_item_2);

        TimeZone timeZone = Constants.TIMEZONE_HONGKONG;
        // The calendar shares the time zone of the formatters, so day comparisons match the dates
        // shown.
        mCalendar = Calendar.getInstance(timeZone);

        mLang = lang;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImgWidth = imgWidth;
        mImgHeight = imgHeight;
        mRequestTag = requestTag;

        Drawable checkedDrawable = context.getResources().getDrawable(R.drawable.list_item_checked_bg);
        ColorDrawable pressedDrawable = new ColorDrawable(0x55F5C98C);

        // A StateListDrawable uses the first state that matches, so checked and activated take
        // priority over selected, focused and pressed; the WILD_CARD fallback must be added last,
        // or it would hide every state added after it.
        mEvenBgDrawable = new StateListDrawable();
        mEvenBgDrawable.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
        mEvenBgDrawable.addState(new int[] { android.R.attr.state_activated }, checkedDrawable);
        mEvenBgDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
        mEvenBgDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
        mEvenBgDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        // As an int, 0xFFFFFFFF is -1, so passing opaque white and passing the -1 sentinel both
        // end in the same white fallback.
        if (evenBackgroundColor != -1)
            mEvenBgDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(evenBackgroundColor));
        else
            mEvenBgDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(0xFFFFFFFF));

        // Odd rows ignore evenBackgroundColor and always fall back to white.
        mOddBgDrawable = new StateListDrawable();
        mOddBgDrawable.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
        mOddBgDrawable.addState(new int[] { android.R.attr.state_activated }, checkedDrawable);
        mOddBgDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
        mOddBgDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
        mOddBgDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        mOddBgDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(0xFFFFFFFF));

        EVENT_LIST_SHORT_DATE_FORMAT = new SimpleDateFormat(context.getResources().getString(R.string.event_list_short_date));
        EVENT_LIST_SHORT_DATE_FORMAT.setTimeZone(timeZone);
        EVENT_LIST_FULL_DATE_FORMAT = new SimpleDateFormat(context.getResources().getString(R.string.event_list_full_date));
        EVENT_LIST_FULL_DATE_FORMAT.setTimeZone(timeZone);
        EVENT_LIST_SHORT_DATE_ACCESS_FORMAT = new SimpleDateFormat(context.getResources().getString(R.string.event_list_short_date_access));
        EVENT_LIST_SHORT_DATE_ACCESS_FORMAT.setTimeZone(timeZone);
        EVENT_LIST_FULL_DATE_ACCESS_FORMAT = new SimpleDateFormat(context.getResources().getString(R.string.event_list_full_date_access));
        EVENT_LIST_FULL_DATE_ACCESS_FORMAT.setTimeZone(timeZone);

        // With notify-on-change on, each add() already triggers a refresh.
        setNotifyOnChange(true);
    }

    /**
     * Appends items in order without checking for duplicates; a null list does nothing, but a null
     * element fails when its event id is logged.
     */
    public void addData(List<DisplayEvent> data) {
        Debug.log(TAG, "addData: " + (Looper.myLooper() == Looper.getMainLooper()));

        if (data != null) {
            for (DisplayEvent displayEvent : data) {
                Debug.log(TAG, "addData: " + displayEvent.event.id);
                this.add(displayEvent);
            }
            this.notifyDataSetChanged();
        }

        Debug.log(TAG, "addData end");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Debug.log(TAG, "getView: " + position);

        ViewHolder holder;
        // attachToRoot is false so that the list view itself attaches the row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_list_item, parent, false);

            holder = new ViewHolder();
            // The image and its container are looked up by the same id, so they are one view; its
            // background and visibility are set further down.
            holder.imageContainer = convertView.findViewById(R.id.event_row_image);
            holder.image = (ImageView) convertView.findViewById(R.id.event_row_image);
            holder.title = (TextView) convertView.findViewById(R.id.event_row_title);
            holder.location = (TextView) convertView.findViewById(R.id.event_row_location);
            holder.date = (TextView) convertView.findViewById(R.id.event_row_time);
            holder.updated = (ImageView)convertView.findViewById(R.id.event_row_updated);
            holder.favourite = convertView.findViewById(R.id.event_row_favourite);
            holder.textContainer = convertView.findViewById(R.id.event_row_text_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view may have been row 0 with the extra padding, so the top padding is
            // reset first to keep it from spreading to other rows.
            convertView.setPadding(convertView.getPaddingLeft(), 0,
                    convertView.getPaddingRight(), convertView.getPaddingBottom());
        }

        // The top padding becomes the configured value plus the bottom padding; for example, a
        // padding of 100 and a bottom padding of 8 give a top of 108.
        if (position == 0) {
            convertView.setPadding(convertView.getPaddingLeft(), mFirstItemTopPadding + convertView.getPaddingBottom(),
                    convertView.getPaddingRight(), convertView.getPaddingBottom());
        }

        // After a row animates, the threshold moves to position + 1, so each position slides in
        // once; with a threshold of 5, drawing rows 5 and 6 leaves it at 7, and scrolling back to
        // row 5 does not animate it again.
        if (mStartAnimationPosition != -1 && position >= mStartAnimationPosition) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_top);
            convertView.startAnimation(animation);
            mStartAnimationPosition = position + 1;
        }

        Debug.log(TAG, "getView position: " + holder.position + "," + position);

        // Rebinding is skipped when this holder already shows this event at this position, so
        // repeated getView calls for the same row don't cancel and restart its image request.
        // Every step below runs only when the row's position or event changes.
        if(position != holder.position || getItem(position) != holder.displayEvent) {
            holder.position = position;
            holder.displayEvent = getItem(position);

            // Cancelling the old request stops a late response for the previous event from landing
            // in this reused row.
            if (holder.imageRequest != null) {
                holder.imageRequest.cancelRequest();
                holder.imageRequest = null;
            }

            DisplayEvent displayEvent = getItem(position);

            // Clear image first to prevent previous image being visible
            // while image is being loaded
            holder.image.setImageResource(android.R.color.transparent);
            // The download placeholder is shown centered and unscaled until the listener replaces
            // it.
            holder.image.setScaleType(ScaleType.CENTER);
            holder.image.setImageResource(R.drawable.image_download_light);
            // Only the first URL is loaded; events without URLs keep the placeholder, and their
            // image view is hidden below.
            if (displayEvent.event.imageUrls != null && displayEvent.event.imageUrls.size() > 0) {
                String imgUrl = displayEvent.event.imageUrls.get(0);
                // Cache the image for one day
                holder.imageRequest = RequestManager.getImageLoader().get(imgUrl,
                        new EventImageLoaderListener(holder), mImgWidth, mImgHeight,
                        Constants.BITMAP_CACHE_LIVE_MS, mRequestTag);
            }

            holder.title.setText(displayEvent.event.title);

            holder.location.setText(displayEvent.event.location);

            // Four cases: no end date shows the full start date; start and end on the same
            // calendar day show only the full start; the same year pairs a short and a full
            // format; different years show both dates in full.
            if (displayEvent.event.endDate == null){
                holder.date.setText(EVENT_LIST_FULL_DATE_FORMAT.format(displayEvent.event.startDate));
                holder.date.setContentDescription(EVENT_LIST_FULL_DATE_ACCESS_FORMAT.format(displayEvent.event.startDate));
            } else {
                // Start and end are compared by their Hong Kong year, month and day, not by
                // timestamp, so two times on the same day count as the same date.
                YearMonthDay startDate = getYearMonthDay(displayEvent.event.startDate);
                YearMonthDay endDate = getYearMonthDay(displayEvent.event.endDate);
                if (isSameDate(startDate, endDate)){
                    holder.date.setText(EVENT_LIST_FULL_DATE_FORMAT.format(displayEvent.event.startDate));
                    holder.date.setContentDescription(EVENT_LIST_FULL_DATE_ACCESS_FORMAT.format(displayEvent.event.startDate));
                } else if (isSameYear(startDate, endDate)){
                    // For English the full format goes on the end date; for any other language it
                    // goes on the start date. The content description follows the same order and
                    // joins the two dates with the localized "to" string.
                    if ("en".equals(mLang)){
                        holder.date.setText(EVENT_LIST_SHORT_DATE_FORMAT.format(displayEvent.event.startDate) + " - " +
                                EVENT_LIST_FULL_DATE_FORMAT.format(displayEvent.event.endDate));
                        holder.date.setContentDescription(EVENT_LIST_SHORT_DATE_ACCESS_FORMAT.format(displayEvent.event.startDate)
                                 + " " + getContext().getResources().getString(R.string.to) + " " +
                                EVENT_LIST_FULL_DATE_ACCESS_FORMAT.format(displayEvent.event.endDate));
                    } else {
                        holder.date.setText(EVENT_LIST_FULL_DATE_FORMAT.format(displayEvent.event.startDate) + " - " +
                                EVENT_LIST_SHORT_DATE_FORMAT.format(displayEvent.event.endDate));
                        holder.date.setContentDescription(EVENT_LIST_FULL_DATE_ACCESS_FORMAT.format(displayEvent.event.startDate)
                                 + " " + getContext().getResources().getString(R.string.to) + " " +
                                EVENT_LIST_SHORT_DATE_ACCESS_FORMAT.format(displayEvent.event.endDate));
                    }
                } else {
                    holder.date.setText(EVENT_LIST_FULL_DATE_FORMAT.format(displayEvent.event.startDate) + " - " +
                            EVENT_LIST_FULL_DATE_FORMAT.format(displayEvent.event.endDate));
                    holder.date.setContentDescription(EVENT_LIST_FULL_DATE_ACCESS_FORMAT.format(displayEvent.event.startDate)
                             + " " + getContext().getResources().getString(R.string.to) + " " +
                            EVENT_LIST_FULL_DATE_ACCESS_FORMAT.format(displayEvent.event.endDate));
                }
            }

            // set different bg based on position
            if (position % 2 == 0) {
                // Each row view gets its own drawable from the prototype's constant state, so a
                // pressed or checked state on one view is not drawn on another; the second copy
                // keeps the text and image areas independent.
                Drawable drawable = mEvenBgDrawable.getConstantState().newDrawable();
                holder.textContainer.setBackgroundDrawable(drawable);
                holder.imageContainer.setBackgroundDrawable(drawable.getConstantState().newDrawable());
            } else {
                Drawable drawable = mOddBgDrawable.getConstantState().newDrawable();
                holder.textContainer.setBackgroundDrawable(drawable);
                holder.imageContainer.setBackgroundDrawable(drawable.getConstantState().newDrawable());
            }

            // The image view is its own container, so GONE removes it from the row layout
            // entirely.
            if (displayEvent.event.imageUrls == null ||
                    displayEvent.event.imageUrls.size() == 0){
                holder.imageContainer.setVisibility(View.GONE);
            } else {
                holder.imageContainer.setVisibility(View.VISIBLE);
            }

            updateStatusIcons(getContext(), displayEvent, holder);
        }

        return convertView;
    }
    
    @Override
    public int getCount() {
    	// Returns the superclass count unchanged; the override only adds logging.
    	int count = super.getCount();
    	Debug.log(TAG, "getCount: " + count);
    	return count;
    }
    
    /**
     * Pass -1 to turn the slide-in animation off. It takes effect in later getView calls and does
     * not trigger a refresh.
     */
    public void setStartAnimationPosition(int startAnimationPosition) {
        mStartAnimationPosition = startAnimationPosition;
    }

    /**
     * The list is not refreshed here; the new padding appears when row 0 is next passed through
     * getView.
     */
    public void setFirstItemTopPadding(int firstItemTopPadding) {
        Debug.log(TAG, "setFirstItemTopPadding");
        mFirstItemTopPadding = firstItemTopPadding;
    }

    /**
     * Static, and it holds the holder through a weak reference, so a pending request does not keep
     * the row's views alive. getView cancels the request before reusing the holder for another
     * event.
     */
    private static class EventImageLoaderListener implements ImageListener {
        private WeakReference<ViewHolder> mViewHolderRef;

        public EventImageLoaderListener(ViewHolder viewHolder) {
            mViewHolderRef = new WeakReference<ViewHolder>(viewHolder);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            ViewHolder viewHolder = mViewHolderRef.get();
            if (viewHolder != null) {
                viewHolder.image.setImageResource(R.drawable.image_failed_light);
                viewHolder.image.setScaleType(ScaleType.CENTER_INSIDE);
            }
        }

        @Override
        public void onResponse(ImageContainer response, boolean isImmediate) {
            Debug.log(TAG, "onResponse: " + response.getBitmap());

            ViewHolder viewHolder = mViewHolderRef.get();
            if (viewHolder != null) {
                // A null bitmap puts the download placeholder back instead of leaving the image
                // blank.
                if (response.getBitmap() != null) {
                    viewHolder.image.setImageBitmap(response.getBitmap());
                    viewHolder.image.setScaleType(ScaleType.FIT_CENTER);

                    // isImmediate means the image was ready without waiting, so it appears with no
                    // fade; only images that arrive later fade in over 100 ms.
                    if (!isImmediate) {
                        if (viewHolder.animation == null) {
                            viewHolder.animation = AnimationUtils.loadAnimation(App.getAppContext(),
                                            R.anim.fade_in);
                            viewHolder.animation.setDuration(100);
                        }
                        viewHolder.image.startAnimation(viewHolder.animation);
                    }
                } else {
                    viewHolder.image.setImageResource(R.drawable.image_download_light);
                    viewHolder.image.setScaleType(ScaleType.CENTER_INSIDE);
                }
            }
        }
    }

    /**
     * Shows one status icon, chosen in order: cancelled, then ended, then updated; the favourite
     * marker is set on its own, whichever status applies.
     */
    public void updateStatusIcons(Context context, DisplayEvent displayEvent, ViewHolder holder){
        // Calling equals on the constant's value means a null event status simply does not match.
        if (Status.VEVENT_CANCELLED.getValue().equals(displayEvent.event.status)){
            holder.updated.setImageResource(R.drawable.ic_cancelled);
            holder.updated.setVisibility(View.VISIBLE);
            holder.updated.setContentDescription(context.getResources().getString(R.string.cancelled));
        } else if (displayEvent.event.isEnded()) {
            Debug.log(TAG, "Event ended");
            holder.updated.setImageResource(R.drawable.ic_ended);
            holder.updated.setVisibility(View.VISIBLE);
            holder.updated.setContentDescription(context.getResources().getString(R.string.ended));
        } else if (displayEvent.isUpdated){
            holder.updated.setImageResource(R.drawable.ic_updated);
            holder.updated.setVisibility(View.VISIBLE);
            holder.updated.setContentDescription(context.getResources().getString(R.string.updated));
        } else {
            holder.updated.setVisibility(View.GONE);
        }

        if (!displayEvent.isFavourite){
            holder.favourite.setVisibility(View.GONE);
        } else {
            Debug.log(TAG, "getView setFav view visible");
            holder.favourite.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One mutable calendar is reused for every conversion, so getYearMonthDay calls must not
     * overlap.
     */
    private Calendar mCalendar;

    private class YearMonthDay {
        int year;
        int month;
        int day;
    }

    /**
     * Calendar.MONTH is zero-based; this is harmless because the values are only compared with
     * each other.
     */
    private YearMonthDay getYearMonthDay(Date date) {
        YearMonthDay yearMonthDay = new YearMonthDay();
        mCalendar.setTime(date);
        yearMonthDay.year = mCalendar.get(Calendar.YEAR);
        yearMonthDay.month = mCalendar.get(Calendar.MONTH);
        yearMonthDay.day = mCalendar.get(Calendar.DAY_OF_MONTH);
        return yearMonthDay;
    }

    /**
     * Compares the year alone; month and day are ignored, so the first and last day of the same
     * year count as the same year.
     */
    private boolean isSameYear(YearMonthDay yearMonthDayA, YearMonthDay yearMonthDayB) {
        return (yearMonthDayA.year == yearMonthDayB.year);
    }

    /**
     * True only when all three fields match, which means the same calendar day in Hong Kong time.
     */
    private boolean isSameDate(YearMonthDay yearMonthDayA, YearMonthDay yearMonthDayB) {
        return (yearMonthDayA.year == yearMonthDayB.year &&
                yearMonthDayA.month == yearMonthDayB.month &&
                yearMonthDayA.day == yearMonthDayB.day);
    }
}
